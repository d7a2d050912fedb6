/*
 * Wraps one named preferences file. Readers return the stored value or the given default, and the
 * two save methods write one key through a fresh editor and commit it synchronously, returning
 * whether the write reached storage. Every call goes through NetTestApp.getApp(), so none may run
 * before the application's onCreate has set it.
 */
package com.cmcc.speedtest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the app. The file is opened through the application on each
 * use, because callers create this in field initialisers, before their Context is usable.
 */
public class AppPreferences {
	private final String name;

	private AppPreferences(String name) {
		this.name = name;
	}

	public static AppPreferences getPreferences(Context context, String name) {
		return new AppPreferences(name);
	}

	private SharedPreferences getShared() {
		return NetTestApp.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Each call makes a new editor, so changes made through one getEditor() result must be
	 * committed or applied on that same editor.
	 */
	public SharedPreferences.Editor getEditor() {
		return getShared().edit();
	}

	public boolean getBooleanPreferences(String key, boolean defValue) {
		return getShared().getBoolean(key, defValue);
	}

	public String getStringPreferences(String key, String defValue) {
		return getShared().getString(key, defValue);
	}

	public int getIntPreferences(String key, int defValue) {
		return getShared().getInt(key, defValue);
	}

	public boolean saveBooleanPreferences(String key, boolean value) {
		return getEditor().putBoolean(key, value).commit();
	}

	public boolean saveStringPreferences(String key, String value) {
		return getEditor().putString(key, value).commit();
	}
}
