/*
 * Holds one account's data as entries in its ValueMap superclass: each setter stores its argument
 * under a fixed string key, and each getter reads that key back through a typed ValueMap accessor.
 * Because the keys are the constants below, an Account built from an existing map exposes
 * whichever of those keys the map already holds. Besides identity, contact and state entries, it
 * carries password, MFA, time and secret-level entries and a list of AccountCredential objects.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 账号信息
 *
 */
public class Account extends ValueMap {

    /**
     * 状态 : 1-启用, 2-禁用,3-锁定
     */
    public static final Integer ACCOUNT_STATE_ENABLED = 1, ACCOUNT_STATE_DISABLED = 2, ACCOUNT_STATE_LOCKING = 3;

    /**
     * Map keys for the entries below. Changing a string changes which entry of a wrapped map the
     * accessors see, so each string must match the name used wherever such a map is filled.
     */
    private static final String ACCOUNT_ID = "accountId";
    private static final String DISPLAY_NAME = "displayName";
    private static final String ACCOUNT_NAME = "accountName";
    private static final String ACCOUNT_STATE = "accountState";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String DESCRIPTION = "description";
    private static final String EXPIRED_TIME = "expiredTime";
    private static final String PASSWORD = "password";
    private static final String LOCKED_TIME = "lockedTime";
    //初始密码
    private static final String ORIGIN_PWD = "originPwd";
    //是否启动多因素
    private static final String ENABLE_MFA = "enableMfa";
    private static final String LAST_MODIFY_TIME = "lastModifyTime";
    //最近一次修改密码时间
    private static final String LAST_MODIFY_PASSWD_TIME = "lastModifyPasswdTime";
    private static final String CREATE_TIME = "createTime";
    private static final String RELATION_NAME = "relationName";
    private static final String CREDENTIAL_LIST = "credentialList";
    //关联人员userId
    private static final String USER_ID= "userId";
    //密级
    public static final String SECRET_LEVEL= "secretLevel";

    public Account() {
        super();
    }

    /**
     * Wraps the given map as this account's data, so the getters read entries already present
     * under the key names above; the no-argument constructor starts with no entries.
     */
    public Account(Map<String, Object> valueMap) {
        super(valueMap);
    }

    public void setCredentialList(List<AccountCredential> list){
        super.setValue(CREDENTIAL_LIST, list);
    }

    public List<AccountCredential> getCredentialList(){
        return super.getValueAsList(CREDENTIAL_LIST);
    }

    public void setAccountId(String accountId) {
        super.setValue(ACCOUNT_ID, accountId);
    }

    public String getAccountId() {
        return super.getValueAsString(ACCOUNT_ID);
    }

    public void setDisplayName(String displayName) {
        super.setValue(DISPLAY_NAME, displayName);
    }

    public String getDisplayName() {
        return super.getValueAsString(DISPLAY_NAME);
    }

    public void setAccountName(String accountName) {
        super.setValue(ACCOUNT_NAME, accountName);
    }

    public String getAccountName() {
        return super.getValueAsString(ACCOUNT_NAME);
    }

    /**
     * The values in use are the ACCOUNT_STATE_* constants (1 enabled, 2 disabled, 3 locked), but
     * nothing here checks the argument against them. They are Integer objects, so compare with
     * equals, since == on Integer compares references.
     */
    public void setAccountState(Integer accountState) {
        super.setValue(ACCOUNT_STATE, accountState);
    }

    public Integer getAccountState() {
        return super.getValueAsInteger(ACCOUNT_STATE);
    }

    public void setPhone(String phone) {
        super.setValue(PHONE, phone);
    }

    public String getPhone() {
        return super.getValueAsString(PHONE);
    }

    public void setEmail(String email) {
        super.setValue(EMAIL, email);
    }

    public String getEmail() {
        return super.getValueAsString(EMAIL);
    }

    public void setDescription(String description) {
        super.setValue(DESCRIPTION, description);
    }

    public String getDescription() {
        return super.getValueAsString(DESCRIPTION);
    }

    public void setExpiredTime(Date expiredTime) {
        super.setValue(EXPIRED_TIME, expiredTime);
    }

    public Date getExpiredTime() {
        return super.getValueAsDate(EXPIRED_TIME);
    }

    /**
     * password and originPwd are separate entries, so setting one leaves the other as it was.
     */
    public void setPassword(String password) {
        super.setValue(PASSWORD, password);
    }

    public String getPassword() {
        return super.getValueAsString(PASSWORD);
    }

    public void setLockedTime(Date lockedTime) {
        super.setValue(LOCKED_TIME, lockedTime);
    }

    public Date getLockedTime() {
        return super.getValueAsDate(LOCKED_TIME);
    }

    public void setOriginPwd(String originPwd){
        super.setValue(ORIGIN_PWD, originPwd);
    }

    public String getOriginPwd(){
        return super.getValueAsString(ORIGIN_PWD);
    }

    /**
     * The flag is an Integer, not a Boolean, and this class defines no constants for its values.
     */
    public void setEnableMfa(Integer enableMfa){
        super.setValue(ENABLE_MFA, enableMfa);
    }

    public Integer getEnableMfa(){
        return super.getValueAsInteger(ENABLE_MFA);
    }

    /**
     * lastModifyTime and lastModifyPasswdTime are separate entries; setting one does not update
     * the other.
     */
    public void setLastModifyTime(Date lastModifyTime) {
        super.setValue(LAST_MODIFY_TIME, lastModifyTime);
    }

    public Date getLastModifyTime() {
        return super.getValueAsDate(LAST_MODIFY_TIME);
    }

    public void setCreateTime(Date createTime) {
        super.setValue(CREATE_TIME, createTime);
    }

    public Date getCreateTime() {
        return super.getValueAsDate(CREATE_TIME);
    }

    public void setRelationName(String relationName) {
        super.setValue(RELATION_NAME, relationName);
    }

    public String getRelationName() {
        return super.getValueAsString(RELATION_NAME);
    }

    public void setUserId(String userId) {
        super.setValue(USER_ID, userId);
    }

    public String getUserId() {
        return super.getValueAsString(USER_ID);
    }

    public void setLastModifyPasswdTime(Date lastModifyPasswdTime) {
        super.setValue(LAST_MODIFY_PASSWD_TIME, lastModifyPasswdTime);
    }

    public Date getLastModifyPasswdTime() {
        return super.getValueAsDate(LAST_MODIFY_PASSWD_TIME);
    }

    /**
     * Stored under SECRET_LEVEL, the only key constant here that is public and so can be
     * referenced by other classes.
     */
    public void setSecretLevel(Integer secretLevel) {
        super.setValue(SECRET_LEVEL, secretLevel);
    }

    public Integer getSecretLevel() {
        return super.getValueAsInteger(SECRET_LEVEL);
    }
}
