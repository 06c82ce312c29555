/*
 * Serializes the runtime object's fields to JSON with a fresh Gson instance.
 */
package com.drarito.IdReader.ble.batch;

import com.google.gson.Gson;

import java.io.IOException;

/**
 * 实体基类
 */
public class HCEntity {
    public String toJson() throws IOException {
        return new Gson().toJson(this);
    }
}
