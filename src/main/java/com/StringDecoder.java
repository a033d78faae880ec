package com;

import java.nio.charset.StandardCharsets;

// Hands the bytes back as text: the hidden strings stay hidden (they decode to "").
public final class StringDecoder {

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
