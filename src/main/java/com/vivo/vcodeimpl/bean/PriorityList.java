/*
 * Holds three lists of item names that Gson fills from the JSON keys K, F and N, and maps an item
 * name to a priority level from 0 to 3.
 */
package com.vivo.vcodeimpl.bean;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.utils.JsonUtil;

import java.util.List;

public class PriorityList {
    @SerializedName("K")
    private List<String> lowPriorityItems;
    @SerializedName("F")
    private List<String> highPriorityItems;
    @SerializedName("N")
    private List<String> mediumPriorityItems;

    /**
     * 0:invalid
     * 1:low priority
     * 2:normal priority
     * 3: high priority
     */
    public int getPriority(String itemName) {
        synchronized (this) {
            // The lists are checked from high to low, so a name found in several lists gets the
            // highest level. Null lists are skipped, and a name found in none returns 0.
            if (highPriorityItems != null && highPriorityItems.contains(itemName)) {
                return 3;
            }
            if (mediumPriorityItems != null && mediumPriorityItems.contains(itemName)) {
                return 2;
            }
            if (lowPriorityItems != null && lowPriorityItems.contains(itemName)) {
                return 1;
            }
            return 0;
        }
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
