/* Stand-in for the TopOn (AnyThink) ad SDK: what an ad event is about. */
package com.anythink.core.api;

public class ATAdInfo {
    private final String unitId;

    public ATAdInfo(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + unitId + "}";
    }
}
