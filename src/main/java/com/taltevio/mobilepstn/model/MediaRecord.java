/*
 * A Serializable bean for one recorded media item: title, duration, MIME type, path, sourceId,
 * key, label and thumbnail bytes, each with a getter and a setter. It has only the default
 * constructor, so every field starts null or 0 until it is set.
 */
package com.taltevio.mobilepstn.model;

import java.io.Serializable;

public final class MediaRecord implements Serializable {

    // 联系人名字
    private String title;

    // 记录时长
    private long duration;
    /**
     * Stored as given; nothing in this class checks its format.
     */
    private String mimeType;
    // 记录路径
    private String path;
    // 联系号码
    private String sourceId;

    /**
     * No comment or check covers this field; it is only stored and returned.
     */
    private String key;

    // 备注信息
    private String label;

    // 头像
    private byte[] thumbnail;

    // Getter和setter方法
    public final String getTitle() {
        return title;
    }

    /**
     * Duration is a long here, while PhoneEntry and LabeledValue keep duration as an int.
     */
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the array reference passed in, so later changes to that array show through
     * getThumbnail.
     */
    public final void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final byte[] getThumbnail() {
        return thumbnail;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final long getDuration() {
        return duration;
    }

    public final String getSourceId() {
        return sourceId;
    }
}
