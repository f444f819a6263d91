package com.android.phone;

/**
 * The vendor's key-press feedback helper (HapticFeedback). The dial pads call b() before each key;
 * feedback is only given once it is enabled through init(Context, boolean), which nothing here
 * calls, so b() gives none.
 */
public class ek {

    public void b() {
    }
}
