// Small working replacement for the Firebase Realtime Database client, which no registry here
// serves: the database is a JSON tree in the local file that the system property
// firebase.database.file names. No network call is made.
package com.google.firebase.database;

public class FirebaseDatabase {
    /** The system property that names the JSON file holding the database. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
