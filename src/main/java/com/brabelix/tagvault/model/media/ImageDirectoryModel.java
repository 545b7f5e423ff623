package com.brabelix.tagvault.model.media;

/**
 * One image folder in the gallery or vault lists: its name, path, number of images, whether its
 * original folder is still there, and up to four image paths for the folder preview.
 */
public class ImageDirectoryModel {

    private String directoryName;
    private String directoryPath;
    /**
     * Stays 0 until set, for folders that could not be listed.
     */
    private int totalItemCount;
    private boolean originalPathAvailable;
    /**
     * Preview paths default to "" so a folder with fewer than four images leaves the rest empty
     * rather than null.
     */
    private String firstImagePath = "";
    private String secondImagePath = "";
    private String thirdImagePath = "";
    private String fourthImagePath = "";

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

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getSecondImagePath() {
        return secondImagePath;
    }

    public void setSecondImagePath(String secondImagePath) {
        this.secondImagePath = secondImagePath;
    }

    public String getThirdImagePath() {
        return thirdImagePath;
    }

    public void setThirdImagePath(String thirdImagePath) {
        this.thirdImagePath = thirdImagePath;
    }

    public String getFourthImagePath() {
        return fourthImagePath;
    }

    public void setFourthImagePath(String fourthImagePath) {
        this.fourthImagePath = fourthImagePath;
    }
}
