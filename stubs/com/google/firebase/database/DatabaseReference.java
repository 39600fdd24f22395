// Small working replacement for the Firebase Realtime Database client: reads the JSON file that
// the system property firebase.database.file names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {

    /**
     * Reads the whole tree once. As the real client does, the answer reaches the listener on the
     * main thread after this call returns: onDataChange with the tree, or onCancelled when there
     * is no file or it cannot be read.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String path = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        Runnable answer;
        if (path == null) {
            answer = () -> listener.onCancelled(new DatabaseError("No database: the system property "
                    + FirebaseDatabase.FILE_PROPERTY + " is not set"));
        } else {
            try {
                String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                DataSnapshot snapshot = new DataSnapshot(new JSONTokener(json).nextValue());
                answer = () -> listener.onDataChange(snapshot);
            } catch (Exception e) {
                answer = () -> listener.onCancelled(new DatabaseError("Cannot read the database " + path + ": " + e));
            }
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
