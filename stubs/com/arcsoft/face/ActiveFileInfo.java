package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * what an activation file holds; with activation always refused there is never one to read.
 */
public class ActiveFileInfo {
}
