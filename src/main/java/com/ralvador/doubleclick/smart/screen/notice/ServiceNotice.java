/*
 * Posts an ongoing custom notification whose switch shows ON or OFF, depending on whether
 * SuperService is among the running services at the moment of the call. Tapping the switch
 * broadcasts to ReceiverNotice with the Start extra, and tapping the rest of the layout opens
 * MainActivity. showNotice stores the builder and the manager, and hideNotice later uses that
 * manager.
 */
package com.ralvador.doubleclick.smart.screen.notice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvador.doubleclick.smart.screen.MainActivity;
import com.ralvador.doubleclick.smart.screen.R;
import com.ralvador.doubleclick.smart.screen.Receiver.ReceiverNotice;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;

public class ServiceNotice {
    private Context context;
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    /**
     * A fixed id, so each showNotice call replaces the previous notice instead of adding another.
     */
    public static int NOTIFICATION_ID = 774;
    private boolean serviceRunning;


    public ServiceNotice(Context context) {
        this.context = context;
    }

    /**
     * Compares the fully qualified class name against every running service the system reports,
     * returning on the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public void showNotice()
    {
        // The status is sampled once here; the shown text changes only when showNotice is called
        // again.
        serviceRunning =isServiceRunning(SuperService.class,context);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openAppIntent = PendingIntent.getActivity(context,0,notificationIntent,0);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notice);
        Intent i = new Intent(context, ReceiverNotice.class);
        i.putExtra("Start",true);
        // FLAG_UPDATE_CURRENT keeps one broadcast intent for this receiver and request code, and
        // refreshes its extras on each call.
        PendingIntent pSwitchIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.switch_notice,pSwitchIntent);
        contentView.setOnClickPendingIntent(R.id.layout_Notice,openAppIntent);

        if(serviceRunning) {
            contentView.setTextViewText(R.id.switch_notice,"ON");
            contentView.setTextColor(R.id.switch_notice,context.getResources().getColor(R.color.colorPrimary));
        }else {
            contentView.setTextViewText(R.id.switch_notice,"OFF");
            contentView.setTextColor(R.id.switch_notice,Color.RED);
        }

        builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notice).setOngoing(true).setAutoCancel(true).setContent(contentView);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID,builder.build());
    }

    /**
     * Does nothing before showNotice has run. cancelAll removes every notification this app
     * posted, not only NOTIFICATION_ID.
     */
    public void hideNotice(){

        if(notificationManager!=null)
        {
            notificationManager.cancelAll();
        }
    }
}
