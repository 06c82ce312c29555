/*
 * Finds this device's address by walking its network interfaces and their addresses.
 */
package com.drarito.IdReader.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机信息
 */
public class DeviceInfo {

    /**
     * @return 第一个非回环的 IPv4 地址, 没有时返回 ""
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 and loopback entries are skipped. The first match in interface
                    // enumeration order wins, so with several active networks the result depends
                    // on that order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged and falls through to the empty
            // result.
            Logger.e("DeviceInfo", "getLocalIpAddress " + e.getMessage());
        }
        return "";
    }
}
