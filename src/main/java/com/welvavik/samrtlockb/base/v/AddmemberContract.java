/*
 * Defines the add-member roles: the presenter saves member details, and the view hears of a saved
 * member or shows a Member's data.
 */
package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.bean.Member;

public interface AddmemberContract {

    interface Model extends BaseModel {

    }


    interface View extends BaseView {

        void saveSucess();

        void info(Member member);

    }


    abstract class Presenter extends BasePresenter<Model, View> {

        public abstract void setType(int type);

        /**
         * Twelve positional values, mostly adjacent Strings or ints, so swapped arguments of the
         * same type still compile.
         */
        public abstract void save(String realName, String mobile, String identityCard, String photoUrl,
                                  String memo, String serialNo, int type, int smartlockId, int userId,
                                  int lockStatus, int verifyStatus, String unlockNo);

    }
}
