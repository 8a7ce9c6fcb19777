/*
 * Stand-in for Firebase Storage: files are kept under the app's files folder, in
 * firebase-storage/<path> (each Robolectric test has its own files folder, so it starts empty).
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

    private FirebaseStorage(Application application) {
        this.application = application;
        this.folder = new File(application.getFilesDir(), "firebase-storage");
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
