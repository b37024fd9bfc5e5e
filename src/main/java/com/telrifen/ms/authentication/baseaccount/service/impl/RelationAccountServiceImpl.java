/*
 * Stores relation accounts, which link an account to its name in another system identified by a
 * system code. Lists and deletes go straight through the kduck DefaultService. addRelation allows
 * at most one relation per account and system, and delRelationBySystemCode removes every relation
 * of one system at once.
 */
package com.telrifen.ms.authentication.baseaccount.service.impl;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.DeleteBuilder;
import com.goldgov.kduck.service.DefaultService;
import com.goldgov.kduck.service.Page;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccount;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccountService;
import com.telrifen.ms.authentication.baseaccount.service.query.RelationAccountQuery;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RelationAccountServiceImpl extends DefaultService implements RelationAccountService {

    @Override
    public void delRelationBySystemCode(String key_system_code) {
        // Deletes every relation whose system_code equals the given code, whatever account it
        // belongs to.
        DeleteBuilder builder = new DeleteBuilder(getEntityDef(RelationAccountQuery.TABLE_CODE), ParamMap.create("systemCode", key_system_code).toMap());
        builder.where("system_code", ConditionBuilder.ConditionType.EQUALS, "systemCode");
        executeUpdate(builder.build());
    }

    @Override
    public List<RelationAccount> listRelation(RelationAccount relationAccount, Page page) {
        // The query is filtered by the fields set on relationAccount, and each result row map is
        // wrapped as a RelationAccount.
        return list(getQuery(RelationAccountQuery.class, relationAccount), page).stream().map(RelationAccount::new).collect(Collectors.toList());
    }

    @Override
    public void delRelation(String[] relationId) {
        delete(RelationAccountQuery.TABLE_CODE, relationId);
    }

    @Override
    public void updRelation(RelationAccount relationAccount) {
        update(RelationAccountQuery.TABLE_CODE, relationAccount);
    }

    /**
     * 该账户在该系统中已有关联账号时返回false
     */
    @Override
    public Boolean addRelation(RelationAccount relationAccount) {
        // Both accountId and systemCode are filter keys, so the count covers only this account in
        // this system.
        Map<String, Object> condition = ParamMap.create("accountId", relationAccount.getAccountId())
                .set("systemCode", relationAccount.getSystemCode()).toMap();
        // Returns false without writing when a relation exists, keeping one relation per account
        // and system.
        if (count(getQuery(RelationAccountQuery.class, condition)) > 0) {
            return false;
        }
        add(RelationAccountQuery.TABLE_CODE, relationAccount);
        return true;
    }

    @Override
    public List<RelationAccount> getRelation(RelationAccount relationAccount) {
        // Unlike listRelation, this returns every match without paging.
        return listForBean(getQuery(RelationAccountQuery.class, relationAccount), RelationAccount::new);
    }
}
