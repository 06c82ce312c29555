package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * the engine's version.
 */
public class VersionInfo {
    String version = "";
    String buildDate = "";
    String copyRight = "";

    @Override
    public String toString() {
        return "VersionInfo{version='" + version + "', buildDate='" + buildDate + "', copyRight='" + copyRight + "'}";
    }
}
