/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.sqlbuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.util.ObjectUtils;

/**
 * WHERE conditions joined by AND. A condition whose parameter is absent, null or empty is left
 * out; values go in as JDBC parameters.
 */
public class ConditionBuilder {

    public enum ConditionType {
        EQUALS, CONTAINS, IN
    }

    private final Map<String, Object> paramMap;
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private final OrderBuilder orderBuilder = new OrderBuilder();

    ConditionBuilder(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public ConditionBuilder and(String column, ConditionType type, String paramName) {
        Object value = paramMap == null ? null : paramMap.get(paramName);
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        switch (type) {
            case CONTAINS:
                conditions.add(column + " LIKE ?");
                params.add("%" + value + "%");
                break;
            case IN:
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : value.getClass().isArray() ? Arrays.asList(ObjectUtils.toObjectArray(value))
                        : Collections.singletonList(value);
                conditions.add(column + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")");
                params.addAll(values);
                break;
            default:
                conditions.add(column + " = ?");
                params.add(value);
        }
        return this;
    }

    public OrderBuilder orderBy() {
        return orderBuilder;
    }

    boolean isEmpty() {
        return conditions.isEmpty();
    }

    String toSql() {
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    List<Object> getParams() {
        return params;
    }

    String orderBySql() {
        return orderBuilder.orders.isEmpty() ? "" : " ORDER BY " + String.join(", ", orderBuilder.orders);
    }

    public static class OrderBuilder {

        private final List<String> orders = new ArrayList<>();

        public OrderBuilder desc(String column) {
            orders.add(column + " DESC");
            return this;
        }
    }
}
