/*
 * Passes a frequency change to the model with a PostCallback that shows the view's loading dialog
 * until the answer arrives. Success is reported to the view here, and PostCallback shows any
 * failure.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.SettingContract;

public class SettingPresenter extends SettingContract.Presenter {
    @Override
    public void changeInfo(String serialNo, int frequency, int frequencyMode) {
        mModel.changeInfo(serialNo, frequency, frequencyMode, new PostCallback<SettingContract.View>(mView, true) {
            @Override
            public void successCallback(Result_Api t) {
                // This reads the presenter's current mView, which onDetached sets to null, so an
                // answer that arrives after the screen has closed is dropped.
                if (mView != null) {
                    mView.changeInfoSuccess();
                }
            }
        });
    }

    @Override
    public void onAttached() {

    }
}
