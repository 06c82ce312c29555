package com.welvavik.samrtlockb.listener;

import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;

/**
 * ClassName: LockListener
 * Description: 锁控制操作监听类
 */

public interface LockListener {
    /**
     * 开门
     *
     * @param position 位置
     * @param member   成员对象
     */
    void start(int position, Member member);

    /**
     * 关门
     *
     * @param position 位置
     * @param member   成员对象
     */
    void stop(int position, Member member);

    /**
     * 记录
     *
     * @param position 位置
     * @param member   成员对象
     */
    void recode(int position, Member member);

    /**
     * 编辑
     *
     * @param position 位置
     * @param member   成员对象
     */
    void edit(int position, Member member);

    /**
     * 去成员授权界面
     *
     * @param position 位置
     * @param member   成员对象
     */
    void gotoMemberAuthorActivity(int position, Member member);
    /**
     * 去客人授权界面
     *
     * @param position 位置
     * @param member   成员对象
     */
    void gotoCustomerAuthor(int position, Member member);

    /**
     * 返回当前的智能锁对象
     *
     * @return 智能锁对象
     */
    SmartLock getCurSmartlock();

}
