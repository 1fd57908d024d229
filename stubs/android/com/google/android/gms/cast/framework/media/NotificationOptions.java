// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.media.NotificationOptions,
// which is not served; holds the notification actions, the compact-view indices and the target
// activity. Like the SDK, it refuses a compact-view index outside the action list.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    private final List<String> actions;
    private final int[] compatActionIndices;
    private final String targetActivityClassName;

    private NotificationOptions(List<String> actions, int[] compatActionIndices, String targetActivityClassName) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
        this.targetActivityClassName = targetActivityClassName;
    }

    public static class Builder {
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[0];
        private String targetActivityClassName;

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) {
                    throw new IllegalArgumentException("compat action index " + index + " is out of range");
                }
            }
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices, targetActivityClassName);
        }
    }
}
