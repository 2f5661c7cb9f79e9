/*
 * Static helpers over the private "config" SharedPreferences file, opened afresh on each call.
 * Missing keys read as null, 0 or false, so getInt cannot tell a stored 0 from an absent key.
 */
package test.linksprite.com.googlemap;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    public static String getString(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);

        return sp.getString(key, null);

    }

    public static int getInt(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);

        return sp.getInt(key, 0);

    }

    public static boolean getBoolean(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);

        return sp.getBoolean(key, false);

    }

    /**
     * Stores only String, Boolean and Integer values; any other type, including null, is skipped,
     * but commit still runs. commit writes synchronously on the calling thread.
     */
    public static void setData(Context context, String key, Object value) {

        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        editor.commit();

    }

}
