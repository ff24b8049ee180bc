package com.mellarix.grido.PhotoSelcetion;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders the album maps by the number under key: "dsc" puts the largest first, any other order
 * the smallest.
 */
public class MapComparator implements Comparator<HashMap<String, String>> {
    private final String key;
    private final String order;

    public MapComparator(String key, String order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        int result = Long.compare(Long.parseLong(first.get(key)), Long.parseLong(second.get(key)));
        return order.equals("dsc") ? -result : result;
    }
}
