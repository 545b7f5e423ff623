/*
 * Registers three content providers under the contacts, call log and media authorities, builds the
 * splash activity, then builds whichever activity it started with that same intent. It then walks
 * the new screen's view tree depth first and prints each visible, non-empty text.
 */
package com.brabelix.tagvault;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelix.tagvault.activity.SplashScreenActivity;
import com.brabelix.tagvault.host.CallLogProvider;
import com.brabelix.tagvault.host.ContactsProvider;
import com.brabelix.tagvault.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does (not a test of anything): launches SplashScreenActivity,
 * follows the intent it starts to the next screen and prints that screen's activity name and
 * visible texts. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Registered before any activity is built, so queries on these authorities go to these
        // providers.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setup() drives the activity through create, start and resume.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Takes the earliest recorded start; null when the splash started nothing during setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("SplashScreenActivity started no screen");
            return;
        }
        // The intent must name an explicit component; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing next hands the screen the same extras the splash set.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Runs work queued on the main looper before the texts are read.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
