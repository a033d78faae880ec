package com.jaltalor.display;

/** Screen size in pixels, set at start. */
public final class ScreenInfo {
    public static int width;
    public static int height;
}
