/*
 * Ordered string map for request parameters. put chains, a repeated key keeps its first position,
 * and keySet iterates in insertion order, which httpPost relies on when building the form.
 */
package com.weltania.android.utils;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 按加入顺序保存的参数表（签名依赖此顺序）
 */
public class BRHashMap {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public BRHashMap put(String key, String value) {
        map.put(key, value);
        return this;
    }

    public String get(String key) {
        return map.get(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }
}
