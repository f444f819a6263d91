/*
 * A Serializable value holder for one postal address of a contact, mirroring the data columns
 * listed above. It has no logic: the constructors only copy their arguments, and the longer one
 * adds the custom label pair.
 */
package com.taltevio.mobilepstn.model;

import java.io.Serializable;

/**
 * 联系人地址 (data 表 mimetype 8: data2 类型, data4 街道, data7 城市, data8 省份, data9 邮编,
 * data16 自定义标签 id, data17 自定义标签)
 */
public final class Address implements Serializable {
    // 类型 1 家庭, 2 单位, 3 其他, 4 自定义
    private int type;

    // 邮政信箱
    private String pobox;

    // 扩展地址
    private String extended;

    // 街道
    private String street;

    // 城市
    private String city;

    // 省份
    private String region;

    // 邮编
    private String postcode;

    // 自定义标签 id
    private int labelId;

    // 自定义标签
    private String label;

    /**
     * Leaves type and labelId at 0 and every string null. Type 0 matches none of the four listed
     * kinds until setType is called.
     */
    public Address() {
    }

    /**
     * pobox, extended, labelId and label stay unset: 0 or null.
     */
    public Address(int type, String street, String city, String region, String postcode) {
        this.type = type;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postcode = postcode;
    }

    /**
     * Chains to the five-argument constructor so type and the address parts are set the same way,
     * then stores the custom label id and text.
     */
    public Address(int type, String street, String city, String region, String postcode,
            int labelId, String label) {
        this(type, street, city, region, postcode);
        this.labelId = labelId;
        this.label = label;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPobox(String pobox) {
        this.pobox = pobox;
    }

    public final void setExtended(String extended) {
        this.extended = extended;
    }

    public final String getStreet() {
        return street;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getRegion() {
        return region;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final String getPostcode() {
        return postcode;
    }

    public final void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public final int getLabelId() {
        return labelId;
    }

    public final void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

}
