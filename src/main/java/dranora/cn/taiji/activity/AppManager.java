/*
 * Keeps a static stack of the activities that register themselves, so that code can finish every
 * instance of one class, or all of them. The singleton holder is created lazily without
 * synchronization and shares the static stack.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    /**
     * Static, so entries outlive any one caller; registered activities stay referenced until they
     * are removed.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so removing from the stack inside the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Requires an exact class match, so subclasses are not finished.
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Cleared here so no entry remains even if the finished activities never unregister
        // themselves.
        activityStack.clear();
    }
}
