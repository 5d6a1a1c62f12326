/*
 * Shows the setup instructions from the dialog_detail_setup layout as a plain Activity and closes
 * itself when its OK button is tapped, returning to whatever screen lies under it.
 */
package com.ralvador.doubleclick.smart.screen.Dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralvador.doubleclick.smart.screen.R;

/**
 * Shown over the accessibility settings: tells how to turn on this app's service.
 */
public class DialogDetailSetup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detail_setup);
        findViewById(R.id.bt_detailOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
