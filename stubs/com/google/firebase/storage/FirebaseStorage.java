// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): only what
// ImageUploadService uses. Objects are kept as files under <java.io.tmpdir>/storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root = new File(System.getProperty("java.io.tmpdir"), "storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * A reference to the object at the given path ("a/b/c.jpg") below the storage root.
     */
    public StorageReference getReference(String location) {
        return new StorageReference(new File(root, location));
    }
}
