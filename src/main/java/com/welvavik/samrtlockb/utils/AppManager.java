package com.welvavik.samrtlockb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.welvavik.samrtlockb.MyApplication;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.db.UserDatabaseBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens and the logged-in user (kept in the database "smartlock.db", table
 * user, through UserDatabaseBuilder).
 */
public class AppManager {
    private static final String DB_NAME = "smartlock.db";
    private static final String TABLE_USER = "user";

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();
    private final UserDatabaseBuilder userDatabaseBuilder = new UserDatabaseBuilder();
    private User user;

    /**
     * 临时文件目录
     */
    public String DEFAULT_DATA_TEMP;

    private AppManager() {
        Context context = MyApplication.getContext();
        File dir = context == null ? null : context.getExternalCacheDir();
        if (dir == null && context != null) {
            dir = context.getCacheDir();
        }
        DEFAULT_DATA_TEMP = (dir == null ? System.getProperty("java.io.tmpdir") : dir.getAbsolutePath()) + "/temp/";
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The screen on top, or null when none is open.
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open screen of this class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
        activityStack.clear();
    }

    /**
     * Opens the screen, bringing an open one of this class to the front.
     */
    public void showActivity(Class<?> cls, Bundle bundle) {
        Context context = currentActivity();
        Intent intent = new Intent(context == null ? MyApplication.getContext() : context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context = MyApplication.getContext();
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public void AppExit(Context context) {
        finishAllActivity();
    }

    /**
     * The logged-in user, read from the database after a restart; null when nobody is logged in.
     */
    public synchronized User getUser() {
        if (user == null) {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                user = userDatabaseBuilder.build(cursor);
            }
            cursor.close();
            db.close();
        }
        return user;
    }

    /**
     * Keeps a copy of the user's fields (callers may hand in an anonymous subclass).
     */
    public synchronized void addUser(User newUser) {
        User copy = new User();
        copy.setId(newUser.getId());
        copy.setAccessToken(newUser.getAccessToken());
        copy.setMerchantId(newUser.getMerchantId());
        copy.setMobile(newUser.getMobile());
        copy.setExpiresIn(newUser.getExpiresIn());
        copy.setRealName(newUser.getRealName());
        copy.setIdentityCard(newUser.getIdentityCard());
        SQLiteDatabase db = openDatabase();
        db.insertWithOnConflict(TABLE_USER, null, userDatabaseBuilder.deconstruct(copy), SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        user = copy;
    }

    public synchronized void deleteUser() {
        SQLiteDatabase db = openDatabase();
        db.delete(TABLE_USER, null, null);
        db.close();
        user = null;
    }

    /**
     * The session token sent with every request; "" when nobody is logged in.
     */
    public String getToken() {
        User current = getUser();
        return current == null || current.getAccessToken() == null ? "" : current.getAccessToken();
    }

    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = MyApplication.getContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (id INTEGER PRIMARY KEY, accessToken TEXT, merchantId TEXT,"
                + " mobile TEXT, expiresIn TEXT, identityCard TEXT)");
        return db;
    }
}
