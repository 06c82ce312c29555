package com.welvavik.samrtlockb.listener;

/**
 * ClassName: SetMemberPasswordListener
 * Description: 设置成员密码接口
 */
public interface SetMemberPasswordListener {
    /**
     * 密码输入完毕
     *
     * @param password 保存的密码
     */
    void inputCompelete(String password);
}
