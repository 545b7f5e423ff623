package com.brabelix.tagvault.constant;

import com.brabelix.tagvault.activity.locks.HSLockPasswordActivity;
import com.brabelix.tagvault.activity.locks.HSLockPatternActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;

/**
 * App wide constants.
 */
public class Constants {

    /**
     * Lock types. Each is shown to the user ("Your %s will be sent to") and sent to the server as
     * a URL parameter name, so they are plain words.
     */
    public static final String PIN = "PIN";
    public static final String PATTERN = "Pattern";
    public static final String PASSWORD = "Password";

    /**
     * Preference keys of the vault locks, in the order the locks are asked for: PIN, pattern,
     * password.
     */
    public static final String[] PREFERENCES_KEY_ARRAY = {"isPinLockEnabled", "isPatternLockEnabled", "isPasswordLockEnabled"};

    /**
     * Lock screens matching PREFERENCES_KEY_ARRAY index by index, as class names for Class.forName.
     */
    public static final String[] ACTIVITY_NAME_ARRAY = {HSLockPinActivity.class.getName(),
            HSLockPatternActivity.class.getName(), HSLockPasswordActivity.class.getName()};

    /**
     * Number of apps a user without the premium version may lock.
     */
    public static final int MAX_APP_LOCK_COUNT = 5;
}
