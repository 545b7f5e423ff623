package com.brabelix.tagvault.utility;

import java.io.File;

/**
 * A file paired with its modification time, read once, for sorting a directory listing oldest
 * first.
 */
public class Pair implements Comparable<Pair> {

    public File f;
    private final long lastModified;

    public Pair(File file) {
        f = file;
        lastModified = file.lastModified();
    }

    @Override
    public int compareTo(Pair o) {
        return lastModified < o.lastModified ? -1 : (lastModified == o.lastModified ? 0 : 1);
    }
}
