/*
 * A Serializable carrier for one call-log row, built in one step by the full constructor and read
 * through getters. Only photo can change after construction. This lets a list be loaded without
 * images and have them attached afterwards, as the call-log pane does with getRecordData.
 */
package com.taltevio.mobilepstn.model;

import java.io.Serializable;

/**
 * One row of the calls table. A group of calls shares name, logImageKey and minMatchPhone. date is
 * epoch milliseconds as text, duration is in seconds and callType is 1 in, 2 out, 3 missed.
 */
public final class CallRecord implements Serializable {

    private int id;
    private String name;
    private String pinyin;
    private String logImageKey;
    private byte[] photo;
    private String number;
    private String date;
    private int duration;
    private int callType;
    private String minMatchPhone;

    /**
     * Leaves every number 0 and every reference null, so callType 0 matches none of the three
     * kinds.
     */
    public CallRecord() {
    }

    public CallRecord(int id, String name, String pinyin, String logImageKey, byte[] photo,
                      String number, String date, int duration, int callType, String minMatchPhone) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.logImageKey = logImageKey;
        this.photo = photo;
        this.number = number;
        this.date = date;
        this.duration = duration;
        this.callType = callType;
        this.minMatchPhone = minMatchPhone;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getLogImageKey() {
        return logImageKey;
    }

    /**
     * Returns the stored array itself without copying it, so changes to it show through the
     * record.
     */
    public final byte[] getPhoto() {
        return photo;
    }

    public final void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public final String getNumber() {
        return number;
    }

    public final String getDate() {
        return date;
    }

    public final int getDuration() {
        return duration;
    }

    public final int getCallType() {
        return callType;
    }

    public final String getMinMatchPhone() {
        return minMatchPhone;
    }
}
