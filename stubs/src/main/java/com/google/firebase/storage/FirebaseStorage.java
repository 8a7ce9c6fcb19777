/*
 * Stand-in for Firebase Storage: files are kept under the app's files folder, in
 * firebase-storage/<path> (each Robolectric test has its own files folder, so it starts empty).
 * Their download URLs are https URLs on firebasestorage.googleapis.com, as the real service hands
 * out, which the local server's FirebaseStorageService answers from this folder: the newest
 * instance names it in the system property firebase.storage.folder (the server runs in the same
 * JVM, outside Robolectric's class loader).
 *
 * For tests: the stored copy of reference "users/u1/p.png" is
 * new File(context.getFilesDir(), "firebase-storage/users/u1/p.png").
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Application application;
    final File folder;
    final String bucket;

    private FirebaseStorage(Application application) {
        this.application = application;
        this.folder = new File(application.getFilesDir(), "firebase-storage");
        this.bucket = application.getPackageName();
        System.setProperty("firebase.storage.folder", folder.getAbsolutePath());
    }

    public static synchronized FirebaseStorage getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseStorage(application);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
