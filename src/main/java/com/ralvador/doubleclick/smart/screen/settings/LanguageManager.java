/*
 * Maps a language-list position to a language code stored in Preferences, and applies a language
 * to the app's resources. setLanguage only records the choice under "iLanguage" and
 * "langCodeSelect". A caller must pass a code to applyLocale for it to take effect.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageManager {
    Preferences prefs;
    Context context;
    int language = 0;

    public LanguageManager(Context c) {
        context = c;
        prefs = new Preferences(context);
    }

    /**
     * Positions 0 to 10 are accepted, and each stores the position and its code. For example, 3
     * stores "de" and 9 stores "fr". Position 0 stores an empty code, which applyLocale treats as
     * the current default language. Any other position stores nothing and leaves the language
     * field unchanged.
     */
    public void setLanguage(int position) {
        switch (position) {
            case 0:
                language = 0;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "");
                break;
            case 1:
                language = 1;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "en");
                break;
            case 2:
                language = 2;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "vi");
                break;
            case 3:
                language = 3;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "de");
                break;
            case 4:
                language = 4;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "pt");
                break;
            case 5:
                language = 5;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "th");
                break;
            case 6:
                language = 6;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "in");
                break;
            case 7:
                language = 7;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "it");
                break;
            case 8:
                language = 8;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "ja");
                break;
            case 9:
                language = 9;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "fr");
                break;
            case 10:
                language = 10;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect", "ko");
                break;
            default:
                break;
        }
    }

    /**
     * Sets the JVM default locale and pushes a new Configuration carrying only that locale into
     * the context's resources. Any exception is swallowed, so a null argument throws
     * NullPointerException on the equals call and nothing is changed.
     */
    public void applyLocale(String language) {
        try {
            // An empty code keeps the current default language rather than building a Locale from
            // "".
            if (language.equals("")) {
                language = Locale.getDefault().getLanguage();
            }

            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration c = new Configuration();
            c.locale = locale;
            context.getResources().updateConfiguration(c, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
        }
    }

}
