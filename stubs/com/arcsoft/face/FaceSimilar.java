package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * how alike two face features are (0 to 1), as the engine compares them.
 */
public class FaceSimilar {
    float score;

    public float getScore() {
        return score;
    }
}
