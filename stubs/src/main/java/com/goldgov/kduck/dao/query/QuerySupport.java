/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.query;

import com.goldgov.kduck.dao.FieldFilter;
import com.goldgov.kduck.dao.definition.BeanFieldDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Built SQL with its JDBC parameters. A select keeps its fields apart, so that a FieldFilter can
 * narrow them and a count can replace them.
 */
public class QuerySupport {

    private final Map<BeanFieldDef, String> fields;
    private final String body;
    private final String orderBy;
    private final List<Object> params;

    public QuerySupport(Map<BeanFieldDef, String> fields, String body, String orderBy, List<Object> params) {
        this.fields = fields;
        this.body = body;
        this.orderBy = orderBy;
        this.params = params;
    }

    public String getSql() {
        return getSql(null);
    }

    public String getSql(FieldFilter filter) {
        if (fields == null) {
            return body;
        }
        List<BeanFieldDef> fieldList = new ArrayList<>(fields.keySet());
        if (filter != null) {
            fieldList = filter.filter(fieldList);
        }
        String columns = fieldList.stream()
                .map(f -> fields.get(f) + "\"" + f.getFieldName() + "\" AS \"" + f.getAttrName() + "\"")
                .collect(Collectors.joining(", "));
        return "SELECT " + columns + body + orderBy;
    }

    public String getCountSql() {
        return "SELECT COUNT(*)" + body;
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
