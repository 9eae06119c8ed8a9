// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.FirebaseUserActions (App
// Indexing is not served), an analytics service: it keeps the actions started and not yet ended on
// the device and reports them nowhere.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private final Set<Action> openActions = new LinkedHashSet<>();

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public void start(Action action) {
        openActions.add(action);
    }

    public void end(Action action) {
        openActions.remove(action);
    }
}
