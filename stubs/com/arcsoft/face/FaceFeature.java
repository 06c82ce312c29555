package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * a face's feature data, as the engine extracts it.
 */
public class FaceFeature {
    public static final int FEATURE_SIZE = 1032;
    private byte[] featureData;

    public FaceFeature() {
        featureData = new byte[FEATURE_SIZE];
    }

    public FaceFeature(byte[] featureData) {
        this.featureData = featureData;
    }

    public byte[] getFeatureData() {
        return featureData;
    }
}
