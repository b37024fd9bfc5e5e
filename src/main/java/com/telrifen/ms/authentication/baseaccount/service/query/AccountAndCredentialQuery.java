/*
 * Builds a select that returns the account table's columns for accounts linked to a credential row
 * whose credential_name exactly equals the credentialName parameter. The credential table drives
 * the query, and the account table is right-joined on accountId. Both table definitions are looked
 * up through the TABLE_CODE constants of AccountCredentialQuery and AccountQuery, so changing
 * those constants changes this query too.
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
public class AccountAndCredentialQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository depository) {
        BeanEntityDef crdDef = depository.getEntityDef(AccountCredentialQuery.TABLE_CODE);
        BeanEntityDef accDef = depository.getEntityDef(AccountQuery.TABLE_CODE);

        SelectBuilder selectSqlBuilder = new SelectBuilder(paramMap);
        // Only the account fields are bound, so each result row has the shape of an account even
        // though the filter is on the credential table's name.
        selectSqlBuilder
                .bindFields("acc", accDef.getFieldList())
                .from("crd", crdDef)
                .rightJoinOn("acc", accDef, "accountId")
                .where()
                .and("crd.credential_name",ConditionBuilder.ConditionType.EQUALS,"credentialName");

        return selectSqlBuilder.build();
    }
}
