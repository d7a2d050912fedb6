/*
 * Keeps a static list of the app's activities, each with a stopped flag, and shuts the whole app
 * down once every one of them is stopped. Activities register through addActivity and toggle their
 * flag with stop and resume; finishAll checks the flags and calls exit.
 */
package com.cmcc.speedtest;

import android.app.Activity;

import com.cmcc.speedtest.util.MyCommonUtil;

import java.util.ArrayList;

public class ActivityManager 
{
    private static ArrayList<ActivityState> activityArray = new ArrayList<ActivityState>();
    
    /**
     * Matches entries with equals, so an activity already in the list is not added a second time;
     * new entries start as not stopped.
     */
    public static void addActivity(Activity activity) 
    {
        boolean is_in = false;
        
        for (ActivityState activityState : activityArray)
        {
            if(activityState.activity.equals(activity))
            {
                is_in = true;
            } 
        }
        
        if(!is_in)
        {
            activityArray.add(new ActivityState(activity, false));  
        }
    }
    
    public static void exit() 
    {
        for (ActivityState activityState : activityArray) {
            activityState.activity.finish();
        }
        // Runs only after every activity has been finished: the first registered activity is
        // handed to the utility, and then the process is killed.
        MyCommonUtil.exit(activityArray.get(0).activity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public static void finishAll()
    {
        boolean is_finish = true;
        
        // A single entry still running keeps the app alive, because exit is called only when no
        // flag is false.
        for (ActivityState activityState : activityArray)
        {
            if (!activityState.isStop) 
            {
                is_finish = false;
            }
        }
        
        if(is_finish)
        {
            exit();
        }
    }
    
    public static void stop(Activity activity)
    {
        for (ActivityState activityState : activityArray)
        {
            if (activityState.activity.equals(activity)) 
            {
                activityState.isStop = true;
            }
        }
    }
    
    public static void resume(Activity activity)
    {
        for (ActivityState activityState : activityArray)
        {
            if (activityState.activity.equals(activity)) 
            {
                activityState.isStop = false;
            }
        }
    }
}
