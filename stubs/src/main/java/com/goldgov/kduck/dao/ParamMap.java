/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a parameter map: ParamMap.create(k, v).set(k, v).toMap().
 */
public class ParamMap {

    private final Map<String, Object> map = new HashMap<>();

    public static ParamMap create(String name, Object value) {
        return new ParamMap().set(name, value);
    }

    public ParamMap set(String name, Object value) {
        map.put(name, value);
        return this;
    }

    public Map<String, Object> toMap() {
        return map;
    }
}
