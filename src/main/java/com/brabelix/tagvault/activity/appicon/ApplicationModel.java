package com.brabelix.tagvault.activity.appicon;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.graphics.drawable.Drawable;

/**
 * One running app in the TaskKiller list: its package, label, icon and process, and whether it is
 * checked for killing.
 */
public class ApplicationModel {

    private String packageName;
    private String appLabel;
    private boolean selected;
    private Drawable appIcon;
    private RunningAppProcessInfo process;

    public ApplicationModel(String packageName, String appLabel, boolean selected, Drawable appIcon, RunningAppProcessInfo process) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.selected = selected;
        this.appIcon = appIcon;
        this.process = process;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public RunningAppProcessInfo getProcess() {
        return process;
    }
}
