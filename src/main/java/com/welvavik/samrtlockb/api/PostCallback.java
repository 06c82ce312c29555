package com.welvavik.samrtlockb.api;

import android.text.TextUtils;

import com.welvavik.samrtlockb.base.v.BaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Result_Api response into successCallback, or shows the error on the view and calls
 * failCallback. Status TOKEN_INVALID (the session token is unknown or expired) shows the view's
 * expired-token dialog instead.
 */
public abstract class PostCallback<V extends BaseView> implements Callback<Result_Api> {
    private static final String NET_ERROR = "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38";
    private static final String ERROR_DATA = "\u83b7\u53d6\u6570\u636e\u5f02\u5e38";
    private static final String TOKEN_INVALID = "TOKEN_INVALID";

    private V mView;
    private boolean isLoading;

    public PostCallback() {
    }

    public PostCallback(V view) {
        this(view, false);
    }

    /**
     * @param isLoading true: the view shows its loading dialog until the answer comes
     */
    public PostCallback(V view, boolean isLoading) {
        this.mView = view;
        this.isLoading = isLoading;
        if (isLoading && view != null) {
            view.showLoading();
        }
    }

    @Override
    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
        dismissLoading();
        Result_Api body = response.body();
        if (body != null && body.isSuccess()) {
            successCallback(body);
            return;
        }
        if (body != null && TOKEN_INVALID.equals(body.getStatus())) {
            if (mView != null) {
                mView.invalidToke();
            }
        } else if (mView != null) {
            mView.showMsg(body != null && !TextUtils.isEmpty(body.getDescription()) ? body.getDescription() : ERROR_DATA);
        }
        failCallback();
    }

    @Override
    public void onFailure(Call<Result_Api> call, Throwable t) {
        dismissLoading();
        if (mView != null) {
            mView.showMsg(NET_ERROR);
        }
        failCallback();
    }

    private void dismissLoading() {
        if (isLoading && mView != null) {
            mView.dissmissLoading();
        }
    }

    public abstract void successCallback(Result_Api t);

    /**
     * Called after the error was shown; does nothing by default.
     */
    public void failCallback() {
    }
}
