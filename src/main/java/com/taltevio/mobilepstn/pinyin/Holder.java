package com.taltevio.mobilepstn.pinyin;

/**
 * Empty class with no fields, methods or explicit constructor declared.
 */
public final class Holder {
}
