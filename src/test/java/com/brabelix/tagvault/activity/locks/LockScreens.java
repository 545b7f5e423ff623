package com.brabelix.tagvault.activity.locks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.app.AppController;

import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternView.Cell;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.brabelix.tagvault.server.TagVaultServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for driving the vault screens in tests as a user does.
 */
public final class LockScreens {

    private static final int[] DIGITS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};

    /** The "L" pattern: top row left to right, then down the right column. */
    public static final List<Cell> PATTERN = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2),
            Cell.of(1, 2), Cell.of(2, 2));

    private LockScreens() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A fresh process: no screen counted, none started before; AsyncTasks run at once. */
    public static void resetAppState() {
        AppController.stateCounter = 0;
        ReflectionHelpers.setStaticField(BaseActivity.class, "isAppStartedBefore", false);
        ReflectionHelpers.setStaticField(BaseActivity.class, "isRecreating", false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Prefs of a finished setup with the given locks (pin / password / pattern), null = off. */
    public static void setUpVault(String pin, String password, boolean pattern) {
        SharedPreferences.Editor e = prefs().edit().putBoolean("isStep1Completed", true)
                .putBoolean("isStep2Completed", true).putBoolean("isStep3Completed", true)
                .putBoolean("isStep4Completed", true);
        if (pin != null)
            e.putBoolean("isPinLockEnabled", true).putBoolean("isPinLockSaved", true).putString("pinLock", pin);
        if (password != null)
            e.putBoolean("isPasswordLockEnabled", true).putBoolean("isPasswordLockSaved", true)
                    .putString("passwordLock", password);
        if (pattern)
            e.putBoolean("isPatternLockEnabled", true).putString("patternLock",
                    haibison.android.lockpattern.widget.LockPatternUtils.patternToSha1(PATTERN));
        e.apply();
    }

    /** Builds, creates, starts and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Name of the next screen the activity started, or null. */
    public static String nextName(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void typePin(Activity pinScreen, String digits) {
        for (char c : digits.toCharArray())
            pinScreen.findViewById(DIGITS[c - '0']).performClick();
    }

    /** Draws the pattern on the screen's LockPatternView with that id and lets the check finish. */
    public static void drawPattern(Activity screen, int viewId, List<Cell> cells) {
        LockPatternView view = (LockPatternView) screen.findViewById(viewId);
        LockPatternView.OnPatternListener listener = ReflectionHelpers.getField(view, "onPatternListener");
        listener.onPatternStart();
        listener.onPatternDetected(cells);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the positive action of the dialog shown last. */
    public static void tapDialogOk() {
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** True if the dialog shown last holds a view with exactly this text. */
    public static boolean dialogShows(String text) {
        ShadowLooper.idleMainLooper();
        return holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (holdsText(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /**
     * Starts the server stand-in once per test JVM on a free loopback port and points
     * APIHandler.BASE_URL at it (the test class must load APIHandler only after this, in a sandbox
     * of its own). Returns the server's data folder.
     */
    public static File server() throws IOException {
        String dir = System.getProperty("tagvault.test.serverDir");
        if (dir == null) {
            File data = Files.createTempDirectory("tagvault-server").toFile();
            int port = TagVaultServer.start(0, data).getAddress().getPort();
            System.setProperty("tagvault.baseUrl", "http://127.0.0.1:" + port + "/tag_apps/hidesecrets2/user/");
            System.setProperty("tagvault.test.serverDir", dir = data.getPath());
        }
        return new File(dir);
    }

    /** Waits up to 10 s, idling the main looper, for the condition. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }
}
