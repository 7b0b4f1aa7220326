/*
 * Pairs two lists by index into a HashMap: [a, b] and [1, 2] give {a=1, b=2}, and a repeated key
 * keeps the last value.
 */
package com.valdetro.blent.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapUtil {

    public static Map generateMap(ArrayList<?> keys, ArrayList<?> values) {

        Map mergedMap = new HashMap();
        int counter = 0;
        for (Object obj : values) {
            mergedMap.put(keys.get(counter), obj);
            counter++;
        }
        return mergedMap;
    }

}
