/*
 * Stand-in for the Baidu Location SDK's BDLocation (served by no registry here): a fix with its
 * address, as LocationClient hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address of the fix, or null when none was asked for or found. */
    public String getAddrStr() {
        return addrStr;
    }
}
