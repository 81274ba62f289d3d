/*
 * Holds one video entry that Moshi parses from the video library JSON.
 */
package com.zenrivex.ruconest.ui.resources;

class VideoItem {
    public String videoID;
    public String achievement;
    public String title;
    public String thumbnail;
}
