/*
 * Stand-in for the support library's notification compat class (outside code): only the builder
 * chain SGPushService calls, handed on to the framework's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class i {

    /** a(int) icon, a(CharSequence) title, a(PendingIntent) tap, a() auto cancel; c ticker, b content text; b() builds. */
    public static final class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d a() {
            builder.setAutoCancel(true);
            return this;
        }

        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
