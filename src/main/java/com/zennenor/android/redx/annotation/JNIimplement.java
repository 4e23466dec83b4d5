package com.zennenor.android.redx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a declaration that the native library reaches through JNI (by name), so it must keep its
 * name and signature.
 */
@Retention(RetentionPolicy.CLASS)
public @interface JNIimplement {
}
