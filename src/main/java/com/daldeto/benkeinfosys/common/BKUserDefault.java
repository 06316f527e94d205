/*
 * Keeps string settings in the app's default SharedPreferences: callers take a key from the
 * getters, which only return fixed constants, and pass it to the string setter or getter.
 * onDestroy works on a separate preferences file named BKBookList and empties it.
 */
package com.daldeto.benkeinfosys.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BKUserDefault {
	// 是否记录密码的KEY
	private static final String TAG_IS_REMEMBERED_STRING = "BKIsRemembered";

	// 是否登录的KEY
	private static final String TAG_IS_LOGINED_STRING = "BKIsLogined";

	// 用户名KEY
	private static final String TAG_USERNAME_STRING = "BKUserName";

	// 密码KEY
	private static final String TAG_PASSWORD_STRING = "BKPassword";

	// 用户ID KEY
	private static final String TAG_USER_ID_STRING = "BKUserId";

	// 公司名KEY
	private static final String TAG_COMPANY_NAME_STRING = "BKCompanyName";

	/**
	 * 保存数据到本地SharedPreferences
	 * 
	 * @param context
	 */
	public static void setStringSharedPreference(Context context, String key,
			String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}

	/**
	 * 从本地SharedPreferences获取数据
	 * 
	 * @param context
	 */
	public static String getStringSharedPreference(Context context, String key) {
		// A missing key reads as "", so an absent value and a stored empty string look the same.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				key, "");
	}

	/**
	 * 获取是否记录密码的KEY
	 */
	public static String getIsRememberedKey() {
		return TAG_IS_REMEMBERED_STRING;
	}

	/**
	 * 获取是否登录的KEY
	 */
	public static String getIsLoginedKey() {
		return TAG_IS_LOGINED_STRING;
	}

	/**
	 * 获取用户名的KEY
	 */
	public static String getUserNameKey() {
		return TAG_USERNAME_STRING;
	}

	/**
	 * 获取密码的KEY
	 */
	public static String getPasswordKey() {
		return TAG_PASSWORD_STRING;
	}

	/**
	 * 获取用户ID的KEY
	 */
	public static String getUserIdKey() {
		return TAG_USER_ID_STRING;
	}

	/**
	 * 获取公司名的KEY
	 */
	public static String getCompanyNameKey() {
		return TAG_COMPANY_NAME_STRING;
	}

	/**
	 * This class is not an Activity, so this runs only when called, and it leaves the default
	 * preferences untouched.
	 */
	public void onDestroy(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("BKBookList",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.clear();
		et.commit();

	}

}
