/*
 * Body holding a string's UTF-8 bytes, encoded once at creation. data() returns that same array
 * each time, and a null string throws during creation.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.Body;

import java.nio.charset.StandardCharsets;

/**
 * A string body, carried as its UTF-8 bytes.
 */
public class StringBody implements Body {
    private final byte[] data;

    private StringBody(String text) {
        this.data = text.getBytes(StandardCharsets.UTF_8);
    }

    public static StringBody create(String text) {
        return new StringBody(text);
    }

    @Override
    public byte[] data() {
        return this.data;
    }
}
