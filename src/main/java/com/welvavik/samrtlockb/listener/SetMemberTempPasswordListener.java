package com.welvavik.samrtlockb.listener;

/**
 * ClassName: SetMemberTempPasswordListener
 * Description: 设置成员临时密码接口
 */
public interface SetMemberTempPasswordListener {
    /**
     * 密码输入完毕
     *
     * @param password                      密码
     * @param validityTime                  有效时间
     */
    void inputCompelete(String password, int validityTime);
}
