/*
 * Inflates a fixed premium-feature layout for unlimited app locking. It keeps a static reference
 * to the most recently created fragment, set by newInstance or by the first view creation when
 * nothing is held.
 */
package com.brabelix.tagvault.fragment.premium;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabelix.tagvault.R;

public class UnlimitedAppsLockFragment extends Fragment {

    private static UnlimitedAppsLockFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_premium_feature_unlimited_apps_lock, null);
        // The static slot is claimed only when it is empty, while newInstance always overwrites
        // it.
        if (instance == null) {
            instance = this;
        }
        return view;
    }

    public static UnlimitedAppsLockFragment newInstance() {
        instance = new UnlimitedAppsLockFragment();
        return instance;
    }
}
