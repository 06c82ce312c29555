package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.base.v.HomeContract;
import com.welvavik.samrtlockb.base.v.SettingContract;
import com.welvavik.samrtlockb.bean.Banner;
import com.welvavik.samrtlockb.bean.SmartLockResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen for presenter tests (until the screens compile): records what it is asked to show.
 */
public class RecordingView implements HomeContract.View, SettingContract.View {
    public final List<String> messages = new ArrayList<>();
    public SmartLockResult refreshed;
    public SmartLockResult loaded;
    public Banner banner;
    public boolean failed;
    public boolean tokenInvalid;
    public boolean changed;
    public int loading;
    public String keyword = "";
    public int orderType;

    @Override
    public void initLoading() {
    }

    @Override
    public void updateLoading() {
    }

    @Override
    public void showMsg(String msg) {
        messages.add(msg);
    }

    @Override
    public void showLoading() {
        loading++;
    }

    @Override
    public void dissmissLoading() {
        loading--;
    }

    @Override
    public void invalidToke() {
        tokenInvalid = true;
    }

    @Override
    public int getOrderType() {
        return orderType;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void refresh(SmartLockResult result) {
        refreshed = result;
    }

    @Override
    public void loadMore(SmartLockResult result) {
        loaded = result;
    }

    @Override
    public void failrefresh() {
        failed = true;
    }

    @Override
    public void getHome_banner(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void changeInfoSuccess() {
        changed = true;
    }

    @Override
    public void unbindSuccess() {
    }
}
