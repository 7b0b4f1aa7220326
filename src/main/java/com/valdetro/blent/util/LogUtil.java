/*
 * Logs a message at verbose level, framed by asterisks, with a blank line printed to standard
 * output before and after it.
 */
package com.valdetro.blent.util;

import android.util.Log;

public class LogUtil {
    public static void LogToConsole(String tag, String s) {

        System.out.println(" ");
        Log.v(tag, "*******       " + s + "       *******");
        System.out.println(" ");

    }

}
