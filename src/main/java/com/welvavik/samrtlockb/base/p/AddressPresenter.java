/*
 * Sends an address change for one lock through the model. When the request succeeds, it shows a
 * confirmation message and hands the same address back to the view, so the screen can update
 * without fetching it again.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.AddressContract;

public class AddressPresenter extends AddressContract.Presenter {
    @Override
    public void changeInfo(String serialNo, String address) {
        mModel.changeInfo(serialNo, address, new PostCallback<AddressContract.View>(mView, true) {
            @Override
            public void successCallback(Result_Api t) {
                // The response can arrive after the view has detached, so both calls are skipped
                // when mView is null.
                if(mView!=null){
                    mView.showMsg("修改成功");
                    mView.changeInfoSucess(address);
                }
            }
        });
    }

    @Override
    public void onAttached() {

    }
}
