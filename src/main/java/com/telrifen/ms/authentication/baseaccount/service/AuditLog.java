/*
 * Holds one audit log record as ValueMap entries: who acted (user id and name, IP, device, login
 * mode), where (module, operation, method, URL), when, the log type and the operation content.
 * Each accessor pair writes and reads one fixed key, and the LOG_TYPE_* constants name the type
 * codes. createTime is kept as a String here, not a Date as in Account.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Map;

/**
 * 审计
 *
 */
@SuppressWarnings("all")
public class AuditLog extends ValueMap {

    /**
     * Map keys. An AuditLog wrapped around an existing map reads its entries under exactly these
     * names.
     */
    private static final String LOG_ID = "logId";
    private static final String MODULE_NAME = "moduleName";
    private static final String MODULE_CODE = "moduleCode";
    private static final String OPERATE_CODE = "operateCode";
    private static final String OPERATE_NAME = "operateName";
    private static final String METHOD = "method";
    private static final String USER_ID = "userId";
    /**
     * USER_NAME, DEVICE_NAME and LOGIN_MODE are public, unlike the other keys, so other classes
     * can use these entry names directly.
     */
    public static final String USER_NAME = "userName";
    private static final String IP = "ip";
    private static final String URL = "url";
    private static final String CREATE_TIME = "createTime";

    private static final String LOG_TYPE = "logType";
    private static final String OPERATE_CONTENT = "operateContent";
    //设备名称
    public static final String DEVICE_NAME = "deviceName";
    //登录方式
    public static final String LOGIN_MODE = "loginMode";
    //日志类型
    public static final String LOG_TYPE_LOGIN = "1";
    /**
     * The type codes are Strings from "1" to "5", while setLogType takes an Integer. To pass one,
     * convert it first: Integer.valueOf(AuditLog.LOG_TYPE_ADMIN) gives 3.
     */
    public static final String LOG_TYPE_BUSINESS = "2";
    public static final String LOG_TYPE_ADMIN = "3";
    public static final String LOG_TYPE_AUDIT = "4";
    public static final String LOG_TYPE_SECRET = "5";


    public AuditLog() {
        super();
    }

    /**
     * Takes a raw Map, so a map of any type parameters is accepted; the class-wide
     * SuppressWarnings hides the resulting raw-type warnings.
     */
    public AuditLog(Map valueMap) {
        super(valueMap);
    }

    public void setLogId(String logId) {
        super.setValue(LOG_ID, logId);
    }

    public String getLogId() {
        return super.getValueAsString(LOG_ID);
    }

    public void setMethod(String method) {
        super.setValue(METHOD, method);
    }

    public String getMethod() {
        return super.getValueAsString(METHOD);
    }

    public void setUserId(String userId) {
        super.setValue(USER_ID, userId);
    }

    public String getUserId() {
        return super.getValueAsString(USER_ID);
    }

    public void setIp(String ip) {
        super.setValue(IP, ip);
    }

    public String getIp() {
        return super.getValueAsString(IP);
    }

    public void setUrl(String url) {
        super.setValue(URL, url);
    }

    public String getUrl() {
        return super.getValueAsString(URL);
    }

    /**
     * The caller picks the time format, because nothing in this class parses or checks the string.
     */
    public void setCreateTime(String createTime) {
        super.setValue(CREATE_TIME, createTime);
    }

    public String getCreateTime() {
        return super.getValueAsString(CREATE_TIME);
    }

    public void setModuleName(String moduleName) {
        super.setValue(MODULE_NAME, moduleName);
    }

    public String getModuleName() {
        return super.getValueAsString(MODULE_NAME);
    }

    public void setOperateName(String operateName) {
        super.setValue(OPERATE_NAME, operateName);
    }

    public String getOperateName() {
        return super.getValueAsString(OPERATE_NAME);
    }

    public void setModuleCode(String moduleCode) {
        super.setValue(MODULE_CODE, moduleCode);
    }

    public String getModuleCode() {
        return super.getValueAsString(MODULE_CODE);
    }

    public void setOperateCode(String operateCode) {
        super.setValue(OPERATE_CODE, operateCode);
    }

    public String getOperateCode() {
        return super.getValueAsString(OPERATE_CODE);
    }

    public void setLogType(Integer logType) {
        super.setValue(LOG_TYPE, logType);
    }

    /**
     * Read through getValueAsInteger. To test the type, compare the result with equals against
     * Integer.valueOf of a LOG_TYPE_* constant, not against the string itself.
     */
    public Integer getLogType() {
        return super.getValueAsInteger(LOG_TYPE);
    }

    public void setOperateContent(String operateContent) {
        super.setValue(OPERATE_CONTENT, operateContent);
    }

    public String getOperateContent() {
        return super.getValueAsString(OPERATE_CONTENT);
    }

    public void setUserName(String userName) {
        super.setValue(USER_NAME, userName);
    }

    public String getUserName() {
        return super.getValueAsString(USER_NAME);
    }

    public void setDeviceName(String deviceName) {
        super.setValue(DEVICE_NAME, deviceName);
    }

    public String getDeviceName() {
        return super.getValueAsString(DEVICE_NAME);
    }

    public void setLoginMode(String loginMode) {
        super.setValue(LOGIN_MODE, loginMode);
    }

    public String getLoginMode() {
        return super.getValueAsString(LOGIN_MODE);
    }


}
