// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.media.NotificationOptions,
// which is not served; there is no notification, so it keeps nothing. Like the SDK, it refuses a
// compact-view index outside the action list.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {

    public static class Builder {

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) {
                    throw new IllegalArgumentException("compat action index " + index + " is out of range");
                }
            }
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
