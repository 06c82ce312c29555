package com.welvavik.samrtlockb.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The ID-card avatars loaded so far, by ID number, kept in memory for the process's life.
 */
public class AvatarUtils {

    private static final Map<String, Bitmap> avatars = new HashMap<>();

    /**
     * @return the avatar kept for the ID number, or null
     */
    public static synchronized Bitmap getAvatar(String idcard) {
        return avatars.get(idcard);
    }

    public static synchronized void addAvatar(String idcard, Bitmap avatar) {
        avatars.put(idcard, avatar);
    }
}
