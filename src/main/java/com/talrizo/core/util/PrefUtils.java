package com.talrizo.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: every preference helper reads and writes it.
 */
public class PrefUtils {

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
