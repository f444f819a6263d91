package com.android.phone;

/**
 * The vendor's key-press feedback helper. The dial pads call b() before each key; nothing here
 * turns the feedback on, so b() gives none.
 */
public class ek {

    public void b() {
    }
}
