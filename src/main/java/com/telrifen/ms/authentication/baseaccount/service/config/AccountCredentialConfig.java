/*
 * Older bean, marked deprecated, that holds the auto-allocation switch, a login-name rule code,
 * excluded pinyin suffixes and credential types. allocation is a primitive boolean that defaults
 * to false and can never be null, unlike the Integer 1/2 flags in AccountAllocateConfig. The two
 * arrays start as null.
 */
package com.telrifen.ms.authentication.baseaccount.service.config;

/**
 * 用户账号凭证类型配置
 */
@Deprecated
public class AccountCredentialConfig {

    public static final String CONFIG_CODE = "ACCOUNT_ASSIGN_RULE";

    // 账号自动分配 是否
    private boolean allocation;
    // 登录名自动生成规则
    private Integer accountRules;
    // 基于中文姓名的拼音，防重不用的后缀
    private String[] notSuffix;
    //凭证类型
    private String[] credentialType;

    public String[] getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(String[] credentialType) {
        this.credentialType = credentialType;
    }

    /**
     * Uses the is-prefix that bean conventions give to primitive boolean properties.
     */
    public boolean isAllocation() {
        return allocation;
    }

    public void setAllocation(boolean allocation) {
        this.allocation = allocation;
    }

    public Integer getAccountRules() {
        return accountRules;
    }

    public void setAccountRules(Integer accountRules) {
        this.accountRules = accountRules;
    }

    public String[] getNotSuffix() {
        return notSuffix;
    }

    public void setNotSuffix(String[] notSuffix) {
        this.notSuffix = notSuffix;
    }
}
