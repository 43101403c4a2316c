/*
 * Reads JSON from a file or stream and turns it into objects with Gson. readFile joins a file's
 * lines into one string, which both file-based parsers hand to Gson. The list parser describes
 * List<clazz> with a hand-built ParameterizedType so that Gson learns the element type at run
 * time. Read and parse failures are logged and become an empty string or null, except in the list
 * parser, where Gson's own exceptions propagate to the caller.
 */
package com.xiaomi.migameservice.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class JsonHelper {

    private static final String TAG = "JsonHelper";

    /**
     * Describes List<clazz> to Gson: raw type List, exactly one type argument, no owner type.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    /**
     * Lines are appended without their line breaks, so a file holding {"a": and 1} on two lines
     * yields {"a":1}. The context argument is not used. If opening or reading fails, whatever was
     * read before the failure is returned, possibly an empty string.
     */
    public static String readFile(Context mcontext, File file) {

        StringBuilder result = new StringBuilder();
        try {

            InputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");

            BufferedReader br = new BufferedReader(isr);
            String s = null;
            while ((s = br.readLine()) != null) {
                result.append(s);
            }
            br.close();
        } catch (Exception e) {
            Log.e(TAG, "JsonHelper#readFile failed:");
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * clazz is a raw Class, so nothing ties it to T; the caller's T must match clazz or later
     * element casts fail.
     */
    public static <T> List<T> parseGSONtoObjects(Context context, File file, Class clazz) {
        ParameterizedType type = new ParameterizedTypeImpl(clazz);

        String JsonStr = readFile(context, file);
        Gson gson = new Gson();
        return gson.<List<T>>fromJson(JsonStr, type);
    }

    public static <T> T parseGSONtoObject(Context context, File file, Class<T> clazz) {
        T t = null;

        try {

            String JsonStr = readFile(context, file);
            Gson gson = new Gson();
            t = gson.<T>fromJson(JsonStr, clazz);

        } catch (Exception e) {
            Log.e(TAG, "#parseGSONtoObject failed for file: " + file.toString());
            e.printStackTrace();
        }
        return t;
    }

    /**
     * The reader is built without a charset, so the platform default is used, unlike readFile's
     * UTF-8.
     */
    public static <T> T parseGSONtoObject(Context context, InputStream in, Class<T> clazz) {
        T t = null;
        try {

            Gson gson = new Gson();
            Reader reader = new InputStreamReader(in);
            t = gson.fromJson(reader, clazz);
            reader.close();

        } catch (Exception e) {
            Log.e(TAG, "#parseGSONtoObject failed!");
            e.printStackTrace();
        }

        return t;
    }
}
