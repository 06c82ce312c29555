package com.drarito.IdReader.ble.entity;

/**
 * 发送命令时的认证信息
 */
public class AuthInfo {
}
