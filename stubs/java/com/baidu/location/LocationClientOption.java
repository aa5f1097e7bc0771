// Stand-in for the Baidu location SDK's client options: only the scan span changes what LocationClient does.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Battery_Saving }

    /** Milliseconds between reports while started; below 1000 a start gives a single report. */
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    /**
     * Ignored: fixes keep the WGS84 coordinates LocationManager gives, whatever type is asked for.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedNewVersionRgc(boolean need) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }
}
