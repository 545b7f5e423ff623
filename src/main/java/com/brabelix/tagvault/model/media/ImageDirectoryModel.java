package com.brabelix.tagvault.model.media;

/**
 * One image folder in the gallery or vault lists: its name, path, number of images, whether its
 * original folder is still there, and up to four image paths for the folder preview.
 */
public class ImageDirectoryModel extends DirectoryModel {

    /**
     * Preview paths default to "" so a folder with fewer than four images leaves the rest empty
     * rather than null.
     */
    private String firstImagePath = "";
    private String secondImagePath = "";
    private String thirdImagePath = "";
    private String fourthImagePath = "";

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
