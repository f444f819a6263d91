/*
 * A Serializable value holding a number, an int duration, an int type and a label, each with a
 * getter and a setter.
 */
package com.taltevio.mobilepstn.model;

import java.io.Serializable;

public final class LabeledValue implements Serializable {
    //号码
    private String number;

    // 时长
    private int duration;

    // 类型
    private int type;

    // 标签
    private String label;

    public LabeledValue() {
    }

    /**
     * The time argument is stored as duration.
     */
    public LabeledValue(String number, int type, int time, String label) {
        this.number = number;
        this.type = type;
        duration = time;
        this.label = label;
    }

    /**
     * Leaves duration at 0 and label null.
     */
    public LabeledValue(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public final String getNumber() {
        return number;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final int getType() {
        return type;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getDuration() {
        return duration;
    }

    public final String getLabel() {
        return label;
    }

}
