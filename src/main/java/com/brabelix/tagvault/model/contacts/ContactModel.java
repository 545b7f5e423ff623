/*
 * Mutable holder for one contact's data: two identifiers, display name, a thumbnail URI kept as
 * text, a phone number and a Uri. Every field starts as null and is set through plain setters that
 * perform no checks.
 */
package com.brabelix.tagvault.model.contacts;

import android.net.Uri;

public class ContactModel {

    private String contactId;
    private String displayName;
    /**
     * This is held as a String, unlike the Uri-typed field below, so any parsing is left to
     * whoever reads it.
     */
    private String photoThumbnailURI;
    private String contactNumber;
    private Uri uri;
    /**
     * No link between rawID and contactId is enforced; each is set independently.
     */
    private String rawID;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoThumbnailURI() {
        return photoThumbnailURI;
    }

    public void setPhotoThumbnailURI(String photoThumbnailURI) {
        this.photoThumbnailURI = photoThumbnailURI;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getRawID() {
        return rawID;
    }

    public void setRawID(String rawID) {
        this.rawID = rawID;
    }
}
