package com.io.sylincom.bgsp.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open activities, so that log-out and exit can close them all.
 */
public class MatidalUIManager {

    private static MatidalUIManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized MatidalUIManager getInstance() {
        if (instance == null) {
            instance = new MatidalUIManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Removes the activities of class cls. Called from a dying activity's onDestroy it removes the
     * finishing/destroyed ones only, so a newer live instance of the same class stays; otherwise it
     * finishes and removes every instance of cls.
     */
    public void popActivity(Class<?> cls) {
        List<Activity> same = new ArrayList<>();
        List<Activity> dead = new ArrayList<>();
        for (Activity a : activities) {
            if (a.getClass() == cls) {
                same.add(a);
                if (a.isFinishing() || a.isDestroyed()) dead.add(a);
            }
        }
        List<Activity> pop = dead.isEmpty() ? same : dead;
        activities.removeAll(pop);
        finish(pop);
    }

    public void popAllActivity() {
        List<Activity> all = new ArrayList<>(activities);
        activities.clear();
        finish(all);
    }

    private static void finish(List<Activity> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity a = list.get(i);
            if (!a.isFinishing()) a.finish();
        }
    }
}
