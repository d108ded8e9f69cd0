// Stand-in for com.google.android.gms.gcm.OneoffTask (GCM network manager, which no registry serves):
// a task run once. Its builder takes the settings the app sets; this stand-in keeps the service and
// tag and runs the task at once, without waiting for the window or the network (see GcmNetworkManager).
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag);
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Not kept: the task is started at once. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            return this;
        }

        /** Not kept: the task does not wait for a network. */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /** Not kept: each schedule starts the service once more. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public OneoffTask build() {
            // Builds with no checks. The library's build throws when the service, tag or execution
            // window is unset, but here they may stay null.
            return new OneoffTask(this);
        }
    }
}
