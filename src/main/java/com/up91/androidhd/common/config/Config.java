/*
 * Fills public static settings from two raw resources. A JSON config is read first, through Gson.
 * An XML course file is read next, for the app id and course name. API_URL is derived in between.
 * init must run before any field is read, and isPacket and getId interpret APP_ID.
 */
package com.up91.androidhd.common.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.up91.androidhd.c1632.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description: 参数配置
 */
public class Config {
    public static String RAW_API;
    public static String API_URL;
    public static String CONSUMER_KEY;
    public static String CONSUMER_SECRET;
    public static String ORIGIN;
    public static String API_VERSION;
    public static String APP_ID;

    @SerializedName("APP_NAME")
    public static String COURSE_NAME;

    @SerializedName("UPDATE_URL")
    public static String UPDATE_URL;

    public static void init(Context context) {
        //Read raw config (JSON) into the static fields
        InputStream rawIs = context.getResources().openRawResource(R.raw.config);
        InputStreamReader isr = new InputStreamReader(rawIs);
        // Calling excludeFieldsWithModifiers with no arguments removes Gson's default exclusion of
        // static and transient fields. fromJson can then write straight into these static fields,
        // and the returned instance is not used.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        gson.fromJson(isr, Config.class);
        closeQuietly(isr);
        // Example: a RAW_API of "a" and an API_VERSION of "v1" give "a/v1". If a key is missing
        // from the JSON, the text "null" takes its place.
        API_URL = RAW_API + "/" + API_VERSION;

        //Read raw course (XML)
        InputStream courseIs = context.getResources().openRawResource(R.raw.course);
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(courseIs, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("app_id".equals(xpp.getName())) {
                            // nextText reads the element's text. Because the XML is read after the
                            // JSON, these values replace any that the JSON set.
                            Config.APP_ID = xpp.nextText();
                        } else if ("course_name".equals(xpp.getName())) {
                            Config.COURSE_NAME = xpp.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // A parse error is only printed. Fields that were already filled keep their values.
            e.printStackTrace();
        } finally {
            closeQuietly(courseIs);
        }

    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPacket() {
        // Example: an APP_ID of "p12" gives true here, and getId returns 12. getId drops the first
        // character, and parseInt throws if the rest is not an integer.
        return !TextUtils.isEmpty(APP_ID) && APP_ID.startsWith("p");
    }

    public static int getId() {
        return Integer.parseInt(APP_ID.substring(1));
    }

    public static final class Update {
        public static final String LATEST_VERSION_INFO = "http://203.0.113.10:8080/ty/android_version";
        public static final String LATEST_VERSION_APK = "https://download.example/Downloads/app.apk";
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
         */
        public static final int CHECK_INTERVAL = 24 * 60 * 60 * 1000;//24h
    }

}
