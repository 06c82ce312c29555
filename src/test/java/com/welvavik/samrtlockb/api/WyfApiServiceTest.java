package com.welvavik.samrtlockb.api;

import android.os.Looper;

import com.welvavik.samrtlockb.bean.LockAuthorInfoBean;
import com.welvavik.samrtlockb.bean.WyfHandleCheckIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.SmartLockServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The WYF backend (WyfApiService through WyfRetrofitFactory and its headers).
 */
@RunWith(RobolectricTestRunner.class)
public class WyfApiServiceTest {
    private static final String DN = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void aGuestChecksInAndGetsTheRoomsLock() throws Exception {
        SmartLockServer server = TestServer.get();
        TestServer.login("13800000011");
        server.addLock("WY000001", "C8:47:8C:00:20:01");
        server.addRoom(501, "501");
        long start = System.currentTimeMillis();
        server.addCheckin(9001, 501, 77L, "张三", "11010119900307001X", start, start + 86400000L);
        WyfApiService wyf = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);

        assertEquals("房间未绑定门锁", wyf.handleCheckin(77L, 9001, "张三", "11010119900307001X", DN, "", "", "",
                1, 90, 70, 1, 0).execute().body().getDescription());
        assertTrue(wyf.lockBind(501, "WY000001", "").execute().body().isSuccess());
        assertEquals("身份证与入住人不一致", wyf.handleCheckin(77L, 9001, "李四", "110101199001010011", DN, "", "", "",
                1, 90, 70, 1, 0).execute().body().getDescription());
        assertEquals("人脸认证未通过", wyf.handleCheckin(77L, 9001, "张三", "11010119900307001X", DN, "", "", "",
                1, 60, 70, 1, 0).execute().body().getDescription());

        AtomicReference<Response<Result_Api<WyfHandleCheckIn>>> answer = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        wyf.handleCheckin(77L, 9001, "张三", "11010119900307001X", DN, "", "", "", 1, 90, 70, 1, 0)
                .enqueue(new Callback<Result_Api<WyfHandleCheckIn>>() {
                    @Override
                    public void onResponse(Call<Result_Api<WyfHandleCheckIn>> call, Response<Result_Api<WyfHandleCheckIn>> response) {
                        looper.set(Looper.myLooper());
                        answer.set(response);
                    }

                    @Override
                    public void onFailure(Call<Result_Api<WyfHandleCheckIn>> call, Throwable t) {
                    }
                });
        TestServer.await(() -> answer.get() != null);
        assertSame(Looper.getMainLooper(), looper.get());
        LockAuthorInfoBean.DataBean author = answer.get().body().getT().getLockAuthorInfo();
        assertEquals("1," + author.getUserid() + "," + DN + ",", author.getIdcode());
        assertEquals(start / 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(author.getUsestarttime()).getTime() / 1000);
    }

    @Test
    public void anUploadedPhotoIsServedAtItsAddress() throws Exception {
        TestServer.login("13800000012");
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "photo.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), photo));
        String url = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).uploadFile2(part).execute().body().getT();

        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertArrayEquals(photo, served);
    }
}
