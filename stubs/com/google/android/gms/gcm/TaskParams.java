// Stand-in for com.google.android.gms.gcm.TaskParams (GCM network manager, which no registry serves):
// the parameters handed to GcmTaskService.onRunTask, here only the task's tag.
package com.google.android.gms.gcm;

public class TaskParams {
    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
