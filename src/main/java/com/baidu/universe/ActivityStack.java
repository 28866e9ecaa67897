/*
 * Tracks every live activity through lifecycle callbacks and uses that record to finish or
 * redirect them. Each callback stores the activity in an insertion-ordered map with a state number
 * (1 created, 2 resumed, 3 paused, 4 stopped) and removes it on destroy, all under the singleton's
 * monitor. The navigation methods copy the map, then finish entries or make any MainActivity in it
 * select a tab, and fall back to RouteUtils.openTab when no MainActivity is found. A weak
 * reference to the last resumed activity backs getCurrentActivity.
 */
package com.baidu.universe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.universe.route.RouteUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Activity 栈
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile ActivityStack instance;
    private Handler handler;
    /**
     * Insertion-ordered, and putting an existing key again keeps its place, so iteration runs from
     * the oldest created activity to the newest.
     */
    private LinkedHashMap<Activity, Integer> activities = new LinkedHashMap<>();
    private long startTime;
    /**
     * Weak so the tracked activity can still be garbage collected; onActivityStopped clears it.
     */
    private WeakReference<Activity> currentActivity;

    private ActivityStack() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 结束所有的其他页面，打开一个新的tab
     *
     * @param tab
     */
    public void finishOthersAndNavigate(String tab) {
        synchronized (instance) {
            //关闭其他的Activity
            boolean newStartMain = true;
            if (!activities.isEmpty()) {
                // Iterates a copy so that map changes from lifecycle callbacks on this thread,
                // which re-enter the same lock, cannot break the loop.
                LinkedHashMap<Activity, Integer> current = new LinkedHashMap<Activity, Integer>(
                        activities);
                for (Map.Entry<Activity, Integer> entry : current.entrySet()) {
                    Activity activity = entry.getKey();
                    // A MainActivity is kept and switched to the tab instead of being finished; if
                    // the map holds two of them, both receive selectTab.
                    if (activity instanceof MainActivity) {
                        MainActivity main = (MainActivity) activity;
                        main.selectTab(tab);
                        newStartMain = false;
                        continue;
                    }
                    activity.finish();
                }
                current.clear();
            }
            // Reached only when no MainActivity was tracked, so a new one is started on the
            // requested tab.
            if (newStartMain) {
                RouteUtils.openTab(UniverseApp.getContext(), tab);
            }
        }
    }

    /**
     * 返回当前Activity
     */
    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    /**
     * Works like finishOthersAndNavigate but finishes nothing, so activities above MainActivity
     * stay open.
     */
    public void navigateInMain(String tab) {
        synchronized (instance) {
            boolean newStartMain = true;
            if (!activities.isEmpty()) {
                LinkedHashMap<Activity, Integer> current = new LinkedHashMap<Activity, Integer>(
                        activities);
                for (Map.Entry<Activity, Integer> entry : current.entrySet()) {
                    Activity activity = entry.getKey();
                    if (activity instanceof MainActivity) {
                        MainActivity main = (MainActivity) activity;
                        main.selectTab(tab);
                        newStartMain = false;
                    }
                }
                current.clear();
            }
            if (newStartMain) {
                RouteUtils.openTab(UniverseApp.getContext(), tab);
            }
        }
    }

    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        synchronized (instance) {
            if (!activities.isEmpty()) {
                LinkedHashMap<Activity, Integer> current = new LinkedHashMap<Activity, Integer>(
                        activities);
                for (Map.Entry<Activity, Integer> entry : current.entrySet()) {
                    // Finishes in creation order; the entries leave the map later, when
                    // onActivityDestroyed runs for each one.
                    entry.getKey().finish();
                }
                current.clear();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        synchronized (instance) {
            if (activities.isEmpty()) {
                // set start time for the first activity
                startTime = System.currentTimeMillis();
            }
            // 如果打开的是Main  则关闭其他的所有Activity
            try {
                // Creating a MainActivity finishes every older tracked activity and empties the
                // map, so the new main becomes the only entry; any exception here is swallowed and
                // the new activity is still recorded.
                if (activity instanceof MainActivity) {
                    if (activities.size() > 0) {
                        LinkedHashMap<Activity, Integer> temp = new LinkedHashMap<Activity, Integer>();
                        temp.putAll(activities);
                        for (Activity curr : temp.keySet()) {
                            curr.finish();
                        }
                        temp.clear();
                        activities.clear();
                    }

                }
            } catch (Throwable e) {
            }
            activities.put(activity, 1);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (instance) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (instance) {
            activities.put(activity, 3);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
        synchronized (instance) {
            activities.put(activity, 2);

        }
        // Sets startTime only while it is still zero, so the first value, whether from
        // onActivityCreated or from here, is kept.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Activity curr = currentActivity != null ? currentActivity.get() : null;
        // Clears the current activity only if the stopped one is still current: when A starts B, B
        // resumes before A stops, so A is not B and B stays current.
        if(activity.equals(curr)) {
            currentActivity = null;
        }
        synchronized (instance) {
            activities.put(activity, 4);
        }
    }



}
