/*
 * Maps each alarm action to the action its listeners use by a linear search of ACTIONS; an action
 * not in the table is dropped.
 */
package com.cmcc.speedtest.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the timers that TimeUtil sends to this class and passes each on under the action its
 * listener registered for.
 */
public class TimeOutReceiver extends BroadcastReceiver {

	/**
	 * Each pair lists the alarm action first and the forwarded action second; for example, an
	 * intent with alarm_ping_task_time_out goes out as action_ping_time_out. A new timer needs a
	 * pair here.
	 */
	private static final String[][] ACTIONS = {
			{ "alarm_load_url_time_out", "action_url_time_out" },
			{ "alarm_load_url_finish_time_out", "action_url_finish_time_out" },
			{ "alarm_ping_task_time_out", "action_ping_time_out" },
			{ "alarm_video_test_time_out", "action_video_test_time_out" },
			{ "repeat_video_play_time", "action_video_play_time" },
			{ "repeat_wlan_test_time", "action_wlan_test_time" } };

	@Override
	public void onReceive(Context context, Intent intent) {
		for (String[] pair : ACTIONS) {
			if (pair[0].equals(intent.getAction())) {
				context.sendBroadcast(new Intent(pair[1]));
				return;
			}
		}
	}
}
