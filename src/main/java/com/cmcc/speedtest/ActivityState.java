/*
 * Pairs an activity with whether it is currently stopped, as tracked by ActivityManager.
 */
package com.cmcc.speedtest;

import android.app.Activity;

class ActivityState
{
    Activity activity;
    boolean isStop;

    public ActivityState(Activity activity, boolean isStop) 
    {
        this.activity = activity;
        this.isStop = isStop;
    }
}
