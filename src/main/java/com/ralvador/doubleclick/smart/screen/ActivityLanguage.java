/*
 * Lists the language names from the array_language resource in a styled list. Tapping one saves
 * its text, its position and a flag marking that a choice was made in Preferences, then closes the
 * screen without returning a result.
 */
package com.ralvador.doubleclick.smart.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class ActivityLanguage extends Activity { ListView languageList;
    int selectedIndex = 0;
    Preferences prefs;

    Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);

        prefs = new Preferences(this);
        context = ActivityLanguage.this;

        languageList = findViewById(R.id.lv_language);

        final String[] language = getResources().getStringArray(R.array.array_language);

        // getView is overridden so that every row, whether new or recycled, is restyled after the
        // base adapter binds its string to text1. It gets the dark color, a size of 17
        // (setTextSize(float) reads this as sp) and a sans-serif-medium italic typeface.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, language) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.dark));
                ((TextView) view.findViewById(android.R.id.text1)).setTextSize(17);
                ((TextView) view.findViewById(android.R.id.text1)).setTypeface(Typeface.create("sans-serif-medium", Typeface.ITALIC));
                return view;
            }
        };

        languageList.setAdapter(adapter);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The item at this position is the string from the same array, so languageDetail
                // and languagePosition always describe the same entry. The iSelectLang flag is
                // written with them on each tap.
                String languageDetail = languageList.getItemAtPosition(position).toString();
                prefs.putString("languageDetail", languageDetail);
                prefs.putInt("languagePosition", position);
                prefs.putBoolean("iSelectLang", true);
                finish();

            }
        });



    }
}
