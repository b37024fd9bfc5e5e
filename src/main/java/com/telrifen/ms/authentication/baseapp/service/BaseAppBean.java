/*
 * Typed view over a key-value map that holds one app record. Each setter puts a value under a
 * fixed string key, and each getter reads it back through the map's typed accessors. The query
 * parameters and the service's setValue and getValueAsString calls use these same key names, so
 * bean access and raw map access reach the same entries. Constants give token lifetimes and the
 * codes for status and deletion.
 */
package com.telrifen.ms.authentication.baseapp.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Date;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class BaseAppBean extends ValueMap {
    /**
     * Access token lifetime given to new clients: 7200 seconds is two hours.
     */
    public static final int ACCESS_TOKEN_VALIDITY_SECONDS = 7200;
    /**
     * Refresh token lifetime given to new clients: 604800 seconds is seven days (7 × 86400).
     */
    public static final int REFRESH_TOKEN_VALIDITY_SECONDS = 604800;

    public static final int STATUS_ONLINE = 0;
    public static final int STATUS_OFFLINE = 1;

    /**
     * IS_DELETE_TRUE is 0 and IS_DELETE_FALSE is 1; addBaseApp writes IS_DELETE_TRUE on each new
     * app, and deleteBaseApp selects rows by the same value.
     */
    public static final int IS_DELETE_TRUE = 0;
    public static final int IS_DELETE_FALSE = 1;


    /**
     * Changing a key breaks the service's string-keyed reads and any query parameter of the same
     * name.
     */
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    private static final String APP_NAME = "appName";

    private static final String APP_ICON = "appIcon";

    private static final String APP_SECRET = "appSecret";

    private static final String APP_DESCRIBE = "appDescribe";

    private static final String APP_TYPE = "appType";

    private static final String CREATE_TIME = "createTime";

    private static final String MODIFY_TIME = "modifyTime";

    private static final String STATUS = "status";

    private static final String IS_DELETE = "isDelete";

    private static final String APP_OWNER = "appOwner";

    private static final String OWNER_CONTACT = "ownerContact";

    private static final String APP_NAME_EN = "appNameEn";

    private static final String APP_OS = "appOS";

    /**
     * This accessor pair is spelled appID but stores under the appId key, which addBaseApp fills
     * with the current time in milliseconds.
     */
    public void setAppID(String appId) {
        put(APP_ID, appId);
    }

    public String getAppID() {
        return this.getValueAsString(APP_ID);
    }

    public void setAppKey(String value) {
        put(APP_KEY, value);
    }

    public String getAppKey() {
        return getValueAsString(APP_KEY);
    }

    /**
     * 应用名称
     */

    public void setAppName(String value) {
        put(APP_NAME, value);
    }

    /**
     * Bean Validation reads the constraint from the getter, so a bean that is validated must have
     * a non-blank name.
     */
    @NotBlank
    public String getAppName() {
        return getValueAsString(APP_NAME);
    }

    /**
     * 应用图标
     */

    public void setAppIcon(String value) {
        put(APP_ICON, value);
    }

    public String getAppIcon() {
        return getValueAsString(APP_ICON);
    }

    /**
     * 应用密钥
     */

    public void setAppSecret(String value) {
        // addBaseApp puts a plain generated secret here, while restSecret writes the encoder's
        // output under the same key.
        put(APP_SECRET, value);
    }

    public String getAppSecret() {
        return getValueAsString(APP_SECRET);
    }

    /**
     * 应用介绍
     */

    public void setAppDescribe(String value) {
        put(APP_DESCRIBE, value);
    }

    public String getAppDescribe() {
        return getValueAsString(APP_DESCRIBE);
    }

    /**
     * 应用类型
     */

    public void setAppType(String value) {
        put(APP_TYPE, value);
    }

    @NotNull
    public String getAppType() {
        return getValueAsString(APP_TYPE);
    }

    /**
     * 创建时间
     */

    public void setCreateTime(Date value) {
        put(CREATE_TIME, value);
    }

    public Date getCreateTime() {
        return getValueAsDate(CREATE_TIME);
    }

    /**
     * 修改时间
     */

    public void setModifyTime(Date value) {
        put(MODIFY_TIME, value);
    }

    public Date getModifyTime() {
        return getValueAsDate(MODIFY_TIME);
    }

    /**
     * 状态（下线、上线）
     */

    public void setStatus(int value) {
        // The int is stored boxed; STATUS_ONLINE (0) and STATUS_OFFLINE (1) are the expected
        // values, and restSecret refuses any app whose status is offline.
        put(STATUS, value);
    }

    @NotNull
    public int getStatus() {
        return getValueAsInt(STATUS);
    }

    /**
     * 是否删除（0-删除，1-未删除）
     */

    public void setIsDelete(int value) {
        put(IS_DELETE, value);
    }

    public int getIsDelete() {
        return getValueAsInt(IS_DELETE);
    }

    /**
     * 应用责任人
     */

    public void setAppOwner(String value) {
        put(APP_OWNER, value);
    }

    public String getAppOwner() {
        return getValueAsString(APP_OWNER);
    }

    /**
     * 责任人联系方式
     */

    public void setOwnerContact(String value) {
        put(OWNER_CONTACT, value);
    }

    public String getOwnerContact() {
        return getValueAsString(OWNER_CONTACT);
    }

    /**
     * 应用名称（英文）
     */
    public void setAppNameEn(String value) {
        put(APP_NAME_EN, value);
    }

    public String getAppNameEn() {
        return getValueAsString(APP_NAME_EN);
    }

    /**
     * 应用操作系统类型
     */
    public void setAppOS(String value) {
        put(APP_OS, value);
    }

    public String getAppOS() {
        return getValueAsString(APP_OS);
    }
}
