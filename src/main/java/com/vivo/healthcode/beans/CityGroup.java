/*
 * Holds one province's code, name and city list with three flags; the list starts empty rather
 * than null.
 */
package com.vivo.healthcode.beans;

import java.util.ArrayList;
import java.util.List;

public final class CityGroup {
    public List<CityBean> cities = new ArrayList();
    public boolean isDefault;
    public boolean isHot;
    public boolean isOpen;
    public String provinceCode;
    public String provinceName;
}
