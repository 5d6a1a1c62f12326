/*
 * Checks LanguageManager against prefs and the app's configuration. setLanguage stores a
 * position's language code and index, and applyLocale switches the locale unless the code is
 * empty.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import static org.junit.Assert.assertEquals;

import com.ralvador.doubleclick.smart.screen.RobolectricBase;

import org.junit.Test;

import java.util.Locale;

public class LanguageManagerTest extends RobolectricBase {

    @Test
    public void positionsMapToTheirCodesAndOthersChangeNothing() {
        LanguageManager languages = new LanguageManager(app);
        // Position 6 maps to "in" and position 0 to an empty code, while position 11 leaves the
        // stored code as it was.
        languages.setLanguage(6);
        assertEquals("in", prefs.getString("langCodeSelect"));
        assertEquals(6, prefs.getInt("iLanguage"));
        languages.setLanguage(11);
        assertEquals("in", prefs.getString("langCodeSelect"));
        languages.setLanguage(0);
        assertEquals("", prefs.getString("langCodeSelect"));
    }

    @Test
    public void anEmptyCodeKeepsTheCurrentLanguage() {
        LanguageManager languages = new LanguageManager(app);
        languages.applyLocale("de");
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        // An empty code changes neither the default locale nor the configuration, so both stay on
        // "de".
        languages.applyLocale("");
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
    }
}
