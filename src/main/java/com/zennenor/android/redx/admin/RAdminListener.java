package com.zennenor.android.redx.admin;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Receives the events of {@link RAdmin}.
 */
@JNIimplement
public interface RAdminListener
{
}
