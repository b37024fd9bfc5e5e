/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao;

import com.goldgov.kduck.dao.definition.BeanFieldDef;

import java.util.List;

/**
 * Chooses the fields a query selects.
 */
@FunctionalInterface
public interface FieldFilter {

    List<BeanFieldDef> filter(List<BeanFieldDef> fieldList);
}
