/*
 * Stand-in for Firebase Storage's StorageReference: a path of a file in FirebaseStorage's folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) joined.append(joined.length() == 0 ? "" : "/").append(name);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Starts storing the bytes as this file, replacing an earlier one. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new File(storage.folder, path), bytes, Uri.parse("https://firebasestorage.googleapis.com/v0/b/"
                + storage.bucket + "/o/" + Uri.encode(path) + "?alt=media"));
    }
}
