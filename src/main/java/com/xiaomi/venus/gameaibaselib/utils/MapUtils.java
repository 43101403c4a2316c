/*
 * Walks a raw Map's entries and hands each key and value to a callback, cast unchecked to the
 * consumer's types. A null or empty map, or a null consumer, does nothing.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import java.util.Map;
import java.util.Set;

public class MapUtils {

    public static <T, U> void forEach(Map map, EachConsumer<T, U> consumer) {
        if (map == null || map.isEmpty())
            return;
        Set<Map.Entry<T, U>> set = map.entrySet();
        for (Map.Entry<T, U> entry : set) {
            if (consumer != null)
                consumer.each(entry.getKey(), entry.getValue());
        }
    }

    public interface EachConsumer<T, U> {
        void each(T key, U u);
    }
}
