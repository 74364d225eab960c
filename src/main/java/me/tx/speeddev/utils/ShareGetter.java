package me.tx.speeddev.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one SharedPreferences file; safe from any thread.
 */
public class ShareGetter {
    private SharedPreferences sharedPreferences;

    public ShareGetter(Context context) {
        sharedPreferences = context.getSharedPreferences("speeddev", Context.MODE_PRIVATE);
    }

    public String Read(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void Write(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
