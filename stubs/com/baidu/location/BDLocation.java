// Stand-in for the Baidu location SDK's BDLocation: one fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    public BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Always 0 here, where Baidu gives the fix's accuracy radius in metres.
     */
    public float getRadius() {
        return 0;
    }

    public Address getAddress() {
        return address;
    }
}
