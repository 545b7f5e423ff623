package com.brabelix.tagvault.api;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.constant.Constants;
import com.brabelix.tagvault.singletone.MySingleton;
import com.brabelix.tagvault.utility.MainUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class APIHandler {
    private static String message;
    public static final String UPDATE_VERSION_CODE = "update_version";
    public static final String GET_VERSION = "get_version_type";
    public static final String UPDATE_VERSION = "update_version_type";
    public static final String REGISTER = "register";
    public static final String PASSWORD_RECOVERY = "passwordRecovery";
    /**
     * The server's address; the system property "tagvault.baseUrl" points it elsewhere
     * (e.g. the server stand-in on this machine).
     */
    public static final String BASE_URL = System.getProperty("tagvault.baseUrl", "http://www.vaultapps.example/tag_apps/hidesecrets2/user/");
    public static final int TIMEOUT_IN_MS = 90000;
    private static String countryName = null;

    public static String getH(Context context) {
        String key = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // only the first signing certificate is hashed
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));
                key = key.trim();
                System.out.println("HAsh KEY :: " + key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
            key = "name not found" + e1.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
            key = "no such an algorithm" + e.toString();
        } catch (Exception e) {
            Log.e("exception", e.toString());
            key = "exception" + e.toString();
        }
        return key;
    }

    public static void addUserEmailID(final Context context) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Account[] accounts = MainUtility.getAccounts(context);

        if (countryName == null) {
            countryName = "Un-Recognized";
        }

        StringRequest request = null;
        try {

            for (Account currentAccount : accounts) {
                final String emailID = currentAccount.name.toLowerCase().trim();
                if (emailID != null && (emailID.contains("@gmail.com") || emailID.contains("@googlemail.com"))) {
                    request = new StringRequest(Request.Method.GET, APIHandler.BASE_URL + APIHandler.REGISTER + "?Email=" + URLEncoder.encode(emailID, "UTF-8")
                            + "&Version=" + URLEncoder.encode(getAppVersion(context), "UTF-8")
                            + "&ModelNO=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8")
                            + "&OS=" + URLEncoder.encode(getAndroidOSVersion(), "UTF-8")
                            + "&Country=" + URLEncoder.encode(countryName, "UTF-8")
                            + "&HashKey=" + URLEncoder.encode(getH(context))
                            ,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(final String response) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("response register :: " + response);
                                            if (response != null) {
                                                String rsp[] = response.split("\\|");
                                                if (rsp[0].trim().equalsIgnoreCase("OK")) {
                                                    String referenceCode = rsp[1].trim();
                                                    appPrefs.edit().putString("referenceKey", referenceCode).apply();
                                                    appPrefs.edit().putString("registeredEmail", emailID).apply();
                                                    appPrefs.edit().putBoolean("isEmailRegistered", true).apply();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error instanceof NoConnectionError) {
                                message = context.getString(R.string.check_your_internet_connection);
                            } else if (error instanceof TimeoutError) {
                                message = context.getString(R.string.slow_internet_connection_problem);
                            } else {
                                message = context.getString(R.string.please_try_again);
                            }
                            error.printStackTrace();
                        }
                    }) {
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new HashMap<String, String>();
                            return map;
                        }

                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            return map;
                        }
                    };
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (request != null) {
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_IN_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(request);
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.versionName : "Un-Recognize";
    }

    private static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Boolean isOnline(Context context) {

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = null;
            if (cm != null) {
                netInfo = cm.getActiveNetworkInfo();
            }
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        }
        return false;

    }

    public static void sendPassword(final Activity mActivity, final String type) {
        System.out.println("inside sendPassword");
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        final String emailID = appPrefs.getString("recoveryEmail", "");

        if (isOnline(mActivity)) {
            if (type.equals(Constants.PASSWORD)) {
                String lockString = appPrefs.getString("passwordLock", "");
                sendLockRecoveryRequest(mActivity, emailID, type, lockString);
            } else if (type.equals(Constants.PIN)) {
                String lockString = appPrefs.getString("pinLock", "");
                sendLockRecoveryRequest(mActivity, emailID, type, lockString);
            } else if (type.equals(Constants.PATTERN)) {
                String lockString = appPrefs.getString("patternLock", "");
                sendLockRecoveryRequest(mActivity, emailID, type, lockString);
            }
        } else {
            MainUtility.showToast(mActivity, mActivity.getString(R.string.check_your_internet_connection));
        }

    }

    private static void sendLockRecoveryRequest(final Activity mActivity, final String emailID, String lockType, String lockString) {
        PreferenceManager.getDefaultSharedPreferences(mActivity);
        StringRequest request = new StringRequest(Request.Method.GET, APIHandler.BASE_URL + APIHandler.PASSWORD_RECOVERY + "?Email=" + URLEncoder.encode(emailID) + "&Type=" + lockType
                + "&" + lockType + "=" + URLEncoder.encode(lockString),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final String deviceDetail = response;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                System.out.println("response register :: " + deviceDetail);

                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    message = mActivity.getString(R.string.check_your_internet_connection);

                } else if (error instanceof TimeoutError) {
                    message = mActivity.getString(R.string.slow_internet_connection_problem);
                } else {
                    message = mActivity.getString(R.string.please_try_again);
                }
                error.printStackTrace();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                return map;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_IN_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(mActivity).addToRequestQueue(request);
    }

    public static String getCountry(Context context) {

        String locationData = null;
        LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    return locationData;
                }
            }
            countryName = getCountryName(location.getLatitude() + "," + location.getLongitude(), context);
            if (countryName != null) {
                locationData = countryName;
            }
        }
        return locationData;
    }

    private static String getCountryName(String locationData, final Context context) {
        countryName = null;
        final StringRequest req;
        String sensor = "true";
        final String url = "http://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + locationData + "&sensor=" + sensor;

        req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray results = jsonObj.getJSONArray("results");

                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        JSONArray addressComponents = result
                                .getJSONArray("address_components");
                        for (int j = 0; j < addressComponents.length(); j++) {
                            JSONObject addressComponent = addressComponents
                                    .getJSONObject(j);
                            countryName = addressComponent.getString("long_name");
                            Log.d("APIHandler", "Country Name " + countryName);
                            JSONArray types = addressComponent.getJSONArray("types");
                            for (int k = 0; k < types.length(); k++) {
                                if (types.getString(k).equalsIgnoreCase("country")) {
                                    addUserEmailID(context);
                                    return;
                                }
                            }
                        }
                    }
                    addUserEmailID(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(req);
        return countryName;
    }
}
