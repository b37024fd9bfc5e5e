/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.module.resource.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Map;

/**
 * An operation: its path (an Ant pattern) under "operatePath" and its HTTP method under "method".
 */
public class ResourceOperate extends ValueMap {

    public ResourceOperate(Map<String, Object> valueMap) {
        super(valueMap);
    }

    public String getOperatePath() {
        return getValueAsString("operatePath");
    }
}
