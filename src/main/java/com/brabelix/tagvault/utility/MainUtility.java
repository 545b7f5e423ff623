/*
 * Static helpers that the app's screens and services use for navigation, dialogs, background
 * monitoring and server sync. Many of them read the default SharedPreferences: setup-step flags
 * pick the next screen, lock-type flags pick a lock screen, and keys such as recoveryEmail,
 * appVersion and referenceKey drive the recovery email dialog and the version update. The
 * app-locker and call-log starters launch a service only when its singleton instance is absent and
 * pair it with a repeating alarm whose fixed request code lets stopAppLockerService rebuild and
 * cancel the same broadcast. The dialog helpers build rey material SimpleDialogs and cast the
 * given Activity to AppCompatActivity to reach its support fragment manager.
 */
package com.brabelix.tagvault.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.PremiumFeatureActivity;
import com.brabelix.tagvault.activity.initialsetup.GetRecoveryEmailActivity;
import com.brabelix.tagvault.activity.initialsetup.ImportImageActivity;
import com.brabelix.tagvault.activity.initialsetup.ImportVideoActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.constant.Constants;
import com.brabelix.tagvault.receiver.AppLockerReceiver;
import com.brabelix.tagvault.receiver.CallLogReceiver;
import com.brabelix.tagvault.service.AppLockerService;
import com.brabelix.tagvault.service.CallLogMonitorService;
import com.brabelix.tagvault.singletone.MySingleton;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainUtility {
    /**
     * Log tag for the app-locker start message.
     */
    private static final String TAG = "MainUtility";

    /**
     * Request codes of the two alarm PendingIntents; distinct values keep one broadcast from
     * replacing the other, and start and stop must use the same value to match.
     */
    private static final int APP_LOCKER_ALARM_REQUEST_CODE = 985647;
    private static final int CALL_LOG_ALARM_REQUEST_CODE = 985687;
    public static final int STORAGE_PERMISSION = 123;

    /**
     * Holds the last user-facing error text chosen by updateVersion's error listener; being
     * static, it is shared across calls and overwritten by each failure.
     */
    private static String message = null;

    /**
     * Picks a lock screen by starting at position index in the lock-type flag arrays: it checks
     * the flag at index, then each later flag up to 2, and returns the activity name paired with
     * the first enabled one. If none is enabled, or index is not 0, 1 or 2, it returns the setup
     * screen from startNextActivity, so a name is always returned. Example: index 1 with only flag
     * 2 set yields ACTIVITY_NAME_ARRAY[2].
     */
    public static String getLockActivityToLaunch(Context activity, int index) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Computed before the switch so it is the result when no lock flag matches.
        String activityName = startNextActivity(activity);
        switch (index) {
            case 0:
                if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[0], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[0];
                } else if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[1], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[1];
                } else if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[2], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[2];
                }
                break;
            case 1:
                if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[1], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[1];
                } else if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[2], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[2];
                }
                break;
            case 2:
                if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[2], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[2];
                }
                break;
        }
        return activityName;
    }


    /**
     * Returns the class name of the first unfinished setup step, checking the step 2, 3 and 4
     * flags in that order; a missing flag counts as unfinished, so a fresh install yields
     * GetRecoveryEmailActivity and only all three flags true reach DashboardActivity.
     */
    public static String startNextActivity(Context activity) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String activityName;
        if (!appPrefs.getBoolean("isStep2Completed", false)) {
            activityName = GetRecoveryEmailActivity.class.getName();
        } else if (!appPrefs.getBoolean("isStep3Completed", false)) {
            activityName = ImportImageActivity.class.getName();
        } else if (!appPrefs.getBoolean("isStep4Completed", false)) {
            activityName = ImportVideoActivity.class.getName();
        } else {
            activityName = DashboardActivity.class.getName();
        }
        return activityName;
    }


    /**
     * Same flag search as getLockActivityToLaunch but with no setup fallback: it returns null when
     * no flag from index onward is set or index is outside 0 to 2, so callers must handle null.
     */
    public static String startNextLockActivity(Activity activity, int index) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String activityName = null;
        switch (index) {
            case 0:
                if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[0], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[0];
                } else if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[1], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[1];
                } else if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[2], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[2];
                }
                break;
            case 1:
                if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[1], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[1];
                } else if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[2], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[2];
                }
                break;
            case 2:
                if (appPrefs.getBoolean(Constants.PREFERENCES_KEY_ARRAY[2], false)) {
                    activityName = Constants.ACTIVITY_NAME_ARRAY[2];
                }
                break;
        }
        return activityName;
    }


    public static void exitFromApplication(AppCompatActivity activity) {
        // Moves the whole task to the background instead of finishing activities, so they are not
        // destroyed.
        activity.moveTaskToBack(true);
    }

    /**
     * Prefers standard external storage when it is mounted; otherwise uses /mnt/emmc if that
     * folder exists, and else still returns the standard directory path even though it is not
     * mounted, so some path is returned in every case.
     */
    public static String getExternalStoragePath() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        else if (new File("/mnt/emmc").exists()) path = "/mnt/emmc";
        else path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path;
    }

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Measures the window's visible display frame, which leaves out areas covered by system
     * decorations such as the status bar, so the width can be smaller than the physical screen.
     */
    public static int getScreenWidth(Activity activity) {
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        return displayRectangle.width();
    }

    /**
     * Same visible frame as getScreenWidth; the height is reduced by the status bar and by a soft
     * keyboard while one is shown.
     */
    public static int getScreenHeight(Activity activity) {
        final Rect displayRectangle = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        return displayRectangle.height();
    }

    /**
     * Shows an OK/Cancel dialog; only OK posts an empty message with code what to handler, so the
     * caller reacts in its Handler rather than in a callback. handler must be non-null here, and
     * activity must be an AppCompatActivity.
     */
    public static void showAlertDialog(final Activity activity, String title, String message, final Handler handler, final int what) {
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                handler.sendEmptyMessage(what);
                fragment.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
            }
        };
        builder.message(message)
                .title(title)
                .positiveAction(activity.getString(R.string.ok))
                .negativeAction(activity.getString(R.string.cancel));

        final DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }


    /**
     * Single-button variant; handler may be null, in which case OK only dismisses. The cast and
     * show call sit inside the try, so an exception from either is printed instead of reaching the
     * caller.
     */
    public static void openDialogWithOkButton(final Activity activity, String title, String message, final Handler handler, final int what) {
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
                fragment.dismiss();
            }


        };
        builder.message(message)
                .title(title)
                .positiveAction(activity.getString(R.string.ok));

        final DialogFragment fragment = DialogFragment.newInstance(builder);
        try {
            fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "Khabarnai");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsell dialog labelled with the upgrade string; confirming opens PremiumFeatureActivity on
     * top of activity, cancelling just dismisses.
     */
    public static void showInAppPurchaseAlertDialog(final Activity activity, String message) {
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                activity.startActivity(new Intent(activity, PremiumFeatureActivity.class));
                fragment.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
            }
        };
        builder.message(message)
                .title(activity.getString(R.string.upgrade))
                .positiveAction(activity.getString(R.string.upgrade))
                .negativeAction(activity.getString(R.string.cancel));

        final DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }


    /**
     * Vibrates once for 300 ms; the platform requires the VIBRATE permission for this call.
     */
    public static void vibrateOnce(Activity activity) {
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }


    /**
     * Loads the image file at path asynchronously through Universal Image Loader, then copies it
     * transformed by matrix and shows the copy in iv. The loader's memory cache is cleared first,
     * so a previously cached decode is not reused and memory is freed before decoding.
     */
    public static void setBitmap(final Activity activity, String path, final Matrix matrix, final TouchImageView iv) {
        ImageLoader.getInstance().clearMemoryCache();
        MediaUtility.getBitmapOptionFromPath(path);
        ImageLoader.getInstance().loadImage("file://" + path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure only shows a toast; iv keeps whatever it displayed before.
                showToast(activity, activity.getString(R.string.failed_to_load_image_));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Using the full source bounds applies matrix to the whole image; filter true
                // smooths scaled or rotated pixels.
                Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(),
                        loadedImage.getHeight(), matrix, true);
                iv.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


    }

    /**
     * Reads a flag stored under the permission string itself as the key; a null type or a key
     * never written yields false.
     */
    public static boolean hasPermissionBeenRequested(Activity activity, String permissionType) {
        boolean result = false;
        if (permissionType != null) {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            result = appPrefs.getBoolean(permissionType, false);
        }
        return result;
    }


    /**
     * Stores the flag that hasPermissionBeenRequested reads, under whatever permissionType is
     * passed; apply writes asynchronously.
     */
    public static void markLocationPermissionBeenRequested(Activity activity, boolean value, String permissionType) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        appPrefs.edit().putBoolean(permissionType, value).apply();
    }


    /**
     * Starts AppLockerService and a repeating broadcast to AppLockerReceiver, only when
     * isAppLockerEnabled is true (true if never set) and no service instance exists, so repeated
     * calls do not stack a second start.
     */
    public static void startAppLockerService(Context context) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (appPrefs.getBoolean("isAppLockerEnabled", true)) {
            if (AppLockerService.getInstance() == null) {
                context.startService(new Intent(context, AppLockerService.class));

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, AppLockerReceiver.class);
                // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent rather than
                // creating another, and the fixed request code is what stopAppLockerService relies
                // on to find it.
                PendingIntent pi = PendingIntent.getBroadcast(context, APP_LOCKER_ALARM_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC does not wake a sleeping device and inexact repeating lets the system batch
                // deliveries, so 2000 ms is a target rather than a guarantee; the first delivery
                // is due at once.
                am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 2000, pi);
                Log.d(TAG, "startAppLockerServiceCalled");
            }
        }

    }

    /**
     * Stops the service through its singleton and cancels the receiver alarm; both happen only
     * when an instance exists, so if the service is already gone the alarm stays scheduled.
     */
    public static void stopAppLockerService(Context context) {
        if (AppLockerService.getInstance() != null) {
            AppLockerService.getInstance().stopService();

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AppLockerReceiver.class);
            // AlarmManager.cancel matches alarms by an equal Intent, so a PendingIntent rebuilt
            // with the same request code and receiver class finds the alarm set in
            // startAppLockerService.
            PendingIntent pi = PendingIntent.getBroadcast(context, APP_LOCKER_ALARM_REQUEST_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pi);
        }
    }


    /**
     * Starts CallLogMonitorService plus a repeating CallLogReceiver broadcast with the same
     * once-only guard as the app locker, but without any preference check.
     */
    public static void startCallLogService(Context context) {
        if (CallLogMonitorService.getInstance() == null) {
            context.startService(new Intent(context, CallLogMonitorService.class));

            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, CallLogReceiver.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, CALL_LOG_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Its own request code and receiver class keep this PendingIntent apart from the
            // app-locker one; RTC and inexact timing behave as there.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 2001, pendingIntent);
        }
    }

    public static void goToHome(Activity activity) {
        activity.startActivity(new Intent(activity, DashboardActivity.class));
        // Finishing after the launch keeps the current screen off the back stack, so Back from the
        // dashboard does not return to it.
        activity.finish();
    }

    /**
     * Shows an input dialog for the password recovery email, prefilled from the recoveryEmail
     * preference. OK saves the trimmed value only after it passes isValidEmail; otherwise an error
     * is set on the input field and the dialog stays open, because dismiss is called only on
     * success.
     */
    public static void openPasswordRecoveryEmailDialog(final Activity activity) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                // Full width and content height so the email field spans the dialog.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                // The field comes from dialog_password_recovery_email, set as the content view
                // further down.
                final TextInputLayout textInputRecoveryEmail = (TextInputLayout) dialog.findViewById(R.id.textInputPasswordRecoveryEmail);
                final EditText etRecoveryEmail = textInputRecoveryEmail.getEditText();
                if (etRecoveryEmail != null) {
                    etRecoveryEmail.setText(appPrefs.getString("recoveryEmail", ""));
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                final TextInputLayout textInputRecoveryEmail = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputPasswordRecoveryEmail);
                final EditText etRecoveryEmail = textInputRecoveryEmail.getEditText();
                if (etRecoveryEmail != null) {
                    final String emailID = etRecoveryEmail.getText().toString().trim();
                    if (emailID.isEmpty()) {
                        textInputRecoveryEmail.setError(activity.getString(R.string.email_cannot_be_blank));
                        textInputRecoveryEmail.setErrorEnabled(true);
                    } else if (isValidEmail(emailID).matches()) {
                        showToast(activity, "Set email " + emailID);
                        appPrefs.edit().putString("recoveryEmail", emailID).apply();
                        fragment.dismiss();
                    } else {
                        textInputRecoveryEmail.setError(activity.getString(R.string.invalid_email_id));
                    }

                }

            }
        };
        builder.title(activity.getString(R.string.recovery_email)).positiveAction(activity.getString(R.string.ok)).negativeAction(activity.getString(R.string.cancel)).contentView(R.layout.dialog_password_recovery_email);

        final DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /***
     * Method to check if email id is valid or not.
     **/
    public static Matcher isValidEmail(String userId) {
        /** Pattern Of Email. */
        final String EMAIL_PATTERN = "[a-zA-Z0-9_.-]+@[a-zA-Z0-9_.-]+\\.[a-zA-Z]+";
        final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        final Matcher matcher = pattern.matcher(userId);
        // The Matcher is returned unevaluated, so the caller chooses matches or find.
        return matcher;
    }


    /**
     * Reports the installed app version to the server once per version change. It runs only when
     * the stored appVersion differs, ignoring case, from APIHandler.getAppVersion; with a
     * referenceKey it sends a GET request carrying that key, the version and a URL-encoded hash,
     * and without one it calls APIHandler.addUserEmailID instead. appVersion is saved only on a
     * success reply, so any other outcome leaves the check pending for the next call.
     */
    public static void updateVersion(final Activity activity) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (!appPrefs.getString("appVersion", "").equalsIgnoreCase(APIHandler.getAppVersion(activity))) {
            if (!appPrefs.getString("referenceKey", "").equalsIgnoreCase("")) {
                StringRequest stringRequest = null;
                try {

                    // Only the HashKey value is URL-encoded; UniqueID and Version are appended as
                    // stored.
                    stringRequest = new StringRequest("https://www.vault-service.example/tag_apps/hidesecrets2/user/update_version?"
                            + "UniqueID=" + appPrefs.getString("referenceKey", "")
                            + "&Version=" + APIHandler.getAppVersion(activity)
                            + "&HashKey=" + URLEncoder.encode(APIHandler.getH(activity)),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(final String response) {
                                    // Volley calls onResponse on the main thread; the check and
                                    // preference write are moved to a new thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            System.out.println("response update version code :: " + response);
                                            // The reply must be exactly success in any letter
                                            // case; anything else leaves appVersion unchanged.
                                            if (response != null && response.equalsIgnoreCase("success")) {
                                                appPrefs.edit().putString("appVersion",APIHandler.getAppVersion(activity)).apply();
                                            }
                                        }
                                    }).start();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only the static message field is set and appVersion is not saved, so
                            // the next call tries again.
                            if (error instanceof NoConnectionError) {
                                message = activity.getString(R.string.check_your_internet_connection);
                            } else if (error instanceof TimeoutError) {
                                message = activity.getString(R.string.slow_internet_connection_problem);
                            } else {
                                message = activity.getString(R.string.please_try_again);
                            }
                            error.printStackTrace();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // For a GET request Volley does not send getParams, so this empty map
                            // has no effect.
                            Map<String, String> params = new HashMap<String, String>();
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            return params;
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception while building the request leaves stringRequest null, so nothing is
                // queued.
                if (stringRequest != null) {
                    // Zero retries: a single attempt limited by APIHandler.TIMEOUT_IN_MS.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIHandler.TIMEOUT_IN_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance(activity).addToRequestQueue(stringRequest);
                }
            } else {
                APIHandler.addUserEmailID(activity);
            }
        }
    }

    /**
     * Opens a chooser for an email to emailAddress with subject; ACTION_SENDTO with a mailto URI
     * limits the choices to apps that handle mailto. appName only fills the install hint toast
     * shown when no handler is found.
     */
    public static void share(String appName, Activity activity, String emailAddress, String subject) {
        try {
            final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            try {
                activity.startActivity(Intent.createChooser(sendIntent, "Send Email..."));
            } catch (ActivityNotFoundException ex) {
                // install_app is a format string that receives appName.
                showToast(activity, String.format(activity.getString(R.string.install_app), appName));
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends the given foreground app's process: kills it by pid, sends SIGNAL_QUIT to the same pid,
     * then asks ActivityManager to kill background processes by its process name. A null task
     * makes it do nothing, and no home screen is launched here.
     */
    public static void killApplicationAndShowHome(ActivityManager activityManager, ActivityManager.RunningAppProcessInfo currentForegroundTask) {
        /* Kill the currently running app */
        System.out.println("Kill application called");
        if (currentForegroundTask != null) {
            android.os.Process.killProcess(currentForegroundTask.pid);
            android.os.Process.sendSignal(currentForegroundTask.pid, android.os.Process.SIGNAL_QUIT);
            activityManager.killBackgroundProcesses(currentForegroundTask.processName);
        }
    }

    public static long getAvaliableMemory(ActivityManager activityManager) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Divides bytes by 1,048,576 (2 to the 20th), truncating to whole MiB; for example
        // 1,572,864,000 bytes gives 1500.
        long availableMegs = mi.availMem / 1048576L;
        return availableMegs;
    }

    /**
     * Returns the accounts AccountManager exposes to this app; which ones are visible depends on
     * the platform's account permissions.
     */
    public static Account[] getAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        return accounts;
    }

    public static void resizeActivityToFullScreen(Activity activity) {
        // FLAG_FULLSCREEN hides the status bar for this activity's window until the flag is
        // cleared.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
