/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.definition;

/**
 * One column: its name in the database and its attribute name (the column's camelCase form).
 */
public class BeanFieldDef {

    private final String attrName;
    private final String fieldName;
    private final boolean pk;

    public BeanFieldDef(String attrName, String fieldName, boolean pk) {
        this.attrName = attrName;
        this.fieldName = fieldName;
        this.pk = pk;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isPk() {
        return pk;
    }
}
