/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A list of rows.
 */
public class ValueMapList extends ArrayList<ValueMap> {

    /**
     * The values of one attribute, row by row.
     */
    public List<Object> getValueList(String name) {
        return stream().map(valueMap -> valueMap.get(name)).collect(Collectors.toList());
    }
}
