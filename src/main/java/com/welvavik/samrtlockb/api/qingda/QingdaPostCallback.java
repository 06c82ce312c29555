/*
 * Retrofit callback that unwraps QingdaResultApi responses. A parsed body with code 0 goes to
 * successCallback, and any other code passes the server message to failCallback. With no body,
 * HTTP 401 shows a toast and opens LoginActivity from the current activity. Other bodyless
 * responses and network failures call failCallback with fixed messages.
 */
package com.welvavik.samrtlockb.api.qingda;

import android.content.Intent;
import android.widget.Toast;

import com.welvavik.samrtlockb.activitiy.login.LoginActivity;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.utils.AppManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class QingdaPostCallback<R> implements Callback<QingdaResultApi<R>> {
    private static final String TAG = PostCallback.class.getSimpleName();
    private static final String NET_ERROR = "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38";
    private static final String NET_OK = "\u6570\u636e\u8bf7\u6c42\u6b63\u5e38";
    private static final String ERROR_DATA = "\u83b7\u53d6\u6570\u636e\u5f02\u5e38";
    private static final String LOGIN_EXPIRES = "登录失效，请重新登录";


    private boolean isTip = true;
    /**
     * Never read by this class itself. It is only stored and exposed through the getter for
     * whoever sets it.
     */
    private int flag = 0;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void onResponse(Call<QingdaResultApi<R>> call, Response<QingdaResultApi<R>> response) {
        // Retrofit leaves body() null for non-2xx statuses, which is why the 401 check sits in the
        // null branch.
        QingdaResultApi baseBean = response.body();
        if (baseBean != null) {
            if (baseBean.getCode() == 0) {
                this.successCallback(baseBean);
            } else {
                this.failCallback(baseBean.getMessage());
            }
        } else if (response.code() == 401) {

            //跳转到登录页
            Toast.makeText(AppManager.getInstance().currentActivity(),LOGIN_EXPIRES,Toast.LENGTH_SHORT).show();
            // Skips the navigation when LoginActivity is already showing, so no duplicate login
            // screen is stacked.
            if (!(AppManager.getInstance().currentActivity() instanceof LoginActivity)) {
                Intent intent = new Intent(AppManager.getInstance().currentActivity(), LoginActivity.class);
                AppManager.getInstance().currentActivity().startActivity(intent);
            }
        } else {
            this.failCallback(ERROR_DATA);
        }

    }

    public void onFailure(Call<QingdaResultApi<R>> call, Throwable t) {
        this.failCallback(NET_ERROR);
    }

    /**
     * Empty by default, so failures pass silently unless a subclass overrides this.
     */
    public void failCallback(String msg) {
    }

    public abstract void successCallback(QingdaResultApi<R> result);
}
