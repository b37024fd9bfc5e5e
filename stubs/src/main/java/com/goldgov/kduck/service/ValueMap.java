/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of attribute name to value, with typed readers.
 */
public class ValueMap extends HashMap<String, Object> {

    public ValueMap() {
        super();
    }

    public ValueMap(Map<String, Object> map) {
        super(map);
    }

    public void setValue(String name, Object value) {
        put(name, value);
    }

    public String getValueAsString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Integer getValueAsInteger(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return null;
        }
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
    }

    public int getValueAsInt(String name) {
        Integer value = getValueAsInteger(name);
        return value == null ? 0 : value;
    }

    public Date getValueAsDate(String name) {
        Object value = get(name);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return new Date(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getValueAsList(String name) {
        return (List<T>) get(name);
    }
}
