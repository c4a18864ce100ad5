package com.flurry.sdk;

/**
 * Per-event counter, kept in the report's map by event name.
 */
public class EventCounter {
    public int count;
}
