// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.media.CastMediaOptions,
// which is not served; it takes the notification options and expanded controller activity name,
// which nothing here reads.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    public static class Builder {

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
