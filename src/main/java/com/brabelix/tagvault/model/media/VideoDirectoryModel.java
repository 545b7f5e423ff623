package com.brabelix.tagvault.model.media;

/**
 * One video folder in the gallery or vault lists: its name, path, number of videos and whether its
 * original folder is still there. Gallery folders also carry their MediaStore bucket id.
 */
public class VideoDirectoryModel extends DirectoryModel {

    private String bucketID;

    public void setBucketID(String bucketID) {
        this.bucketID = bucketID;
    }
}
