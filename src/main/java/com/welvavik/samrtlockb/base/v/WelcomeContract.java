package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;

/**
 * The welcome screen asks nothing of the server.
 */
public interface WelcomeContract {

    interface Model extends BaseModel {
    }


    interface View extends BaseView {
    }


    abstract class Presenter extends BasePresenter<Model, View> {
    }
}
