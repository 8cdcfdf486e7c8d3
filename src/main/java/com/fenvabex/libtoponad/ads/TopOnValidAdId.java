package com.fenvabex.libtoponad.ads;

import android.text.TextUtils;

/** Tells a usable TopOn id from a missing one. */
public class TopOnValidAdId {
    public static final TopOnValidAdId topOnValidAdId = new TopOnValidAdId();

    public boolean isValidAdUnitId(String id) {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(id.trim());
    }
}
