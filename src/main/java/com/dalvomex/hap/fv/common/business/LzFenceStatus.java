/*
 * Holds a fence status response (legality flag, error text and zone type) with plain getters and
 * setters; LzFenceService reads only the zone type.
 */
package com.dalvomex.hap.fv.common.business;

public class LzFenceStatus {
    /**
     * Defaults to false when unset.
     */
    private boolean isLegal = false;
    private String error;
    private String zoneType;

    public boolean isLegal() {
        return isLegal;
    }

    public void setLegal(boolean legal) {
        isLegal = legal;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getZoneType() {
        return zoneType;
    }

    public void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

}
