package com.welvavik.samrtlockb.bean;

/**
 * What a lock is set up with at the factory (used to reset it).
 */
public class GetInitInfo {
    private String mac;
    private String secretKey;
    private String serverIp;
    /**
     * The server port, as text.
     */
    private String post;
    private int serverType;

    public String getMac() {
        return mac;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getPost() {
        return post;
    }

    public int getServerType() {
        return serverType;
    }
}
