/*
 * Holds a region code string and three boolean flags through plain accessors; the flags default to
 * false and the code to null until set.
 */
package com.vivo.healthcode.beans;

public class GeoBean {

    private String adcode;
    /**
     * Declared boolean, so its getter is isAreaname rather than getAreaname.
     */
    private boolean areaname;
    private boolean city;
    private boolean province;

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setAreaname(boolean areaname) {
        this.areaname = areaname;
    }

    public void setCity(boolean city) {
        this.city = city;
    }

    public void setProvince(boolean province) {
        this.province = province;
    }

    public String getAdcode() {
        return adcode;
    }

    public boolean isAreaname() {
        return areaname;
    }

    public boolean isCity() {
        return city;
    }

    public boolean isProvince() {
        return province;
    }
}
