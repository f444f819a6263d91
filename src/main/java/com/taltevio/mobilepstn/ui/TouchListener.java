/*
 * Marker interface with no methods, for touch listeners to implement.
 */
package com.taltevio.mobilepstn.ui;

public interface TouchListener {}
