package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's notification helper, known here by its shortened name. Its
 * builder d hands on to the framework's Notification.Builder.
 */
public class aa {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /**
         * The small icon.
         */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /**
         * Whether a tap on the notice removes it.
         */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Whether the notice stays until the app removes it.
         */
        public d b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /**
         * The custom content view.
         */
        public d a(RemoteViews content) {
            builder.setContent(content);
            return this;
        }

        /**
         * Builds the notification.
         */
        public Notification a() {
            return builder.build();
        }
    }
}
