/*
 * Named section of the library, holding its videos in JSON order.
 */
package com.zenrivex.ruconest.ui.resources;

import java.util.List;

class VideoList {
    public String name;
    public List<VideoItem> videos;
}
