package com.brabelix.tagvault.model.media;

/**
 * One vault file folder.
 */
public class FileDirectoryModel extends DirectoryModel {
}
