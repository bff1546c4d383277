/*
 * An immutable pair of title and url whose toString gives the title, so a spinner shows it.
 */
package com.ixmetra.data;

public class WebEntry {

    public WebEntry(String title, String url) {
        this.title=title;
        this.url=url;
    }

    public final String title;
    public final String url;

    /**
     * The spinner shows the title.
     */
    public String toString() {
        return title;
    }
}
