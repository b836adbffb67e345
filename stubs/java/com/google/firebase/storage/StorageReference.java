/*
 * Stand-in for the Firebase Storage SDK, which can't be had here: a reference to the object
 * gs://BUCKET/PATH, kept as "BUCKET/PATH". getFile() copies the file
 * <stubs.storage>/BUCKET/PATH (System property "stubs.storage", default "stubs/storage") to the
 * given File at once, on the calling thread, and returns a task that has already succeeded, or
 * failed with an Exception "no such object: gs://BUCKET/PATH" when there is no such file. Its
 * listeners are still called later on the main thread, as the real Task does.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path + "/" + name);
    }

    public FileDownloadTask getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> result = new TaskCompletionSource<>();
        File object = new File(System.getProperty("stubs.storage", "stubs/storage"), path);
        if (!object.isFile()) {
            result.setException(new Exception("no such object: gs://" + path));
        } else {
            try {
                Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                result.setResult(new FileDownloadTask.TaskSnapshot());
            } catch (IOException e) {
                result.setException(e);
            }
        }
        return new FileDownloadTask(result.getTask());
    }
}
