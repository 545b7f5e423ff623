/*
 * Contract for a file chooser host: it accepts the current folder's name and supplies its Context
 * and root LinearLayout.
 */
package com.brabelix.tagvault.filechooser;

import android.content.Context;
import android.widget.LinearLayout;

interface FileChooser {

    public abstract void setCurrentFolderName(String folderName);

    public abstract Context getContext();

    public abstract LinearLayout getRootLayout();
}
