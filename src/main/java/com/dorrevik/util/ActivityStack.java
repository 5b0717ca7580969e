/*
 * Keeps every registered Activity grouped by its runtime class name, so that all of them, or all
 * of one class, can be finished together. register and unregister must be paired by the caller.
 * current is a separate pointer, set by setCurrent and cleared when that same activity
 * unregisters. All state is static and shared by every caller in the process.
 */
package com.dorrevik.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按类名管理的Activity集合，用于统一关闭Activity
 */
public final class ActivityStack {
    /**
     * Activities的管理。<br>
     * <p>
     * key:类名, value:activity集合
     */
    public static final Map<String, List<Activity>> activitiesByName = new HashMap<String, List<Activity>>();

    /**
     * 记录当前的Activity
     */
    private static Activity current = null;
    
    /**
     * 注册一个Acitivity
     * @param activity Activity对象
     */
    public static void register(final Activity activity) {
        // Keyed by the full runtime class name, so instances of one class share a list and a
        // subclass gets its own list.
        final String className = activity.getClass().getName();
        List<Activity> activities = activitiesByName.get(className);
        if (activities == null) {
            activities = new ArrayList<Activity>();
            activitiesByName.put(className, activities);
        }
        // There is no duplicate check: registering one instance twice adds it twice, and a single
        // unregister removes only one of those entries.
        activities.add(activity);
    }

    /**
     * 反注册一个Activity
     * @param activity Activity对象
     */
    public static void unregister(final Activity activity) {
        final String className = activity.getClass().getName();
        final List<Activity> activities = activitiesByName.get(className);
        // Unregistering an activity that was never registered does nothing. A list that becomes
        // empty stays in the map.
        if (activities != null) {
            activities.remove(activity);
        }
        // Clears the pointer only when it is this exact instance; unregistering any other activity
        // leaves current untouched.
        if (activity == current) {
            current = null;
        }
    }

    /**
     * 设置当前Activity
     * @param activity Activity对象
     */
    public static void setCurrent(final Activity activity) {
        ActivityStack.current = activity;
    }

    /**
     * 返回当前Acitivity
     * @return 当前Activiy
     */
    private static Activity getCurrent() {
        return current;
    }
    
    /**
     * 关闭所有Activity
     */
    public static final void finishAll() {
        // Each list is cleared only after its loop ends, rather than having entries removed while
        // it is being iterated.
        for (final String className : activitiesByName.keySet()) {
            final List<Activity> activities = activitiesByName
                    .get(className);
            if (activities != null && !activities.isEmpty()) {

                for (final Activity activity : activities) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                activities.clear();
            }
        }
        // The map itself is emptied too, so later registrations start with fresh lists. current is
        // not reset here.
        activitiesByName.clear();
    }

    /**
     * 根据名字关闭
     * @param name 名字
     */
    private static void finishByName(final String name) {
        // Unlike finishAll, this leaves the emptied list in the map under its name.
        final List<Activity> activities = activitiesByName.get(name);
        if (activities != null && !activities.isEmpty()) {
            for (final Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
            activities.clear();
        }
    }

    /**
     * 判断集合里面是否存在相应类型的Activity
     * @param name 类名
     * @return 是否存在
     */
    private static boolean hasActivity(final String name) {
        final List<Activity> activities = activitiesByName.get(name);
        // A name whose list was emptied by finishByName or unregister counts as absent.
        if (activities != null && !activities.isEmpty()) {
            return true;
        }
        return false;
    }
}
