// Stand-in for the Baidu map SDK's MyLocationConfiguration (only its mode is named).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
