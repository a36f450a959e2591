/*
 * Adds the version text to the code, message and frame fields inherited from SendCmdResponse.
 */
package com.velrivik.hb2509lib.entity;

/**
 * The firmware version, as "V<major>.<minor>".
 */
public class GetVersionResult extends SendCmdResponse {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
