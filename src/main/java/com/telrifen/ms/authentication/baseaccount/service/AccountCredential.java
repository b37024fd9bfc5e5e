/*
 * A login credential row kept in a ValueMap: the account it belongs to, its name, its type and its
 * state. Typed getters and setters read and write fixed keys of the underlying map.
 * AccountServiceImpl creates one enabled credential for each non-blank login name, phone and email
 * of an account.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Map;

/**
 * 账号凭证：登录名、手机号、邮箱等可用于登录的名称
 */
public class AccountCredential extends ValueMap {

    /**
     * 状态：1-启用，2-禁用
     */
    public static final Integer STATE_ENABLE = 1, STATE_DISABLE = 2;

    /**
     * 凭证类型：1-登录名，2-手机号，3-邮箱，4-企业微信
     */
    public static final Integer CREDENTIALTYPE_ACCOUNTNAME = 1, CREDENTIALTYPE_PHONE = 2, CREDENTIALTYPE_EMAIL = 3, CREDENTIALTYPE_WXCP = 4;

    /**
     * The map keys used by the accessors below; code that builds a query map for credentials must
     * use the same keys.
     */
    private static final String CREDENTIAL_ID = "credentialId";
    private static final String ACCOUNT_ID = "accountId";
    private static final String CREDENTIAL_NAME = "credentialName";
    private static final String CREDENTIAL_TYPE = "credentialType";
    private static final String STATE = "state";

    public AccountCredential() {
        super();
    }

    /**
     * Wraps a row map, for example a query result, so that its keys can be read through the typed
     * getters.
     */
    public AccountCredential(Map<String, Object> valueMap) {
        super(valueMap);
    }

    public void setCredentialId(String credentialId) {
        super.setValue(CREDENTIAL_ID, credentialId);
    }

    public String getCredentialId() {
        return super.getValueAsString(CREDENTIAL_ID);
    }

    public void setAccountId(String accountId) {
        super.setValue(ACCOUNT_ID, accountId);
    }

    public String getAccountId() {
        return super.getValueAsString(ACCOUNT_ID);
    }

    public void setCredentialName(String credentialName) {
        super.setValue(CREDENTIAL_NAME, credentialName);
    }

    public String getCredentialName() {
        return super.getValueAsString(CREDENTIAL_NAME);
    }

    public void setCredentialType(Integer credentialType) {
        // Expected to be one of the CREDENTIALTYPE_ constants above.
        super.setValue(CREDENTIAL_TYPE, credentialType);
    }

    public Integer getCredentialType() {
        // Goes through getValueAsInteger, so a value stored in the map as another number type is
        // still read as an Integer.
        return super.getValueAsInteger(CREDENTIAL_TYPE);
    }

    public void setState(Integer state) {
        // Expected to be STATE_ENABLE or STATE_DISABLE.
        super.setValue(STATE, state);
    }

    public Integer getState() {
        return super.getValueAsInteger(STATE);
    }
}
