package com.welvavik.samrtlockb.face.model;

import android.graphics.Rect;

/**
 * What FaceRectView draws for one face: its frame in view coordinates, a colour and a label.
 */
public class DrawInfo {
    private Rect rect;
    private int liveness;
    private int color;
    private String name;

    public DrawInfo(Rect rect, int sex, int age, int liveness, int color, String name) {
        this.rect = rect;
        this.liveness = liveness;
        this.color = color;
        this.name = name;
    }

    public Rect getRect() {
        return rect;
    }

    public int getLiveness() {
        return liveness;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }
}
