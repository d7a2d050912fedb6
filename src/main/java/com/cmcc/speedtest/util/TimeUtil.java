/*
 * Date parsing and formatting helpers, plus a small scheduler that delivers broadcasts with one
 * shared java.util.Timer. The set methods wrap the target Intent in a OneTask or RepeatTask,
 * record it in the static tasks or repeatTasks list and schedule it on the timer, which is created
 * on first use. A task that fires sends its Intent as a broadcast PendingIntent.
 * cancalAlarmOfReceiver finds pending tasks in those lists by Intent filter equality, so it must
 * be given the same receiver class and action that were used when scheduling.
 */
package com.cmcc.speedtest.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	private static final boolean USE_TIMETASK = true;
	private static Timer timer;
	/**
	 * Shared by formatTime for its month-day output.
	 */
	private static SimpleDateFormat month_format = new SimpleDateFormat("MM月dd日 HH:mm");
	private static ArrayList<OneTask> tasks = new ArrayList<OneTask>();
	private static ArrayList<RepeatTask> repeatTasks = new ArrayList<RepeatTask>();

	public static String formatDateTime(final Context context, final int originalPatternStrId,
			final int targetPatternStrId, final String datetime) {
		// Both patterns come from string resources; the result is null when datetime does not
		// match the first one.
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(originalPatternStrId), Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			sdf = new SimpleDateFormat(context.getString(targetPatternStrId), Locale.getDefault());
			return sdf.format(date);
		}
		return null;
	}

	/**
	 * 将字符串转为日期
	 */
	public static Date string2Date(String time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			// Tries the full date-time pattern first and falls back to a date-only one, so
			// "yyyy-MM-dd" input gives midnight of that day; the result is null when neither
			// matches.
			date = df.parse(time);
		} catch (ParseException e) {
			try {
				date = df2.parse(time);
			} catch (ParseException e1) {
				e1.printStackTrace();
				date = null;
			}
		}
		return date;
	}

	/**
	 * 将 长整形的时间戳至转为显示的字符串
	 */
	public static String long2String(long time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		Date date = new Date(time);
		String str = df.format(date);
		return str;
	}

	/**
	 * 将 长整形的时间戳至转为显示的字符串
	 */
	public static String long2String2(long time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		String str = df.format(date);
		return str;
	}

	/**
	 * 将 字符串的时间戳至转为显示的字符串
	 */
	public static String string2String(String time) {
		DateFormat df = new SimpleDateFormat("MM-dd");
		// string2Date returns null on unparseable input and formatting null throws, so time must
		// match one of its two patterns.
		Date date = string2Date(time);
		String str = df.format(date);
		return str;
	}

	/**
	 * 计算两个时间差，返回的是的秒s
	 */
	public static String secondBetweenTime(String date1, String date2) {

		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		long between = 0;

		try {
			Date begin = dfs.parse(date1);
			Date end = dfs.parse(date2);

			// Integer division truncates, so a gap of 1,999 ms gives "1". The result is negative
			// when date2 is earlier, and "0" if either string fails to parse.
			between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

		} catch (Exception e) {
		}
		return String.valueOf(between);
	}

	/**
	 * 测速历史结束时间格式化
	 */
	public static String formatTime(String date1) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin = null;
		try {
			begin = dfs.parse(date1);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing failed, begin is null and format throws, so date1 must match the pattern.
		return month_format.format(begin);
	}

	/**
	 * 启动广播唤醒。
	 */
	public static void setRepeatAlarmOfReceiver(Context context, Class<?> content, String pendingintentAction,
			long repeatSpace) {
		Intent intent = new Intent(context, content);
		intent.setAction(pendingintentAction);
		// The first broadcast goes out immediately; RepeatTask schedules each later one
		// repeatSpace ms after the previous send.
		long firstime = System.currentTimeMillis();
		try {
			if (timer == null)
				timer = new Timer();
			RepeatTask task = new RepeatTask(context, intent, repeatSpace);
			repeatTasks.add(task);
			timer.schedule(task, new Date(firstime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 唤醒接收器。
	 */
	public static void setWakeAlarmOfReceiver(Context context, Class<?> targetReceiver,
			String pendingintentAction, long delaymillisec) {
		Intent intent = new Intent(context, targetReceiver);
		intent.setAction(pendingintentAction);
		long triggerAtMillis = System.currentTimeMillis() + delaymillisec;
		try {
			if (timer == null)
				timer = new Timer();
			OneTask task = new OneTask(context, intent);
			tasks.add(task);
			timer.schedule(task, new Date(triggerAtMillis));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消唤醒接收器。
	 */
	public static void cancalAlarmOfReceiver(Context context, Class<?> targetReceiver,
			String pendingintentAction) {
		Intent intent = new Intent(context, targetReceiver);
		intent.setAction(pendingintentAction);
		try {
			// Matches are collected and removed after the loop, because removing from tasks while
			// iterating over it would throw ConcurrentModificationException.
			ArrayList<OneTask> deltasks = new ArrayList<OneTask>();
			for (OneTask task : tasks) {
				if (task.intent.filterEquals(intent)) {
					task.cancel();
					deltasks.add(task);
				}
			}
			if (deltasks.size() > 0)
				tasks.removeAll(deltasks);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayList<RepeatTask> delRtasks = new ArrayList<RepeatTask>();
			for (RepeatTask rTask : repeatTasks) {
				if (rTask.intent.filterEquals(intent)) {
					rTask.cancel();
					delRtasks.add(rTask);
				}
			}
			if (delRtasks.size() > 0)
				repeatTasks.removeAll(delRtasks);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class OneTask extends TimerTask {

		public Intent intent;
		public Context context;

		public OneTask(Context context,Intent intent) {
			this.intent = intent;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
				sender.send();
				// A sent one-shot task removes itself from the list, so it is no longer a cancel
				// target; on CanceledException it stays listed.
				tasks.remove(this);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	static class RepeatTask extends TimerTask {

		public Intent intent;
		public Context context;
		public long delay;

		public RepeatTask(Context context,Intent intent, long delay) {
			this.intent = intent;
			this.context = context;
			this.delay = delay;
		}

		@Override
		public void run() {
			try {
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
				sender.send();
				repeatTasks.remove(this);
				// A TimerTask cannot be scheduled twice, so each run replaces itself with a fresh
				// RepeatTask. The new task is listed before it is scheduled, so
				// cancalAlarmOfReceiver can still find the chain. A CanceledException ends the
				// chain.
				RepeatTask newRtask = new RepeatTask(context, intent, delay);
				repeatTasks.add(newRtask);
				timer.schedule(newRtask, new Date(System.currentTimeMillis() + delay));
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

}
