/*
 * Gives static access to the default shared preferences. init must run first, because every getter
 * and commit reads the static field it sets.
 */
package ui_method;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的默认配置（语言等）；使用前先 init
 */
public class PreferenceUtil {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void commitString(String key, String value) {
		// commit writes synchronously, so the value is stored once this call returns.
		preferences.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
