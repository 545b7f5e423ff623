package com.brabelix.tagvault.filechooser;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog that browses the folders of the device and lets the user pick a file. It lists ".." (the
 * parent folder), then the subfolders, then the files of the current folder, each sorted by name.
 * Tapping a folder opens it; tapping a file reports it to the listeners.
 */
public class FileChooserDialog extends Dialog implements FileChooser {

    /**
     * Receives the choice of the user.
     */
    public interface OnFileSelectedListener {
        /**
         * An existing file was picked.
         */
        void onFileSelected(Dialog source, File file);

        /**
         * A new file named name is to be created in folder.
         */
        void onFileSelected(Dialog source, File folder, String name);
    }

    private final LinearLayout rootLayout;
    private final ListView listView;
    private final List<OnFileSelectedListener> listeners = new ArrayList<>();

    /**
     * Entries of the current folder, in the order of the list rows.
     */
    private final List<File> entries = new ArrayList<>();

    public FileChooserDialog(Context context) {
        super(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        rootLayout.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(entries.get(position));
            }
        });

        setContentView(rootLayout);
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the entries of the folder at folderPath.
     */
    public void loadFolder(String folderPath) {
        File folder = new File(folderPath);
        entries.clear();
        List<String> names = new ArrayList<>();

        File parent = folder.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }

        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else {
                    files.add(child);
                }
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);

        for (File subFolder : folders) {
            entries.add(subFolder);
            names.add(subFolder.getName() + "/");
        }
        for (File file : files) {
            entries.add(file);
            names.add(file.getName());
        }

        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        setCurrentFolderName(folder.getName());
    }

    private void onEntryClicked(File entry) {
        if (entry.isDirectory()) {
            loadFolder(entry.getAbsolutePath());
        } else {
            for (OnFileSelectedListener listener : listeners) {
                listener.onFileSelected(this, entry);
            }
        }
    }

    @Override
    public void setCurrentFolderName(String folderName) {
        setTitle(folderName);
    }

    @Override
    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
