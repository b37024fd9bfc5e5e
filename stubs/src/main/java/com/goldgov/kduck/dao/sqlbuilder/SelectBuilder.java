/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.sqlbuilder;

import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.definition.BeanFieldDef;
import com.goldgov.kduck.dao.query.QuerySupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectBuilder extends SqlBuilder {

    private final Map<BeanFieldDef, String> fields = new LinkedHashMap<>();
    private final StringBuilder from = new StringBuilder(" FROM ");
    private String fromAlias;
    private BeanEntityDef fromDef;

    public SelectBuilder(Map<String, Object> paramMap) {
        super(paramMap);
    }

    /**
     * Selects every field of the entity's table.
     */
    public SelectBuilder(BeanEntityDef entityDef, Map<String, Object> paramMap) {
        super(paramMap);
        bindFields(null, entityDef.getFieldList());
        from.append(entityDef.getEntityCode());
    }

    public SelectBuilder bindFields(String alias, List<BeanFieldDef> fieldList) {
        fieldList.forEach(f -> fields.put(f, alias == null ? "" : alias + "."));
        return this;
    }

    public SelectBuilder from(String alias, BeanEntityDef entityDef) {
        from.append(entityDef.getEntityCode()).append(' ').append(alias);
        fromAlias = alias;
        fromDef = entityDef;
        return this;
    }

    /**
     * RIGHT JOIN on the column of the given attribute in both tables.
     */
    public SelectBuilder rightJoinOn(String alias, BeanEntityDef entityDef, String attrName) {
        from.append(" RIGHT JOIN ").append(entityDef.getEntityCode()).append(' ').append(alias)
                .append(" ON ").append(fromAlias).append(".\"").append(fromDef.getFieldDef(attrName).getFieldName())
                .append("\" = ").append(alias).append(".\"").append(entityDef.getFieldDef(attrName).getFieldName()).append('"');
        return this;
    }

    @Override
    public QuerySupport build() {
        return new QuerySupport(fields, from + conditionBuilder.toSql(), conditionBuilder.orderBySql(), conditionBuilder.getParams());
    }
}
