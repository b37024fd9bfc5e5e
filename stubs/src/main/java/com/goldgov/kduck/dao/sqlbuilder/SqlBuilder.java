/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.sqlbuilder;

import com.goldgov.kduck.dao.query.QuerySupport;

import java.util.Map;

/**
 * What the select, update and delete builders share: the parameter map and its conditions.
 */
public abstract class SqlBuilder {

    protected final Map<String, Object> paramMap;
    protected final ConditionBuilder conditionBuilder;

    protected SqlBuilder(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
        this.conditionBuilder = new ConditionBuilder(paramMap);
    }

    public ConditionBuilder where() {
        return conditionBuilder;
    }

    public ConditionBuilder where(String column, ConditionBuilder.ConditionType type, String paramName) {
        return conditionBuilder.and(column, type, paramName);
    }

    public abstract QuerySupport build();
}
