/*
 * Callback interface that hands a single string value to its implementer.
 */
package com.taltevio.mobilepstn.ui;

public interface ValueCallback {
    void onValue(String value);
}
