/*
 * Implements DeleteArchiveHandler as a Spring bean that only prints the deleted records to
 * standard output, ignoring the oid and entity definition.
 */
package com.telrifen.ms.authentication.baseapp;

import com.goldgov.kduck.dao.DeleteArchiveHandler;
import com.goldgov.kduck.dao.definition.BeanEntityDef;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CDeleteArchiveHandler implements DeleteArchiveHandler {

	@Override
	public void doArchive(String oid, BeanEntityDef entityDef, List<Map<String, Object>> deletedRecords) {
		// Each record map prints through its toString, so one record gives "=====>[{id=1}]"; a
		// null list throws NullPointerException.
		System.out.println("=====>" + Arrays.toString(deletedRecords.toArray()));
	}

}
