/*
 * Contract for a host that creates and exposes a Loading indicator, together with the context the
 * indicator shows in.
 */
package com.up91.common.android.async;

import android.content.Context;

/**
 * 能够显示加载状态的宿主，如Activity。
 */
public interface ILoading {

    Loading initLoading();

    Loading getLoading();

    Context getLoadingContext();
}
