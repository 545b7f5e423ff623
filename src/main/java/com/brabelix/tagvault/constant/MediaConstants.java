package com.brabelix.tagvault.constant;

import com.brabelix.tagvault.utility.MainUtility;

/**
 * Vault folders and keys of the media section. Every folder path ends with "/" because names are
 * appended to it directly.
 */
public class MediaConstants {

    /**
     * Parent of all vault folders. It holds a .nomedia file so the media scanner skips it.
     */
    public static final String HIDDEN_PARENT_DIRECTORY = MainUtility.getExternalStoragePath() + "/Android/SystemData/";

    public static final String HIDDEN_IMAGE_PARENT_DIRECTORY_PATH = HIDDEN_PARENT_DIRECTORY + ".en/";
    public static final String HIDDEN_AUDIO_PARENT_DIRECTORY_PATH = HIDDEN_PARENT_DIRECTORY + ".hi/";
    public static final String HIDDEN_VIDEO_PARENT_DIRECTORY_PATH = HIDDEN_PARENT_DIRECTORY + ".ko/";
    public static final String HIDDEN_FILE_PARENT_DIRECTORY_PATH = HIDDEN_PARENT_DIRECTORY + ".ru/";

    /**
     * Bundle key of the list of file paths handed to FileManagerFragment for unhiding.
     */
    public static final String SELECTED_FILES_PATH = "selectedFilesPath";
}
