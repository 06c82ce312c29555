/*
 * Presenter with an empty onAttached, so attaching it starts no work.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.base.v.WelcomeContract;

public class WelcomePresenter extends WelcomeContract.Presenter {
    @Override
    public void onAttached() {

    }
}
