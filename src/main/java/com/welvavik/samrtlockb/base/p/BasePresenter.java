package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.v.BaseView;

/**
 * Joins a screen (View) and its server calls (Model); BaseActivity creates both and calls setVM.
 */
public abstract class BasePresenter<M extends BaseModel, V extends BaseView> {
    protected M mModel;
    protected V mView;

    public void setVM(V view, M model) {
        this.mView = view;
        this.mModel = model;
        onAttached();
    }

    public abstract void onAttached();

    /**
     * The screen is gone: answers that come later find mView null.
     */
    public void onDetached() {
        mView = null;
    }
}
