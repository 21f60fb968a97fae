/*
 * Keeps one list of activities for the whole process, with the newest at index 0. It also counts
 * start and stop calls to tell when the app has gone to the background. When the stop count
 * catches up with the start count and the server is connected, it starts MyService from the top
 * activity. The next onStart stops that service again. exit clears the application's server
 * notifications, listeners and requests, then finishes every tracked activity.
 */
package com.dravonia.jkx.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.MyService;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private static AppManager instance;

    private int startCount = 0;
    private int stopCount = 0;

    private List<Activity> activitys;

    private AppManager(){
        activitys = new ArrayList<>();
    };

    public static AppManager getInstance(){
        if (instance == null){
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity){
        if (!activitys.contains(activity)){
            // Inserting at index 0 makes getTopActivity return the most recently added activity.
            // An activity already in the list is not added twice.
            activitys.add(0, activity);
        }
    }

    public void removeActivity(Activity activity){
        if (activitys.contains(activity)){
            activitys.remove(activity);
        }
    }

    public void onStart(){
        startCount++;

        // Needs at least one added activity, because getTopActivity returns null when the list is
        // empty.
        Activity activity = getTopActivity();
        Intent intent = new Intent(activity, MyService.class);
        activity.stopService(intent);
    }

    public void onStop(){
        stopCount++;

        // Uses equality, not a comparison: two starts and one stop means foreground, and the
        // second stop makes 2 == 2, which means background. The counters are never reset, so they
        // grow together.
        if (stopCount == startCount){
            //在后台
            if (JkxApplication.getInstance().getJkxServer() != null
                    && JkxApplication.getInstance().getJkxServer().isConnected()) {
                Activity activity = getTopActivity();
                Intent intent = new Intent(activity, MyService.class);
                String name = activity.getLocalClassName();
                // Passes the top activity's class name to the service.
                intent.putExtra("activity_name", name);

                // From API 26 on, a service started while the app is in the background has to be
                // started as a foreground service.
                if (Build.VERSION.SDK_INT >= 26) {
                    activity.startForegroundService(intent);
                }else {
                    activity.startService(intent);
                }
            }
        }
    }

    public void exit(){
        JkxApplication.getInstance().removeAllServerNotification();
        JkxApplication.getInstance().removeOtherServerListener();

        JkxApplication.getInstance().removeAllRequest();

        // Activities are finished but stay in the list until removeActivity is called for each.
        for (int i = 0; i < activitys.size(); i++){
            activitys.get(i).finish();
        }
    }

    public List<Activity> getActivitys() {
        return activitys;
    }

    public Activity getTopActivity(){
        if (activitys.size() > 0)
            return activitys.get(0);

        return null;
    }
}
