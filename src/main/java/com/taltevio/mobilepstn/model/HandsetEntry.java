/*
 * An immutable triple with no logic: the constructor fixes the three strings and they are only
 * read back, so a changed handset needs a new entry.
 */
package com.taltevio.mobilepstn.model;

/**
 * One other handset of the base, as BootService.getOtherPhones builds it from the OPTI_BS list:
 * its 3-digit id, its IP (the "number" the talkback and transfer frames carry) and its name.
 */
public final class HandsetEntry {
    private String id;

    private String number;

    private String name;

    public HandsetEntry(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public final String getId() {
        return id;
    }

    public final String getNumber() {
        return number;
    }

    public final String getName() {
        return name;
    }
}
