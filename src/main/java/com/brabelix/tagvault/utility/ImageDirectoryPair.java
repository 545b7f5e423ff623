package com.brabelix.tagvault.utility;

import com.brabelix.tagvault.model.media.ImageDirectoryModel;

/**
 * Wraps an image folder for sorting folder lists by name, ignoring case.
 */
public class ImageDirectoryPair implements Comparable<ImageDirectoryPair> {

    public ImageDirectoryModel imageDirectoryModel;

    public ImageDirectoryPair(ImageDirectoryModel imageDirectoryModel) {
        this.imageDirectoryModel = imageDirectoryModel;
    }

    @Override
    public int compareTo(ImageDirectoryPair o) {
        return imageDirectoryModel.getDirectoryName().compareToIgnoreCase(o.imageDirectoryModel.getDirectoryName());
    }
}
