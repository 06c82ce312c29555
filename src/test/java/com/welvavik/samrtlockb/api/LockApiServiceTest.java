package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.api.response.BaseResponse;
import com.welvavik.samrtlockb.api.response.LockBindResponse;
import com.welvavik.samrtlockb.api.response.LockQueryResponse;
import com.welvavik.samrtlockb.api.response.SetPasswordResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The lock platform (LockApiService through LockRetrofitFactory and its signing interceptor).
 */
@RunWith(RobolectricTestRunner.class)
public class LockApiServiceTest {
    private static final String PNO = "11010119900307002X";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void aBoundLockKeepsItsAddressAndAPersonsPassword() throws Exception {
        TestServer.get().addLock("LK000001", "C8:47:8C:00:30:01");
        LockApiService lock = LockRetrofitFactory.getINSTANCE().create(LockApiService.class);

        LockBindResponse bind = lock.lockBind("", PNO, "王五", "13800000021", "LK000001", "", "", "101", "A栋", "",
                "", "").execute().body();
        assertEquals(1, (int) bind.getResult());
        LockQueryResponse.DataBean data = lock.lockQuery("", "LK000001").execute().body().getData();
        assertEquals("A栋 101", data.getDistrict() + " " + data.getDoorno());

        String dn = "AB00000000000000000000000000000000000000000000000000000000000001";
        String idcode = lock.setIdCodeDN("", "", 1, PNO, "LK000001", "王五", 20, dn).execute().body().getIdcode();
        String userId = idcode.split(",")[1];
        assertEquals("1," + userId + "," + dn + ",", idcode);

        SetPasswordResponse added = lock.setLockPassword("", "", 1, PNO, "LK000001", "123456", 0, 0, 1).execute().body();
        assertEquals("1," + userId + ",313233343536000000,", added.getPincode());
        SetPasswordResponse temp = lock.setLockPassword("", "", 1, PNO, "LK000001", "654321", 5, 0, 1).execute().body();
        assertEquals(added.getPincode() + "2," + userId + ",363534333231050000,", temp.getPincode());
        SetPasswordResponse deleted = lock.setLockPassword("", "", 1, PNO, "LK000001", "123456", 256, 0, 0).execute().body();
        assertEquals("2," + userId + ",363534333231050000,", deleted.getPincode());
    }

    @Test
    public void errorsComeWithTheirCode() throws Exception {
        LockApiService lock = LockRetrofitFactory.getINSTANCE().create(LockApiService.class);
        BaseResponse unknown = lock.lockQuery("", "NOSUCHLOCK").execute().body();
        assertEquals("锁具不存在", ErrorCode.getMsgByCode(unknown.getCode()));

        TestServer.get().addLock("LK000002", "C8:47:8C:00:30:02");
        lock.setIdCodeDN("", "", 1, PNO, "LK000002", "王五", 20, "AB01").execute();
        BaseResponse shortPassword = lock.setLockPassword("", "", 1, PNO, "LK000002", "12345", 0, 0, 1).execute().body();
        assertEquals("参数错误", ErrorCode.getMsgByCode(shortPassword.getCode()));
        BaseResponse stranger = lock.setLockPassword("", "", 1, "110101199001010011", "LK000002", "123456", 0, 0, 1).execute().body();
        assertEquals("人员不存在", ErrorCode.getMsgByCode(stranger.getCode()));
    }
}
