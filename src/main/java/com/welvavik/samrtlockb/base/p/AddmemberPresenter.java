/*
 * Presenter for adding a member. setType stores an int in type, which starts at 0. save receives
 * the member's identity, the lock serial, and the time-window values.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.base.v.AddmemberContract;

public class AddmemberPresenter extends AddmemberContract.Presenter {
    private int type=0;

    @Override
    public void setType(int type) {
        this.type=type;
    }

    @Override
    public void save(String name, String phone, String idNo, String serialno, String password, String startDate, int validNum, int hours, int startHour, int endHour, int weekNum, String lockName) {

    }


    @Override
    public void onAttached() {

    }
}
