/*
 * Holds one link between an account and a system as ValueMap entries: the relation's own id, the
 * account's id and name, and the system's code and name. Each entry is written and read under a
 * fixed key by its accessor pair. It is the record type that RelationAccountService takes and
 * returns.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Map;

/**
 * Silences the compiler warning about a serializable class that declares no serialVersionUID.
 */
@SuppressWarnings("serial")
public class RelationAccount extends ValueMap {

    private static final String RELATION_ID = "relationId";
    /**
     * These account keys use the same strings that Account uses for its id and name entries.
     */
    private static final String ACCOUNT_ID = "accountId";
    private static final String ACCOUNT_NAME = "accountName";
    private static final String SYSTEM_NAME = "systemName";
    private static final String SYSTEM_CODE = "systemCode";

    public RelationAccount() {
        super();
    }

    public RelationAccount(Map<String, Object> valueMap) {
        super(valueMap);
    }

    public void setRelationId(String relationId) {
        super.setValue(RELATION_ID, relationId);
    }

    public String getRelationId() {
        return super.getValueAsString(RELATION_ID);
    }

    public void setAccountId(String accountId) {
        super.setValue(ACCOUNT_ID, accountId);
    }

    public String getAccountId() {
        return super.getValueAsString(ACCOUNT_ID);
    }
    public void setAccountName(String accountName) {
        super.setValue(ACCOUNT_NAME, accountName);
    }

    public String getAccountName() {
        return super.getValueAsString(ACCOUNT_NAME);
    }

    public void setSystemCode(String systemCode) {
        super.setValue(SYSTEM_CODE, systemCode);
    }

    public String getSystemCode() {
        return super.getValueAsString(SYSTEM_CODE);
    }
    public void setSystemName(String systemName) {
        super.setValue(SYSTEM_NAME, systemName);
    }

    public String getSystemName() {
        return super.getValueAsString(SYSTEM_NAME);
    }
}
