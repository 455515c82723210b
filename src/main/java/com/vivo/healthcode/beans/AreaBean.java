package com.vivo.healthcode.beans;

/**
 * The administrative area of a coordinate, as the area server's "data" object gives it (Gson).
 */
public class AreaBean {
    private String country;
    private String province;
    private String city;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
