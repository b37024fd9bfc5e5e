/*
 * Builds the select over ACCOUNT_RELATION, whose records tie an account id to an account name
 * within a system identified by system_code. The query filters by relation id, account id and
 * system code exactly, and by account name as a substring.
 */
package com.telrifen.ms.authentication.baseaccount.service.query;

import com.goldgov.kduck.dao.definition.BeanDefDepository;
import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.query.QueryCreator;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.SelectBuilder;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RelationAccountQuery implements QueryCreator {
    public static final String TABLE_CODE = "ACCOUNT_RELATION";
    /**
     * Unlike the other query codes, this one is all upper case, so any lookup by query code must
     * use RELATIONACCOUNTQUERY exactly as written.
     */
    public static final String QUERY_CODE = "RELATIONACCOUNTQUERY";

    @Override
    public String queryCode(){
        return QUERY_CODE;
    }

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository depository) {
        BeanEntityDef entityDef = depository.getEntityDef(TABLE_CODE);
        SelectBuilder selectSqlBuilder = new SelectBuilder(entityDef,paramMap);
        // All four conditions are joined with AND, so giving both accountId and systemCode narrows
        // the result to one account's entries in one system.
        selectSqlBuilder.where("relation_id",ConditionBuilder.ConditionType.EQUALS,"relationId")
                .and("account_id",ConditionBuilder.ConditionType.EQUALS,"accountId")
                .and("account_name", ConditionBuilder.ConditionType.CONTAINS,"accountName")
                .and("system_code",ConditionBuilder.ConditionType.EQUALS,"systemCode");

        return selectSqlBuilder.build();
    }
}
