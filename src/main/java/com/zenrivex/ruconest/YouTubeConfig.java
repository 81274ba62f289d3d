package com.zenrivex.ruconest;

/**
 * Holds constants only. The class is final and has a private constructor, so it can be neither
 * subclassed nor instantiated.
 */
public final class YouTubeConfig {
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    private YouTubeConfig() {} // Static class, prevent instances
}
