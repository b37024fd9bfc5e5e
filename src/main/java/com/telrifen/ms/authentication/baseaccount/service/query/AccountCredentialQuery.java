/*
 * Builds the filtered select over ACCOUNT_CREDENTIAL rows, combining conditions on credential id,
 * owning account, name, type and state with AND. Two columns each carry two conditions fed by
 * different parameter keys, so the key a caller fills decides which kind of match applies to that
 * column.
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
public class AccountCredentialQuery implements QueryCreator {
    public static final String TABLE_CODE = "ACCOUNT_CREDENTIAL";

    public static final String QUERY_CODE = "AccountCredentialQuery";

    @Override
    public String queryCode(){
        return QUERY_CODE;
    }

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository depository) {
        BeanEntityDef entityDef = depository.getEntityDef(TABLE_CODE);
        SelectBuilder selectSqlBuilder = new SelectBuilder(entityDef,paramMap);
        // credential_id matches a single value via credentialId or a set via credentialIds.
        // credential_name matches as a substring via credentialName but exactly via
        // accountCredentialName. The same credentialName key is an exact match in
        // AccountAndCredentialQuery, so one key behaves differently between the two queries.
        selectSqlBuilder.where("credential_id",ConditionBuilder.ConditionType.EQUALS,"credentialId")
                .and("credential_id",ConditionBuilder.ConditionType.IN,"credentialIds")
                .and("account_id",ConditionBuilder.ConditionType.EQUALS,"accountId")
                .and("credential_name", ConditionBuilder.ConditionType.CONTAINS,"credentialName")
                .and("credential_type",ConditionBuilder.ConditionType.EQUALS,"credentialType")
                .and("state", ConditionBuilder.ConditionType.EQUALS,"state")
                .and("credential_name", ConditionBuilder.ConditionType.EQUALS,"accountCredentialName");

        return selectSqlBuilder.build();
    }
}
