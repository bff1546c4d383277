package com.ixmetra.Jlib.GenericMessage;

/**
 * A server reply, read by Gson from {"data":[...]}. What the strings mean is the caller's.
 */
public class Message {

    private String[] data;

    public String[] getData() {
        return data;
    }
}
