/*
 * Indexes signals by signal id; a null list gives an empty map, and for duplicate ids the later
 * signal replaces the earlier one.
 */
package com.huawei.networkenergy.appplatform.logical.common.signal.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignalUtil {
    public static Map<Integer, Signal> signalListToMap(List<Signal> signalList) {
        Map<Integer, Signal> result = new HashMap<>();

        if (null == signalList) {
            return result;
        }

        for (Signal signal : signalList) {
            result.put(signal.getSigId(), signal);
        }

        return result;
    }

}
