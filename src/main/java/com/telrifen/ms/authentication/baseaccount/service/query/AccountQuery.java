/*
 * Builds the account search over the ACCOUNT table as a chain of AND conditions, each tied to one
 * parameter key, and orders the rows by create_time. Name, phone and email each pair a substring
 * condition with an exact one. User ids and account ids can each be given as a single value or as
 * a collection.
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
public class AccountQuery implements QueryCreator {
    public static final String TABLE_CODE = "ACCOUNT";
    public static final String QUERY_CODE = "AccountQuery";
    @Override
    public String queryCode(){
        return QUERY_CODE;
    }
    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository depository) {
        BeanEntityDef entityDef = depository.getEntityDef(TABLE_CODE);
        SelectBuilder selectSqlBuilder = new SelectBuilder(entityDef,paramMap);
        // The exact-match keys must be spelled exactly as written, equalsName, equalsphone and
        // equalemail. A caller who passes the plain key, for example phone, gets the substring
        // form instead. secretLevel has only an IN condition, so it expects a collection of
        // levels. Rows come back with the newest create_time first.
        selectSqlBuilder.where("account_id",ConditionBuilder.ConditionType.EQUALS,"accountId")
                .and("display_name", ConditionBuilder.ConditionType.CONTAINS,"displayName")
                .and("account_name",ConditionBuilder.ConditionType.CONTAINS,"accountName")
                .and("account_name",ConditionBuilder.ConditionType.EQUALS,"equalsName")
                .and("phone", ConditionBuilder.ConditionType.CONTAINS,"phone")
                .and("phone", ConditionBuilder.ConditionType.EQUALS,"equalsphone")
                .and("email", ConditionBuilder.ConditionType.CONTAINS,"email")
                .and("email", ConditionBuilder.ConditionType.EQUALS,"equalemail")
                .and("account_state", ConditionBuilder.ConditionType.EQUALS,"accountState")
                .and("user_id", ConditionBuilder.ConditionType.EQUALS,"userId")
                .and("user_id", ConditionBuilder.ConditionType.IN,"userIds")
                .and("account_id", ConditionBuilder.ConditionType.IN,"accountIds")
                .and("secret_level", ConditionBuilder.ConditionType.IN,"secretLevel")
                .orderBy().desc("create_time");
        return selectSqlBuilder.build();
    }
}
