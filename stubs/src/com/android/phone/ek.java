/*
 * Stand-in for the vendor's key-press feedback class com.android.phone.ek, which is not this
 * project's code. The dial pads and HoldCall_activity call b() before each key; nothing here turns
 * the feedback on, so b() gives none.
 */
package com.android.phone;

public class ek {

    public void b() {
    }
}
