package com.dranovan.classifieds.model;

import java.io.File;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * A listing photo: either one the server holds (url) or a local file picked for upload
 * (isLocal, file). Stored with the listings in Realm; the file and the picker's locator are not.
 */
public class Photo extends RealmObject {

    private boolean isLocal;
    public String url;
    private String id;
    private String tags;
    private String caption;

    @Ignore
    private File file;

    /** Where the photo picker found the image (a content or file uri), kept while editing. */
    @Ignore
    public String locator;

    public static Photo photoWithUrl(String url) {
        Photo photo = new Photo();
        photo.url = url;
        photo.isLocal = false;
        return photo;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public File getFile() {
        return file;
    }

    /** A photo with a file is a local one, to be uploaded. */
    public void setFile(File file) {
        this.file = file;
        this.isLocal = file != null;
    }

    /** The local file's path, or null for a photo the server holds. */
    public String getPath() {
        return file != null ? file.getPath() : null;
    }

    public void setPath(String path) {
        setFile(path != null ? new File(path) : null);
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    // used by feature/details/activities/ListingSpecsActivity.kt
    /** The names this photo is tagged with (the specs it shows). */
    public String getTags() {
        return tags;
    }
}
