/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.query;

import com.goldgov.kduck.dao.definition.BeanDefDepository;

import java.util.Map;

/**
 * A named query; DefaultService.getQuery finds it by queryCode() or by its class.
 */
public interface QueryCreator {

    default String queryCode() {
        return getClass().getSimpleName();
    }

    QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository depository);
}
