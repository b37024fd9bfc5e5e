/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.sqlbuilder;

import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.definition.BeanFieldDef;
import com.goldgov.kduck.dao.query.QuerySupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sets every column whose attribute the map holds, on the rows the conditions match. With no
 * condition left, it changes nothing.
 */
public class UpdateBuilder extends SqlBuilder {

    private final BeanEntityDef entityDef;

    public UpdateBuilder(BeanEntityDef entityDef, Map<String, Object> valueMap) {
        super(valueMap);
        this.entityDef = entityDef;
    }

    @Override
    public QuerySupport build() {
        List<String> sets = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (BeanFieldDef f : entityDef.getFieldList()) {
            if (!f.isPk() && paramMap.containsKey(f.getAttrName())) {
                sets.add("\"" + f.getFieldName() + "\" = ?");
                params.add(paramMap.get(f.getAttrName()));
            }
        }
        if (sets.isEmpty() || conditionBuilder.isEmpty()) {
            return new QuerySupport(null, null, null, params);
        }
        params.addAll(conditionBuilder.getParams());
        return new QuerySupport(null, "UPDATE " + entityDef.getEntityCode() + " SET " + String.join(", ", sets)
                + conditionBuilder.toSql(), null, params);
    }
}
