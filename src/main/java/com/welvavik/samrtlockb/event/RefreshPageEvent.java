package com.welvavik.samrtlockb.event;

/**
 * 刷新页面事件
 */
public class RefreshPageEvent {
}
