package com.drarito.IdReader.utils;

import android.content.Context;
import android.util.Log;

import com.drarito.IdReader.domain.FaceCompareResult;
import com.google.gson.Gson;
import com.welvavik.samrtlockb.URLConstant;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Compares a face photo with the ID card's portrait on the server (URLConstant.FACE_COMPARE_URL).
 */
public class FaceCompareUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Blocks until the server answers: call it off the main thread.
     *
     * @param idPhoto   the ID card's portrait, Base64
     * @param livePhoto the photo just taken, Base64
     * @return the answer, or null when the server cannot be reached or answers no result
     */
    public static FaceCompareResult faceCompare(String idPhoto, String livePhoto, String name, String idNumber, Context context) {
        FormBody body = new FormBody.Builder()
                .add("idPhoto", idPhoto)
                .add("photo", livePhoto)
                .add("name", name == null ? "" : name)
                .add("idNumber", idNumber == null ? "" : idNumber)
                .build();
        Request request = new Request.Builder().url(URLConstant.FACE_COMPARE_URL).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new Gson().fromJson(response.body().string(), FaceCompareResult.class);
        } catch (Exception e) {
            Log.e("FaceCompareUtils", "face compare failed: " + e.getMessage());
            return null;
        }
    }
}
