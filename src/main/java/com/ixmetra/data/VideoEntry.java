/*
 * An immutable triple of display text, video id and duration strings, set once in the constructor.
 */
package com.ixmetra.data;

public class VideoEntry {

    public VideoEntry(String text, String id, String duration) {
        this.text=text;
        this.videoId=id;
        this.duration=duration;
    }

    public final String text;
    public final String videoId;
    public final String duration;
}
