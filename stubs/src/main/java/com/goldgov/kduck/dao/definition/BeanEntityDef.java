/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.definition;

import java.util.List;

/**
 * One table: entity code = table name, its fields and its primary key.
 */
public class BeanEntityDef {

    private final String entityCode;
    private final List<BeanFieldDef> fieldList;

    public BeanEntityDef(String entityCode, List<BeanFieldDef> fieldList) {
        this.entityCode = entityCode;
        this.fieldList = fieldList;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public List<BeanFieldDef> getFieldList() {
        return fieldList;
    }

    public BeanFieldDef getPkFieldDef() {
        return fieldList.stream().filter(BeanFieldDef::isPk).findFirst().orElse(null);
    }

    public BeanFieldDef getFieldDef(String attrName) {
        return fieldList.stream().filter(f -> f.getAttrName().equals(attrName)).findFirst().orElse(null);
    }
}
