/*
 * A Serializable pair of a display name and a phone number. Its fields have no accessors, so only
 * the two-argument constructor sets them.
 */
package com.taltevio.mobilepstn.model;

import java.io.Serializable;

public final class ContactPair implements Serializable {

    private String displayName;

    private String phoneNumber;

    public ContactPair() {}

    public ContactPair(String name, String phone) {
        displayName = name;
        phoneNumber = phone;
    }

}
