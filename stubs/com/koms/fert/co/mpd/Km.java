package com.koms.fert.co.mpd;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for an outside library loaded at start-up (not served as a usable package; what it
 * does is not visible from the calls): accepts load(application, id) and logs it.
 */
public final class Km {
    private static final Km INSTANCE = new Km();

    private Km() {
    }

    public static Km getInstance() {
        return INSTANCE;
    }

    public void load(Application application, String id) {
        Log.d("Km", "load " + id);
    }
}
