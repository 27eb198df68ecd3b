/*
 * Keeps one shared list of activities, newest first, reached through getInstance. Callers push and
 * remove activities themselves, and finishAll finishes every listed activity and then empties the
 * list. All three methods synchronize on the same instance.
 */
package com.midario.framework.async;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack {

    public static ActivityStack getInstance() {
        return ActivityStackHolder.INSTANCE;
    }

    private LinkedList<Activity> activities = new LinkedList<Activity>();

    ActivityStack() {
    }

    /**
     * push an activity
     * 
     * @param activity
     */
    public synchronized void push(Activity activity) {
        activities.addFirst(activity);
    }


    /**
     * finish all activities
     */
    public synchronized void finishAll() {
        // Activities finish newest to oldest, because push adds at the front.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * remove an activity
     * 
     * @param activity
     */
    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
