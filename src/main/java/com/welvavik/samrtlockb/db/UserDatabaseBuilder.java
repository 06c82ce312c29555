/*
 * Maps a User to and from a database row. build reads the accessToken, merchantId, mobile,
 * expiresIn and identityCard columns from the cursor's current row. deconstruct writes the same
 * five fields plus a fixed id into ContentValues. The two methods use the same column names, so a
 * User written by one comes back whole from the other.
 */
package com.welvavik.samrtlockb.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.welvavik.samrtlockb.bean.User;

public class UserDatabaseBuilder extends DatabaseBuilder<User> {
    @Override
    public User build(Cursor cursor) {
        int accessTokenId = cursor.getColumnIndex("accessToken");
        int merchantIdId = cursor.getColumnIndex("merchantId");
        int mobileId = cursor.getColumnIndex("mobile");
        int expiresInId = cursor.getColumnIndex("expiresIn");
        int identityCardId = cursor.getColumnIndex("identityCard");

        User user = new User();
        user.setAccessToken(cursor.getString(accessTokenId));
        user.setMerchantId(cursor.getString(merchantIdId));
        user.setMobile(cursor.getString(mobileId));
        user.setExpiresIn(cursor.getString(expiresInId));
        user.setIdentityCard(cursor.getString(identityCardId));
        return user;
    }

    @Override
    public ContentValues deconstruct(User user) {
        ContentValues contentValues = new ContentValues();
        // The id is always 1, so every User turned into a row carries the same key rather than one
        // tied to the user.
        contentValues.put("id", 1);
        contentValues.put("accessToken", user.getAccessToken());
        contentValues.put("merchantId", user.getMerchantId());
        contentValues.put("mobile", user.getMobile());
        contentValues.put("expiresIn", user.getExpiresIn());
        contentValues.put("identityCard", user.getIdentityCard());
        return contentValues;
    }
}
