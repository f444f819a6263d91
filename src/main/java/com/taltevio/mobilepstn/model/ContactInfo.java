package com.taltevio.mobilepstn.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人数据实体
 */
public final class ContactInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the default one follows the class's shape, and adding or
     * removing a field stops older serialized instances from reading back. All fields start null,
     * 0 or false.
     */
    private String name;//姓名

    private String pinyin;//姓名拼音

    /**
     * Kept apart from number below; setting one never updates the other.
     */
    private ArrayList<PhoneEntry> phoneNumbers;//一个联系人含有的电话号码信息集合

    private String organization;//公司名称

    /**
     * Stored and returned by reference with no copy, so changes to the array show in this object.
     */
    private byte[] photo;//头像

    private String nickname;//昵称

    private ArrayList<LabeledValue> labeledValues;//其他标签化信息

    private String number;//联系号码

    /**
     * dialNumber reads -1 as no contact and then leaves the contactId extra out, so -1 must not be
     * a real id.
     */
    private int id;//联系人id

    private String group;//联系人分组

    private String notes;//备注信息

    private String source;//来源

    private boolean favorite=false;//是否是收藏

    /**
     * 通话记录集合
     */
    private ArrayList<Address> callLogs;

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param photo
     *            the photo to set
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    /**
     * @return the phoneNumbers
     */
    public ArrayList<PhoneEntry> getPhoneNumbers() {
        // Returns the list itself, null until setPhoneNumbers runs; adding to it changes this
        // contact.
        return phoneNumbers;
    }

    /**
     * @param phoneNumbers
     *            the phoneNumbers to set
     */
    public void setPhoneNumbers(ArrayList<PhoneEntry> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * @return the organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * @param organization
     *            the organization to set
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @return the favorite
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * @param favorite
     *            the favorite to set
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * @param notes
     *            the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return the number
     */
    public String getNumber() {
        return number;
    }

    /**
     * @param number
     *            the number to set
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the photo
     */
    public byte[] getPhoto() {
        return photo;
    }

    /**
     * @return the labeledValues
     */
    public ArrayList<LabeledValue> getLabeledValues() {
        return labeledValues;
    }

    /**
     * @param labeledValues
     *            the labeledValues to set
     */
    public void setLabeledValues(ArrayList<LabeledValue> labeledValues) {
        this.labeledValues = labeledValues;
    }

    /**
     * @return the pinyin
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * @param pinyin
     *            the pinyin to set
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * @return the callLogs
     */
    public ArrayList<Address> getCallLogs() {
        return callLogs;
    }

    /**
     * @param callLogs
     *            the callLogs to set
     */
    public void setCallLogs(ArrayList<Address> callLogs) {
        this.callLogs = callLogs;
    }

    /**
     * @param nickname
     *            the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source
     *            the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }
}
