package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.base.m.HomeModle;
import com.welvavik.samrtlockb.base.m.SettingModle;
import com.welvavik.samrtlockb.base.p.HomePresenter;
import com.welvavik.samrtlockb.base.p.SettingPresenter;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.utils.AppManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The merchant backend (ApiService) through the presenters, their models and PostCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Installs a new lock for the logged-in merchant and returns its serial number. */
    private static String installLock(String serialNo) throws Exception {
        TestServer.get().addLock(serialNo, "C8:47:8C:00:10:" + serialNo.substring(serialNo.length() - 2));
        ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        assertTrue(service.check_bind(serialNo).execute().body().isSuccess());
        assertTrue(service.init_install(serialNo).execute().body().isSuccess());
        assertEquals("门锁已绑定", service.check_bind(serialNo).execute().body().getDescription());
        return serialNo;
    }

    @Test
    public void homePresenterPagesTheMerchantsLocks() throws Exception {
        User user = TestServer.login("13800000001");
        assertTrue(user.getAccessToken().length() > 0);
        for (int i = 10; i < 35; i++) {
            installLock("HP0000" + i);
        }
        RecordingView view = new RecordingView();
        HomePresenter presenter = new HomePresenter();
        presenter.setVM(view, new HomeModle());

        presenter.home_banner();
        presenter.smartlock_page_get(1);
        TestServer.await(() -> view.banner != null && view.refreshed != null);
        assertEquals(25, view.banner.getTotalQuantity());
        assertEquals(25, view.refreshed.getTotal());
        assertEquals(20, view.refreshed.getRows().size());
        assertEquals("HP000010", view.refreshed.getRows().get(0).getSerialNo());
        assertEquals(10, view.refreshed.getRows().get(0).getItemType());

        presenter.smartlock_page_get(2);
        TestServer.await(() -> view.loaded != null);
        assertEquals(5, view.loaded.getRows().size());
        assertEquals("HP000030", view.loaded.getRows().get(0).getSerialNo());

        view.keyword = "HP000033";
        presenter.smartlock_page_get(1);
        TestServer.await(() -> view.refreshed.getTotal() == 1);
        assertEquals("HP000033", view.refreshed.getRows().get(0).getSerialNo());
    }

    @Test
    public void aFailedStatusShowsItsDescription() throws Exception {
        TestServer.login("13800000002");
        String serialNo = installLock("SP000001");
        RecordingView view = new RecordingView();
        SettingPresenter presenter = new SettingPresenter();
        presenter.setVM(view, new SettingModle());

        presenter.changeInfo("NOSUCHLOCK", 1, 10);
        TestServer.await(() -> !view.messages.isEmpty());
        assertEquals("门锁不存在", view.messages.get(0));
        assertFalse(view.changed);

        presenter.changeInfo(serialNo, 2, 20);
        TestServer.await(() -> view.changed);
        assertEquals(0, view.loading);
        ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        assertEquals(20, service.smartlock_banner(serialNo).execute().body().getT().getBanner().getFrequencyMode());
    }

    @Test
    public void anUnknownTokenAsksToLogInAgain() {
        User stranger = new User();
        stranger.setAccessToken("not-a-token");
        AppManager.getInstance().addUser(stranger);
        RecordingView view = new RecordingView();
        HomePresenter presenter = new HomePresenter();
        presenter.setVM(view, new HomeModle());

        presenter.smartlock_page_get(1);
        TestServer.await(() -> view.failed);
        assertTrue(view.tokenInvalid);
        assertTrue(view.messages.isEmpty());
    }

    @Test
    public void aNetworkFailureAsksToCheckTheNetwork() {
        RecordingView view = new RecordingView();
        ApiService unreachable = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        // as the models do: a raw Callback
        Callback callback = new PostCallback<RecordingView>(view, true) {
            @Override
            public void successCallback(Result_Api t) {
            }

            @Override
            public void failCallback() {
                view.failed = true;
            }
        };
        unreachable.home_banner().enqueue(callback);
        TestServer.await(() -> view.failed);
        assertEquals("请检查网络是否正常", view.messages.get(0));
        assertEquals(0, view.loading);
    }
}
