/*
 * Defines the address-change roles: the presenter's changeInfo goes to the model with a raw
 * retrofit2 Callback, and the view gets the new address back on success.
 */
package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;

import retrofit2.Callback;

public interface AddressContract {

    interface Model extends BaseModel {
        void changeInfo(String serialNo,String address,Callback callback);

    }


    interface View extends BaseView {
        void changeInfoSucess(String mAddress);


    }


    abstract class Presenter extends BasePresenter<Model, View> {

        public abstract void changeInfo(String serialNo,String address);

    }
}
