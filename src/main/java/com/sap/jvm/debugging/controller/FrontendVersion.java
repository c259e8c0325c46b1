/*
 * Holds the protocol version a frontend announced in the handshake. The factory creates one
 * holder per connection attempt and fills it only when the peer opens with the backend magic word;
 * a plain JDWP peer leaves both numbers at 0.
 */
package com.sap.jvm.debugging.controller;

/**
 * The major and minor protocol version of the connected frontend.
 */
public final class FrontendVersion {
    private int majorVersion;
    private int minorVersion;

    /**
     * @return the major version, 0 if the frontend sent none
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    /**
     * @return the minor version, 0 if the frontend sent none
     */
    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }
}
