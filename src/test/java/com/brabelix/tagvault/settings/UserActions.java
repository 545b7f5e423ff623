package com.brabelix.tagvault.settings;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.brabelix.tagvault.billing.BillingStandIn;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the settings and disguise screens do as a user, plus the paid switch. */
public final class UserActions {

    private UserActions() {
    }

    /** Sets the billing stand-in to paid or unpaid, as only test code may. */
    public static void setPremium(boolean paid) throws Exception {
        Field field = BillingStandIn.class.getDeclaredField("premiumPurchased");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    /** The rey dialog the activity shows last. */
    public static DialogFragment dialogOf(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        return dialog;
    }

    public static void clickPositive(DialogFragment dialog) {
        dialog.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
