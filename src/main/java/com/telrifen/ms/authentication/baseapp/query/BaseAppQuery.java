/*
 * Builds the list query for the app table: it looks up the table's entity definition, binds six
 * column conditions to keys of the caller's parameter map, and sorts results newest first by
 * creation time. The service picks this creator by QUERY_CODE when it calls getQuery.
 */
package com.telrifen.ms.authentication.baseapp.query;

import com.goldgov.kduck.dao.definition.BeanDefDepository;
import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.query.QueryCreator;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.SelectBuilder;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class BaseAppQuery implements QueryCreator {
    public static final String TABLE_CODE = "BASE_APP";
    /**
     * BaseAppServiceImpl passes this key to getQuery to get this query.
     */
    public static final String QUERY_CODE = "BaseAppQuery";

    @Override
    public String queryCode() {
        return QUERY_CODE;
    }

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {

        // TABLE_CODE must match the entity definition name of the app table, or no definition is
        // found.
        BeanEntityDef beanentityDef = beanDefDepository.getEntityDef(TABLE_CODE);


        SelectBuilder builder = new SelectBuilder(beanentityDef, paramMap);

        // app_id is bound twice: IN against the appIds array used for batch lookups, and EQUALS
        // against a single appId.
        builder.where("app_name", ConditionBuilder.ConditionType.CONTAINS, "appName")
                .and("app_id", ConditionBuilder.ConditionType.IN, "appIds")
                .and("app_id", ConditionBuilder.ConditionType.EQUALS, "appId")
                .and("status", ConditionBuilder.ConditionType.EQUALS, "status")
                .and("app_key", ConditionBuilder.ConditionType.EQUALS, "appKey")
                .and("is_delete", ConditionBuilder.ConditionType.EQUALS, "isDelete")
                .orderBy().desc("create_time");
        return builder.build();
    }
}
