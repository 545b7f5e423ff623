package com.brabelix.tagvault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brabelix.tagvault.loader.AppListLoader;

/**
 * Tells the app list loader to reload when an app is installed, removed or changed, or when apps
 * on external storage come and go. It registers itself on the loader's context; the loader
 * unregisters it on reset.
 */
public class PackageIntentReceiver extends BroadcastReceiver {

    private final AppListLoader loader;

    public PackageIntentReceiver(AppListLoader loader) {
        this.loader = loader;

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        loader.getContext().registerReceiver(this, packageFilter);

        // These broadcasts carry no package data, so they need a filter without the scheme.
        IntentFilter externalStorageFilter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalStorageFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        loader.getContext().registerReceiver(this, externalStorageFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loader.onContentChanged();
    }
}
