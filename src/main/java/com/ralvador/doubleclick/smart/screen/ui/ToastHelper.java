/*
 * Shows a message in a toast built from the custom layout_toast_customs view and centred on the
 * screen, either short or long. Both methods inflate a fresh view, put the text into tv_toast and
 * show the toast; they differ only in duration.
 */
package com.ralvador.doubleclick.smart.screen.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.doubleclick.smart.screen.R;

public class ToastHelper {
    private Context context;
    private LayoutInflater inflater;

    public ToastHelper(Context context,LayoutInflater inflater)
    {
        this.context = context;
        this.inflater = inflater;
    }
    public void showShort(String text)
    {
        try {
            // The view is inflated with no parent, so each toast gets its own view. Any exception
            // here or while showing is swallowed, and the call then shows nothing.
            View layout = inflater.inflate(R.layout.layout_toast_customs, null);

            TextView textView = layout.findViewById(R.id.tv_toast);
            textView.setText(text);

            Toast toast= new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }catch (Exception e )
        {

        }
    }
    public void showLong(String text)
    {
        try {
            View layout = inflater.inflate(R.layout.layout_toast_customs, null);

            TextView textView = layout.findViewById(R.id.tv_toast);
            textView.setText(text);

            Toast toast= new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }catch (Exception e )
        {

        }
    }
}
