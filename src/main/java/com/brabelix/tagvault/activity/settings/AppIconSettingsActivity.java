package com.brabelix.tagvault.activity.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnkil.print.PrintDrawable;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.SplashScreenActivity;
import com.brabelix.tagvault.activity.appicon.ContactBackupPreviewActivity;
import com.brabelix.tagvault.activity.appicon.FlashLightPreviewActivity;
import com.brabelix.tagvault.activity.appicon.TaskKillerPreviewActivity;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles different app icons
 *
 */
public class AppIconSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each selectable icon is a launcher entry named after the package plus a suffix. Exactly one
     * of SplashScreenActivity, FlashLight, TaskKiller or ContactBackup is enabled at a time, or
     * none when the icon is hidden. DONT_KILL_APP keeps the process running.
     */
    private Toolbar toolbarAppIconSettings;
    /**
     * Stored icon codes under app_icon_pref are 0 for default, 1 for flash light, 2 for task
     * killer, 3 for contact backup and 4 for no icon. With any other value, setDefaultState leaves
     * every activate button visible.
     */
    private SharedPreferences appPrefs;
    private LinearLayout llActivateContactBackup, llPreviewContactBackup, llPreviewDefaultIcon, llActivateDefaultIcon,
            llPreviewNoIcon, llActivateNoIcon, llPreviewFlashLight, llActivateFlashLight, llPreviewTaskKiller,
            llActivateTaskKiller;

    protected List<PermissionHelper> mPermissionHelpers = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every stored helper receives every result. Filtering by requestCode, if any, is left to
        // each helper.
        for (PermissionHelper permissionHelper : mPermissionHelpers) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_icon_settings);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The views must be looked up before listeners are bound and before setDefaultState calls
        // setViewState. Otherwise those calls act on null fields.
        getWidgetReferences();
        bindWidgetsWithEvents();
        setupActionbar();
        setDefaultState();
    }

    /**
     * Method to get references of all the widgets.
     */
    private void getWidgetReferences() {
        toolbarAppIconSettings = (Toolbar) findViewById(R.id.toolbarAppIconSettings);
        llActivateContactBackup = (LinearLayout) findViewById(R.id.llActivateContactBackup);
        llPreviewContactBackup = (LinearLayout) findViewById(R.id.llPreviewContactBackup);
        llPreviewDefaultIcon = (LinearLayout) findViewById(R.id.llPreviewDefaultIcon);
        llActivateDefaultIcon = (LinearLayout) findViewById(R.id.llActivateDefaultIcon);
        llPreviewNoIcon = (LinearLayout) findViewById(R.id.llPreviewNoIcon);
        llActivateNoIcon = (LinearLayout) findViewById(R.id.llActivateNoIcon);
        llPreviewFlashLight = (LinearLayout) findViewById(R.id.llPreviewFlashLight);
        llActivateFlashLight = (LinearLayout) findViewById(R.id.llActivateFlashLight);
        llPreviewTaskKiller = (LinearLayout) findViewById(R.id.llPreviewTaskKiller);
        llActivateTaskKiller = (LinearLayout) findViewById(R.id.llActivateTaskKiller);
    }

    /**
     * Method to set default state.
     */
    private void setDefaultState() {

        // getting the current application icon pref
        int app_icon_pref = appPrefs.getInt(getString(R.string.app_icon_pref), 0);

        // default icon
        if (app_icon_pref == 0)
            setViewState(llActivateDefaultIcon);
            // flash light icon
        else if (app_icon_pref == 1)
            setViewState(llActivateFlashLight);
            // task killer icon
        else if (app_icon_pref == 2)
            setViewState(llActivateTaskKiller);
            // contact backup icon
        else if (app_icon_pref == 3)
            setViewState(llActivateContactBackup);
            // no icon view
        else if (app_icon_pref == 4)
            setViewState(llActivateNoIcon);
    }

    /**
     * Method to bind widgets with events.
     */
    private void bindWidgetsWithEvents() {
        llActivateNoIcon.setOnClickListener(this);
        llPreviewNoIcon.setOnClickListener(this);
        llActivateFlashLight.setOnClickListener(this);
        llPreviewFlashLight.setOnClickListener(this);
        llPreviewTaskKiller.setOnClickListener(this);
        llActivateTaskKiller.setOnClickListener(this);
        llPreviewContactBackup.setOnClickListener(this);
        llActivateContactBackup.setOnClickListener(this);
        llPreviewDefaultIcon.setOnClickListener(this);
        llActivateDefaultIcon.setOnClickListener(this);
    }

    /**
     * Method to set app icon as default icon
     */
    private void setDefaultIcon() {

        // Show an toast message
        MainUtility.showToast(AppIconSettingsActivity.this, "Default Icon set successfully");

        // Hide Icon enable pref
        appPrefs.edit().putBoolean("isHideIconEnable", false).apply();

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".FlashLight"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".TaskKiller"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".ContactBackup"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Enable default alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".SplashScreenActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Store the selected icon
        appPrefs.edit().putInt(getString(R.string.app_icon_pref), 0).apply();

        MainUtility.showToast(AppIconSettingsActivity.this, "Default Icon set successfully");
        // Hiding the default activate button marks it as the current choice.
        setViewState(llActivateDefaultIcon);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarAppIconSettings);
        ActionBar actionBar = getSupportActionBar();
        // Up navigation is enabled only when the toolbar produced an action bar.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Method to set flash light icon
     */
    private void setFlashLightIcon() {

        // Set default shared pref of ishidden icon to false
        appPrefs.edit().putBoolean("isHideIconEnable", false).apply();

        // Disable default alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".SplashScreenActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".TaskKiller"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".ContactBackup"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Enable new alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".FlashLight"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Store the selected icon
        appPrefs.edit().putInt(getString(R.string.app_icon_pref), 1).apply();

        MainUtility.showToast(AppIconSettingsActivity.this, "Flash Light Activated");
        // Hiding the flash light activate button marks it as the current choice.
        setViewState(llActivateFlashLight);
    }

    /**
     * Method to set contact backup icon
     */
    private void setContactBackupIcon() {

        // Set default shared pref of ishidden icon to false
        appPrefs.edit().putBoolean("isHideIconEnable", false).apply();

        // Show an toast message
        MainUtility.showToast(AppIconSettingsActivity.this, "ContactBackup Icon Set Successfully");

        // Disable default alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".SplashScreenActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".FlashLight"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".TaskKiller"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Enable new alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".ContactBackup"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Store the selected icon
        appPrefs.edit().putInt(getString(R.string.app_icon_pref), 3).apply();

        // Hiding the contact backup activate button marks it as the current choice.
        setViewState(llActivateContactBackup);
    }

    /**
     * Method to set visibility of views according to the activated icon
     *
     * @param activatedView - Current button pressed for activation of icon.
     */
    private void setViewState(View activatedView) {

        // Show all activate button
        llActivateDefaultIcon.setVisibility(View.VISIBLE);
        // All five activate buttons are shown first, so switching icons never leaves two of them
        // hidden. Preview buttons are not touched.
        llActivateFlashLight.setVisibility(View.VISIBLE);
        llActivateTaskKiller.setVisibility(View.VISIBLE);
        llActivateContactBackup.setVisibility(View.VISIBLE);
        llActivateNoIcon.setVisibility(View.VISIBLE);

        // Hide activated Button. The no-icon button stays, since pressing it again restores the icon.
        if (activatedView != llActivateNoIcon)
            activatedView.setVisibility(View.GONE);
    }

    /**
     * Method to hide app icon
     */
    private void onHideAppIcon() {

        // check if we are already hidden or not
        boolean isHideAppIcon = appPrefs.getBoolean("isHideIconEnable", false);
        // When isHideIconEnable is true, the icon is currently hidden and this press restores it.
        // When it is false, the access code dialog runs first, and the icon is hidden only after a
        // valid code and a confirmed call permission.
        if (!isHideAppIcon) {
            openDialogToGetAccessCode();
        } else {
            final PackageManager p = getPackageManager();
            ComponentName componentName = new ComponentName(this, SplashScreenActivity.class);
            // SplashScreenActivity and its launcher entry, both disabled by the hide, are enabled
            // again. The stored icon code is left as it is.
            p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            p.setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".SplashScreenActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            appPrefs.edit().putBoolean("isHideIconEnable", false).apply();
            Toast.makeText(AppIconSettingsActivity.this, R.string.icon_not_show_then_restart_phone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to set task killer icon
     */
    private void setTaskKillerIcon() {

        // Set default shared pref of ishidden icon to false
        appPrefs.edit().putBoolean("isHideIconEnable", false).apply();

        // Show an toast message
        MainUtility.showToast(AppIconSettingsActivity.this, "Task Killer Icon Set Successfully");

        // Disable default alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".SplashScreenActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".FlashLight"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Disable alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".ContactBackup"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Enable new alias name
        getPackageManager().setComponentEnabledSetting(new ComponentName(
                getPackageName(), getPackageName() + ".TaskKiller"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Store the selected icon
        appPrefs.edit().putInt(getString(R.string.app_icon_pref), 2).apply();

        // Hiding the task killer activate button marks it as the current choice.
        setViewState(llActivateTaskKiller);
    }

    /**
     * Method to hide the app icon
     */
    private void hideAppIcon() {

        // The icon code 4 is stored before any component is touched, so it persists even if a
        // later call throws. The hidden flag is set only after all four launcher entries are
        // disabled.
        try {
            // Store the selected icon
            appPrefs.edit().putInt(getString(R.string.app_icon_pref), 4).apply();

            // Disable default alias name
            getPackageManager().setComponentEnabledSetting(new ComponentName(
                    getPackageName(), getPackageName() + ".SplashScreenActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // Disable alias name
            getPackageManager().setComponentEnabledSetting(new ComponentName(
                    getPackageName(), getPackageName() + ".FlashLight"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // Disable alias name
            getPackageManager().setComponentEnabledSetting(new ComponentName(
                    getPackageName(), getPackageName() + ".ContactBackup"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // Disable alias name
            getPackageManager().setComponentEnabledSetting(new ComponentName(
                    getPackageName(), getPackageName() + ".TaskKiller"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            appPrefs.edit().putBoolean("isHideIconEnable", true).apply();

        } catch (NullPointerException e) {
            // A failure is only logged; setViewState below still marks the no-icon option as
            // active.
            e.printStackTrace();
        }

        // Hiding the no-icon activate button marks it as the current choice.
        setViewState(llActivateNoIcon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem menuItemHome = menu.findItem(R.id.actionHome);
        // The home action icon is drawn from the icon_home string resource in white, at the action
        // bar icon size.
        menuItemHome.setIcon(new PrintDrawable.Builder(this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the Up arrow enabled in setupActionbar, and it simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.actionHome:
                MainUtility.goToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Activate buttons act only when isPremiumVersion is set and otherwise show the upgrade
        // dialog. Preview buttons open their screens without that check.
        switch (view.getId()) {

            // Set default icon
            case R.id.llActivateDefaultIcon:
                if (BaseActivity.isPremiumVersion) {
                    setDefaultIcon();
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(this, getString(R.string.upgrade_message));
                }
                break;

            // Hide icon from the menu
            case R.id.llActivateNoIcon:
                if (BaseActivity.isPremiumVersion) {
                    onHideAppIcon();
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(this, getString(R.string.upgrade_message));
                }
                break;

            // Flash light Preview activity
            case R.id.llPreviewFlashLight:
                startActivity(new Intent(AppIconSettingsActivity.this, FlashLightPreviewActivity.class));
                break;

            // Set flash light icon
            case R.id.llActivateFlashLight:
                if (BaseActivity.isPremiumVersion) {
                    setFlashLightIcon();
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(this, getString(R.string.upgrade_message));
                }
                break;

            // Task Killer Preview activity
            case R.id.llPreviewTaskKiller:
                startActivity(new Intent(AppIconSettingsActivity.this, TaskKillerPreviewActivity.class));
                break;

            // Set task killer icon
            case R.id.llActivateTaskKiller:
                if (BaseActivity.isPremiumVersion) {
                    setTaskKillerIcon();
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(this, getString(R.string.upgrade_message));
                }
                break;

            // Preview contact backup icon
            case R.id.llPreviewContactBackup:
                startActivity(new Intent(AppIconSettingsActivity.this, ContactBackupPreviewActivity.class));
                break;

            // Set contact backup icon
            case R.id.llActivateContactBackup:
                if (BaseActivity.isPremiumVersion) {
                    setContactBackupIcon();
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(this, getString(R.string.upgrade_message));
                }
                break;
        }
    }

    /**
     * Method to open hide app icon dialog
     */
    private void openDialogToGetAccessCode() {

        // The dialog content comes from dialog_access_code. Its views exist only once onBuildDone
        // runs, so they are looked up there and not before the builder is created.
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                // The dialog stretches to full width and is sized in height by its content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView tvDialogAccessCodeMsg = (TextView) dialog.findViewById(R.id.tvDialogAccessCodeMsg);
                // When no code has been saved yet, 8888 fills both the message and the input.
                tvDialogAccessCodeMsg.setText(Html.fromHtml(String.format(getString(R.string.dial_code_formatted_string), appPrefs.getString("accessCode", "8888"))));

                final TextInputLayout textInputAccessCode = (TextInputLayout) dialog.findViewById(R.id.textInputAccessCode);
                final EditText etAccessCode = textInputAccessCode.getEditText();
                // The input listener and prefill are skipped when the layout has no EditText
                // inside the TextInputLayout.
                if (etAccessCode != null) {
                    etAccessCode.setText(appPrefs.getString("accessCode", "8888"));
                    etAccessCode.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // The message is re-rendered on every edit with the trimmed text, so it
                        // always shows the code that would be saved.
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s != null) {
                                tvDialogAccessCodeMsg.setText(Html.fromHtml(String.format(getString(R.string.dial_code_formatted_string), s.toString().trim())));
                            }
                        }
                    });
                }
            }

            @Override
            public void onPositiveActionClicked(final DialogFragment fragment) {
                // This finds the same input as onBuildDone, through the dialog held by the fragment.
                final TextInputLayout textInputAccessCode = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputAccessCode);
                final EditText etAccessCode = textInputAccessCode.getEditText();
                if (etAccessCode != null) {
                    // Only the trimmed length is checked here. For example, "12345" passes, while
                    // "123" and "1234567" show the 4-to-6 toast and leave the dialog open.
                    if (etAccessCode.getText().toString().trim().length() >= 4 && etAccessCode.getText().toString().trim().length() <= 6) {
                        // The helper is built with this activity as its host. The code is saved
                        // and the icon hidden only inside the confirmation callback, so nothing
                        // changes if the call permission is not confirmed.
                        PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.CALL, AppIconSettingsActivity.this, new PermissionHelper.PermissionAffirmativeCallback() {
                            @Override
                            public void onPermissionConfirmed() {
                                appPrefs.edit().putString("accessCode", etAccessCode.getText().toString().trim()).apply();
                                Intent openDialerScreenIntent = new Intent(AppIconSettingsActivity.this, SplashScreenActivity.class);
                                PackageManager packageManager = getPackageManager();
                                ComponentName componentName = openDialerScreenIntent.getComponent();
                                // This disables SplashScreenActivity directly. hideAppIcon then
                                // disables it again along with the three alias entries and records
                                // the hidden state.
                                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                Toast.makeText(AppIconSettingsActivity.this, R.string.icon_not_hide_then_restart_phone, Toast.LENGTH_SHORT).show();
                                // This stores icon code 4 and sets isHideIconEnable to true, so
                                // the next press of the no-icon button takes the restore branch in
                                // onHideAppIcon.
                                hideAppIcon();
                                fragment.dismiss();
                            }
                        });
                        // The permission is asked through this activity, so its helper list is
                        // the one that receives the result. Nothing removes the helpers.
                        mPermissionHelpers.add(permissionHelper);
                    } else {
                        Toast.makeText(AppIconSettingsActivity.this, R.string.dial_code_between_4_to_6_digits, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        builder.title(getString(R.string.dial_code))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.dialog_access_code);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The fragment is shown with no tag.
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * No activity results are handled on this screen.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityStart() {
    }
}
