/*
 * Holds one report's values as plain fields, each with a setter and a getter that store and return
 * the field as given, without checks or copies. The setters are overloads of single-letter names
 * chosen by parameter type. SerializedReport reads the getters in a fixed order to build the
 * record bytes.
 */
package com.flurry.sdk;

import android.location.Location;

import java.util.List;
import java.util.Map;

/**
 * Mutable holder whose getters feed the SerializedReport serializer; the long and int fields start at -1, except
 * i which starts at 0, and these defaults are written as is when left unset.
 */
public class Report {
    /**
     * Along with f, g and j, this is written with writeUTF, which throws NullPointerException on
     * null, so these four must be set before serializing.
     */
    private String a;
    private Map<String, String> e;
    private Map<String, EventCounter> eventCounters;
    private List<LoggedError> errors;
    private List<LoggedEvent> events;
    private String f;
    private String g;
    private String j;
    private Location location;
    /**
     * Set by a(byte) and written as a single byte.
     */
    private byte m = -1;
    /**
     * Null means absent; the serializer then writes only a false flag and no long.
     */
    private Long n;
    private long b = -1;
    private long c = -1;
    private long d = -1;
    /**
     * Written with writeByte, so only the low 8 bits survive.
     */
    private int i = 0;
    /**
     * Also written as one byte: the default -1 becomes 0xFF, and 300 becomes 300 & 0xFF = 44.
     */
    private int h = -1;
    /**
     * Unlike h and i, l is written as a full four-byte int.
     */
    private int l = -1;
    private boolean q = false;
    private int r = -1;

    public String a() {
        return this.a;
    }

    /**
     * Overload choice follows the argument's static type: a(5) with an int literal sets h, not m;
     * a byte needs a cast, as a((byte) 5).
     */
    public void a(byte value) {
        this.m = value;
    }

    public void a(int value) {
        this.h = value;
    }

    public void a(long value) {
        this.b = value;
    }

    public void setLocation(Location value) {
        this.location = value;
    }

    /**
     * A boxed Long sets n, while a primitive long goes to a(long) and sets b.
     */
    public void a(Long value) {
        this.n = value;
    }

    public void a(String value) {
        this.a = value;
    }

    public void setEvents(List<LoggedEvent> value) {
        this.events = value;
    }

    public void a(Map<String, String> value) {
        this.e = value;
    }

    public void a(boolean value) {
        this.q = value;
    }

    public long b() {
        return this.b;
    }

    public void b(int value) {
        this.i = value;
    }

    public void b(long value) {
        this.c = value;
    }

    public void b(String value) {
        this.f = value;
    }

    public void setErrors(List<LoggedError> value) {
        this.errors = value;
    }

    public void setEventCounters(Map<String, EventCounter> value) {
        this.eventCounters = value;
    }

    public long c() {
        return this.c;
    }

    public void c(int value) {
        this.l = value;
    }

    public void c(long value) {
        this.d = value;
    }

    public void c(String value) {
        this.g = value;
    }

    public long d() {
        return this.d;
    }

    public void d(int value) {
        this.r = value;
    }

    public void d(String value) {
        this.j = value;
    }

    public Map<String, String> e() {
        return this.e;
    }

    public String f() {
        return this.f;
    }

    public String g() {
        return this.g;
    }

    public int h() {
        return this.h;
    }

    public int i() {
        return this.i;
    }

    public String j() {
        return this.j;
    }

    public Location getLocation() {
        return this.location;
    }

    public int l() {
        return this.l;
    }

    public byte m() {
        return this.m;
    }

    public Long n() {
        return this.n;
    }

    public Map<String, EventCounter> getEventCounters() {
        return this.eventCounters;
    }

    public List<LoggedEvent> getEvents() {
        return this.events;
    }

    public boolean q() {
        return this.q;
    }

    public int r() {
        return this.r;
    }

    public List<LoggedError> getErrors() {
        return this.errors;
    }
}
