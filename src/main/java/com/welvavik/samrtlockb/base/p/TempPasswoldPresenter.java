/*
 * Passes a lock's serial number with its pinCode, fingerprintCode and icCode to the model, wrapped
 * in a PostCallback that keeps loading shown until the answer arrives. Success goes to the view,
 * and PostCallback shows any failure.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.TemporarypassContract;

public class TempPasswoldPresenter extends TemporarypassContract.Presenter {
    @Override
    public void changeInfo(String serialNo, String pinCode, String fingerprintCode, String icCode) {
        mModel.changeInfo(serialNo, pinCode, fingerprintCode, icCode, new PostCallback<TemporarypassContract.View>(mView, true) {
            @Override
            public void successCallback(Result_Api t) {
                // This reads the presenter's current mView, which onDetached clears, so an answer
                // that arrives after the screen has closed reaches no view.
                if (mView != null) {
                    mView.changeInfoSucess();
                }
            }
        });
    }

    @Override
    public void onAttached() {

    }
}
