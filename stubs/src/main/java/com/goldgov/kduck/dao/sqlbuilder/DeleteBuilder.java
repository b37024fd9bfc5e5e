/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.sqlbuilder;

import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.query.QuerySupport;

import java.util.Map;

/**
 * Deletes the rows the conditions match. With no condition left, it deletes nothing.
 */
public class DeleteBuilder extends SqlBuilder {

    private final BeanEntityDef entityDef;

    public DeleteBuilder(BeanEntityDef entityDef, Map<String, Object> paramMap) {
        super(paramMap);
        this.entityDef = entityDef;
    }

    @Override
    public QuerySupport build() {
        String sql = conditionBuilder.isEmpty() ? null : "DELETE FROM " + entityDef.getEntityCode() + conditionBuilder.toSql();
        return new QuerySupport(null, sql, null, conditionBuilder.getParams());
    }
}
