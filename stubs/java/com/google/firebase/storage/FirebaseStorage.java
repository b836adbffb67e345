/*
 * Stand-in for the Firebase Storage SDK, which can't be had here: objects are files in a local
 * folder. That folder is named by the System property "stubs.storage" (default
 * "stubs/storage"), and the object gs://BUCKET/FOLDER/NAME is the file
 * <stubs.storage>/BUCKET/FOLDER/NAME. See StorageReference.getFile().
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Takes a "gs://BUCKET/PATH" URL; anything else is an IllegalArgumentException. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("not a gs:// URL: " + url);
        }
        return new StorageReference(url.substring("gs://".length()));
    }
}
