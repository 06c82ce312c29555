package com.welvavik.samrtlockb.base.m;

/**
 * Marker of a screen's model (its server calls).
 */
public interface BaseModel {
}
