/*
 * Defines the ACCOUNT_CONFIG lookup, registered under the code AccountConfigQuery: the select
 * filters configuration rows by exact credential_id and exact config_code, joined with AND.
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
public class AccountConfigQuery implements QueryCreator {
    public static final String TABLE_CODE = "ACCOUNT_CONFIG";
    public static final String QUERY_CODE = "AccountConfigQuery";
    @Override
    public String queryCode(){
        return QUERY_CODE;
    }
    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository depository) {
        BeanEntityDef entityDef = depository.getEntityDef(TABLE_CODE);
        SelectBuilder selectSqlBuilder = new SelectBuilder(entityDef,paramMap);
        // The third argument of each condition is a key in paramMap, not a value, so callers must
        // supply credentialId and configCode under exactly these names to reach these columns.
        selectSqlBuilder.where("credential_id",ConditionBuilder.ConditionType.EQUALS,"credentialId")
                .and("config_code",ConditionBuilder.ConditionType.EQUALS,"configCode");

        return selectSqlBuilder.build();
    }
}
