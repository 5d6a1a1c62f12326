/*
 * Gathers app and device details and offers about, rating, store, sharing and feedback actions
 * from a given Context. buildFeedbackInfo fills the version fields and the feedback text from the
 * package manager and Build data. showAboutDialog and sendFeedback read those fields, so it should
 * run first; otherwise the about text shows "null" and the mail body is empty. Both dialogs reuse
 * one layout and relabel its two buttons. Store links try the market: scheme first and fall back
 * to the web address.
 */
package com.ralvador.doubleclick.smart.screen.info;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvador.doubleclick.smart.screen.R;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AppInfoHelper {

    /**
     * versionCode, versionName and versionLabel are filled only by buildFeedbackInfo.
     */
    int versionCode;
    public String versionName;
    public String versionLabel;
    Context context;

    //ValuSettings
    Preferences settings;

    final String packageName = "com.ralvador.doubleclick.smart.screen";

    final String supportEmail = "support@mail.example";
    final String feedbackSubject = "Feedback on Smart Screen";
    /**
     * Empty until buildFeedbackInfo composes it.
     */
    String feedbackBody = "";
    /**
     * Reset by buildFeedbackInfo from the stored pro flag.
     */
    String appTitle = "Smart Screen";

    public AppInfoHelper(Context context) {
        this.context = context;
        settings = new Preferences(this.context);
    }


    /**
     * Six digits: two-digit year, month and day, in the device's default time zone.
     */
    private String formatDate(long buildTimeMillis) {
        Date date = new Date(buildTimeMillis);
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        sdf.setCalendar(cal);
        cal.setTime(date);
        return sdf.format(date);
    }

    /**
     * Changes only the first character: "abc" becomes "Abc", text starting with an uppercase
     * letter is returned as is, and null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void openPlayStore() {
        try {
            // The market: scheme needs an installed store app; ActivityNotFoundException falls
            // back to the store's web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive prefix test: manufacturer "maker" with model "maker M1" gives "Maker M1",
        // while model "M1" gives "Maker M1" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String screenSize() {
        String res = "";
        try {
            //Screen size
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Width 1080 and height 1920 give "1080x1920"; on failure the exception message is
            // returned in place of a size.
            int width = mgr.getDefaultDisplay().getWidth();
            int height = mgr.getDefaultDisplay().getHeight();
            res = String.valueOf(width) + "x" + String.valueOf(height);
        } catch (Exception ex) {
            res = ex.getMessage();
        }

        return res;
    }


    /**
     * Starts only the first handler whose package name contains the fixed substring; if none
     * matches, nothing is launched.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", supportEmail, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackBody);

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        for (final ResolveInfo info : matches) {
            // FLAG_ACTIVITY_NEW_TASK lets the mail activity start from a Context that is not an
            // Activity.
            if (info.activityInfo.packageName.contains("com.google.android.gm")) {
                final ActivityInfo ai = info.activityInfo;
                final ComponentName componentName = new ComponentName(ai.applicationInfo.packageName, ai.name);

                emailIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setComponent(componentName);
                context.startActivity(emailIntent);
                break;
            }
        }

    }

    /**
     * On NameNotFoundException the trace is printed and the fields keep their previous values.
     */
    public void buildFeedbackInfo() {
        try {

            if (settings.getBoolean(AppConstants.proKey)) {
                appTitle = "Smart Screen PRO";
            } else {
                appTitle = "Smart Screen";
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            long built = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            versionLabel = "(" + versionCode + ")";
            // versionLabel ends up as the package's last update time in parentheses, formatted by
            // formatDate.
            versionLabel = "(" + formatDate(built) + ")";

            // Starts with line breaks and a dashed separator, then title, version, OS, device name
            // and screen size on separate lines.
            feedbackBody = "\n ------ \n" + appTitle + "\n Version " + versionName + " " + versionLabel + "\n " + androidVersion() + "\n Device Name: " + deviceName() + "\n Screen Size: " + screenSize();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces "Android OS: <API level> (<release name>)" from the Build fields.
     */
    public String androidVersion() {
        String versionOS = "";
        String version = Build.VERSION.RELEASE;
        String apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        versionOS = "Android OS: " + apiLevel + " (" + version + ")";
        return versionOS;
    }

    /**
     * Sends the store link as plain text through the system chooser; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity Context start it.
     */
    public void shareApp() {
        String playStoreLink = "https://play.google.com/store/apps/details?id=com.ralvador.doubleclick.smart.screen";

        Intent intent = new Intent(); // create a new intent object
        intent.setAction(Intent.ACTION_SEND); // set action
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain"); // set content type
        intent.putExtra(Intent.EXTRA_TEXT, playStoreLink); // add text to intent


        context.startActivity(Intent.createChooser(intent, "Share via"));

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        // Picks the first handler whose package name contains the fixed substring and sets its
        // component and flags on the intent object.
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.contains("com.facebook.katana")) {
                final ActivityInfo ai = info.activityInfo;
                final ComponentName componentName = new ComponentName(ai.applicationInfo.packageName, ai.name);

                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                break;
            }
        }


    }

    public void openDeveloperPage() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=ExampleDeveloper")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));

        }
    }

    /**
     * Both buttons dismiss the dialog after their action: the first opens the store page, the
     * second starts the feedback mail; tapping outside cancels.
     */
    public void showRatingDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Animations come from a style resource set through the window attributes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_iap);
        dialog.setCanceledOnTouchOutside(true);

        TextView good = dialog.findViewById(R.id.bt_upgradePro);
        TextView bad = dialog.findViewById(R.id.bt_canclePro);

        good.setText(context.getResources().getString(R.string.tv_good));
        bad.setText(context.getResources().getString(R.string.tv_bad));

        TextView title = dialog.findViewById(R.id.tv_dialog_title);
        TextView message = dialog.findViewById(R.id.tv_dialog_message);
        title.setText(context.getResources().getString(R.string.tv_rating));
        message.setText(context.getResources().getString(R.string.tv_ratingDetail));

        // if button is clicked, close the custom dialog
        good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
                dialog.dismiss();
            }
        });
        bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the rating layout with the second button hidden, so only the OK button remains.
     */
    public void showAboutDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_iap);
        dialog.setCanceledOnTouchOutside(true);

        TextView ok = dialog.findViewById(R.id.bt_upgradePro);
        TextView removeAds = dialog.findViewById(R.id.bt_canclePro);

        removeAds.setVisibility(View.GONE);
        ok.setText(context.getResources().getString(R.string.tv_ok));

        TextView title = dialog.findViewById(R.id.tv_dialog_title);
        TextView message = dialog.findViewById(R.id.tv_dialog_message);
        title.setText(context.getResources().getString(R.string.app_name));

        // Before buildFeedbackInfo runs, the null version fields are concatenated as "null".
        String messageToSet = context.getResources().getString(R.string.tv_aboutDetail) + versionName + " " + versionLabel + "\n " + androidVersion();
        message.setText(messageToSet);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * The mail body is whatever buildFeedbackInfo last composed, or "" if it has not run.
     */
    public void sendFeedback() {
        sendFeedbackEmail();
    }

}
