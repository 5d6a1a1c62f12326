/*
 * Holds a context and a Preferences instance; load and reload both end in setUp, which has an
 * empty body.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import android.content.Context;

public class AdController {

    Context context;
    Preferences prefs;

    public AdController(Context context) {
        this.context = context;
        setUp();
        prefs = new Preferences(this.context);
    }

    private void setUp() {
        // Nothing to set up.
    }

    final void reload() {
        setUp();
    }

    public void load() {
        reload();
    }
}
