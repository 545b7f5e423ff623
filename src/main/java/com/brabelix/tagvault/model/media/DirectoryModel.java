package com.brabelix.tagvault.model.media;

/**
 * A folder in the gallery or vault lists: its name, path, number of items and whether its
 * original folder is still there. The media types add what their lists show besides.
 */
public class DirectoryModel {

    private String directoryName;
    private String directoryPath;
    /**
     * Stays 0 until set, for folders that could not be listed.
     */
    private int totalItemCount;
    private boolean originalPathAvailable;

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    /**
     * True when the folder the items were hidden from still exists, so they can be restored there.
     */
    public boolean isOriginalPathAvailable() {
        return originalPathAvailable;
    }

    public void setOriginalPathAvailable(boolean originalPathAvailable) {
        this.originalPathAvailable = originalPathAvailable;
    }
}
