/*
 * Static logger whose level methods do nothing until enableLog(true) is called. Each enabled call
 * writes the preText-prefixed message to the Android log, to a logging method looked up by
 * reflection, and, when a Handler is set, posts it as a Message whose Bundle holds the tag and
 * text. Reflection failures are swallowed, so logging continues when that class is absent.
 */
package com.ixvoza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class AdLog {

    private static final String emptyTag = "";

    private static boolean enabled = false;
    private static String preText = "";

    private static Handler handler = null;

    private static void sendToHandler(String tag, String text) {
        // Messages are dropped unless setHandler has supplied a non-null Handler.
        if(handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(AdJSInterface.decode(""), tag);
            // Callers already pass preText plus their text, and preText is prepended here as well.
            bundle.putString(AdJSInterface.decode(""), preText + text);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public static void d(String tag, String text) {
        if (enabled) {
            Log.d(tag, preText + text);
            logReflectively(tag, preText + text);
            sendToHandler(tag, preText + text);
        }
    }

    public static void e(String tag, String text) {
        if (enabled) {
            Log.e(tag, preText + text);
            logReflectively(tag, preText + text);
            sendToHandler(tag, preText + text);
        }
    }

    public static void enableLog(boolean enable) {
        // Logs the new setting even when logging is being turned off.
        Log.i("", AdJSInterface.decode("") + enable);
        logReflectively("", AdJSInterface.decode("") + enable);
        enabled = enable;
    }

    public static void i(String tag, String text) {
        if (enabled) {
            Log.i(tag, preText + text);
            logReflectively(tag, preText + text);
            sendToHandler(tag, preText + text);
        }
    }

    private static void logReflectively(String tag, String text){
        try{
            // The static method is invoked with a null target and its tag and text; any failure is
            // ignored.
            Class.forName("").getMethod(AdJSInterface.decode(""), String.class, String.class).invoke(null, tag, text);
        } catch(Exception e){
        }
    }

    public static void printStackTrace(String tag, Exception ex) {
        if (enabled) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            String exception = writer.toString();
            // Stack traces go out at debug level and, unlike the level methods, without preText.
            Log.d(tag, exception);
            logReflectively(tag, exception);
            sendToHandler(tag, exception);
        }
    }

    public static String readLog() {
        String rt = "";
        try{
            // Returns an empty string when the reflective read fails.
            rt = (String)Class.forName("").getMethod(AdJSInterface.decode("")).invoke(null);
        }catch(Exception e){}
        return rt;
    }

    public static void setHandler(Handler handlerP) {
        handler = handlerP;
    }

    public static void setPreText(String text) {
        preText = text;
    }

    public static void timeTracK(String tag) {
        if (enabled) {
            Date dateNow = new Date();
            // Formats the current time to stamp the tag being tracked.
            CharSequence csq = DateFormat.format(AdJSInterface.decode(""), dateNow.getTime());
            Log.v(AdJSInterface.decode(""), AdJSInterface.decode("") + tag + AdJSInterface.decode("") + csq);
            logReflectively(AdJSInterface.decode(""), AdJSInterface.decode("") + tag + AdJSInterface.decode("") + csq);
            sendToHandler(AdJSInterface.decode(""), AdJSInterface.decode("") + tag + AdJSInterface.decode("") + csq);
        }
    }

    public static void v(String tag, String text) {
        if (enabled) {
            Log.v(tag, preText + text);
            logReflectively(tag, preText + text);
            sendToHandler(tag, preText + text);
        }
    }

    public static void w(String tag, String text) {
        if (enabled) {
            Log.w(tag, preText + text);
            logReflectively(tag, preText + text);
            sendToHandler(tag, preText + text);
        }
    }

}
