/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao;

import com.goldgov.kduck.dao.definition.BeanEntityDef;

import java.util.List;
import java.util.Map;

/**
 * Receives the rows that DefaultService.delete removed; oid names that one delete.
 */
public interface DeleteArchiveHandler {

    void doArchive(String oid, BeanEntityDef entityDef, List<Map<String, Object>> deletedRecords);
}
