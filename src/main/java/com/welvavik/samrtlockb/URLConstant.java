package com.welvavik.samrtlockb;

import java.net.URI;

/**
 * Where the app's servers are. All of them are served under one base address, the system property
 * "smartlock.server" (by default a server on this machine, port 18080).
 */
public class URLConstant {

    public static final String SERVER = System.getProperty("smartlock.server", "http://127.0.0.1:18080/");

    /**
     * ApiService (商户后台)
     */
    public static final String BASE_URL = SERVER + "api/";
    /**
     * LockApiService (门锁平台)
     */
    public static final String LOCK_BASE_URL = SERVER + "lock/";
    /**
     * WyfApiService
     */
    public static final String WYF_BASE_URL = SERVER + "wyf/";
    public static final String QINGDA_BASE_URL = SERVER + "qingda/";
    /**
     * 人脸比对 (FaceCompareUtils)
     */
    public static final String FACE_COMPARE_URL = SERVER + "face/compare";
    /**
     * H5 首页
     */
    public static final String WYF_H5_URL = SERVER + "h5/index.html";

    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";

    /**
     * 门锁上报数据的 UDP 服务器: the host of the server above.
     */
    public static final String CUSTOMER_UDP_SERVER = URI.create(SERVER).getHost();
    public static final int CUSTOMER_UDP_SERVER_PORT = 5683;
}
