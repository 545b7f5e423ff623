package com.brabelix.tagvault.model.media;

/**
 * One audio folder in the gallery or vault lists.
 */
public class AudioDirectoryModel extends DirectoryModel {
}
