// Stand-in for com.google.android.gms.gcm.Task (GCM network manager, which no registry serves):
// a task to run, naming the GcmTaskService that runs it and its tag. Only the members the app uses.
package com.google.android.gms.gcm;

public abstract class Task {
    final Class<? extends GcmTaskService> service;
    final String tag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }
}
