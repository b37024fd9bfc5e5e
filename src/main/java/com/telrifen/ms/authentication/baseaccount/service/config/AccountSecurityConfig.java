/*
 * Holds account security settings in three nested beans. PasswordStrength keeps length limits and
 * complexity codes. SecurityRule keeps the identity-check scenes and modes and the periodic
 * password-change settings. AccountAbnormalNotify keeps the alert settings for events such as
 * failed logins or account locks. The static Integer codes give meaning to the fields: single
 * flags use the 1/2 status codes, and array fields list several codes from the matching group.
 * Fields start as null and are only stored and returned.
 */
package com.telrifen.ms.authentication.baseaccount.service.config;

public class AccountSecurityConfig {
    public static final String CONFIG_CODE = "ACCOUNT_SECURITY_CONFIG";

    // 密码强度
    private PasswordStrength passwordStrength;
    // 安全规则
    private SecurityRule securityRule;
    // 异常通知策略
    private AccountAbnormalNotify accountAbnormalNotify;

    // 启用状态===启动
    public static final Integer STATUS_ENABLE_YES = 1;
    // 启用状态===停用
    public static final Integer STATUS_ENABLE_NO = 2;
    // 状态===是
    public static final Integer STATUS_YES = 1;
    // 状态===否
    public static final Integer STATUS_NO = 2;
    // 密码复杂度数字
    public static final Integer PASSWORD_COMPLEXTY_NUMBER = 1;
    // 密码复杂度小写字母
    public static final Integer PASSWORD_COMPLEXTY_LETTER_LOWERCASE = 2;
    // 密码复杂度大写字母
    public static final Integer PASSWORD_COMPLEXTY_LETTER_UPPER = 3;
    // 密码复杂度特殊字符
    public static final Integer PASSWORD_COMPLEXTY_SPECIAL = 4;
    // 身份认证场景===重置密码
    public static final Integer AUTHENTICATION_SCENE_RESET_PASSWORD = 1;
    // 身份认证场景===修改手机号
    public static final Integer AUTHENTICATION_SCENE_MODIFY_MOBILE = 2;
    // 身份认证场景===修改邮箱
    public static final Integer AUTHENTICATION_SCENE_MODIFY_EMAIL = 3;
    // 认证方式===原密码
    public static final Integer AUTHENTICATION_MODE_PASSWORD = 1;
    // 认证方式===短信
    public static final Integer AUTHENTICATION_MODE_MOBILE = 2;
    // 认证方式===邮箱
    public static final Integer AUTHENTICATION_MODE_EMAIL = 3;
    // 认证方式===自定义
    public static final Integer AUTHENTICATION_MODE_CUSTOM = 20;
    // 通知场景===登录失败
    public static final Integer NOTIFY_SCENE_LOGIN_FAIL = 1;
    // 通知场景===账号锁定
    public static final Integer NOTIFY_SCENE_ACCOUNT_LOCK = 2;
    // 通知场景===重置密码
    public static final Integer NOTIFY_SCENE_RESET_PASSWORD = 3;
    // 通知场景===修改手机号
    public static final Integer NOTIFY_SCENE_MODIFY_MOBILE = 4;
    // 通知场景===修改邮箱
    public static final Integer NOTIFY_SCENE_MODIFY_EMAIL = 5;
    // 通知目标===账号归属
    public static final Integer NOTIFY_TARGET_ACCOUNT_OWNER = 1;
    // 通知目标===自定义
    public static final Integer NOTIFY_TARGET_CUSTOM = 20;
    // 通知方式===短信
    public static final Integer NOTIFY_WAY_SMS = 1;
    // 通知方式===邮箱
    public static final Integer NOTIFY_WAY_EMAIL = 2;
    //通知方式===消息中心
    public static final Integer NOTIFY_WAY_MESSAGE = 3;

    public PasswordStrength getPasswordStrength() {
        return passwordStrength;
    }

    public void setPasswordStrength(PasswordStrength passwordStrength) {
        this.passwordStrength = passwordStrength;
    }

    public SecurityRule getSecurityRule() {
        return securityRule;
    }

    public void setSecurityRule(SecurityRule securityRule) {
        this.securityRule = securityRule;
    }

    public AccountAbnormalNotify getAccountAbnormalNotify() {
        return accountAbnormalNotify;
    }

    public void setAccountAbnormalNotify(AccountAbnormalNotify accountAbnormalNotify) {
        this.accountAbnormalNotify = accountAbnormalNotify;
    }

    public void check() {

    }

    /**
     * minLength and maxLength are not checked against each other or against the number of
     * complexity codes chosen. For example, four required character kinds with a maxLength of 3
     * would still be stored.
     */
    public static class PasswordStrength {

        // 最小长度
        private Integer minLength;
        //最大长度
        private Integer maxLength;
        // 密码复杂度
        private Integer[] complexityRule;

        public Integer getMinLength() {
            return minLength;
        }

        public void setMinLength(Integer minLength) {
            this.minLength = minLength;
        }

        public Integer getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(Integer maxLength) {
            this.maxLength = maxLength;
        }

        public Integer[] getComplexityRule() {
            return complexityRule;
        }

        public void setComplexityRule(Integer[] complexityRule) {
            this.complexityRule = complexityRule;
        }
    }

    /**
     * authenticationScene and authenticationMode are two independent lists with no mapping from a
     * scene to a mode. changePasswordRegularly uses the 1/2 status codes, and
     * changePasswordCycleDays gives the period in days.
     */
    public static class SecurityRule {

        //身份认证场景
        private Integer[] authenticationScene;

        //身份认证方式
        private Integer[] authenticationMode;

        private Integer modifyIsCheck;

        //修改密码周期（天）
        private Integer changePasswordCycleDays;
        //是否定期修改密码
        private Integer changePasswordRegularly;

        public Integer[] getAuthenticationScene() {
            return authenticationScene;
        }

        public void setAuthenticationScene(Integer[] authenticationScene) {
            this.authenticationScene = authenticationScene;
        }

        public Integer[] getAuthenticationMode() {
            return authenticationMode;
        }

        public void setAuthenticationMode(Integer[] authenticationMode) {
            this.authenticationMode = authenticationMode;
        }


        public Integer getModifyIsCheck() {
            return modifyIsCheck;
        }

        public void setModifyIsCheck(Integer modifyIsCheck) {
            this.modifyIsCheck = modifyIsCheck;
        }

        public Integer getChangePasswordRegularly() {
            return changePasswordRegularly;
        }

        public void setChangePasswordRegularly(Integer changePasswordRegularly) {
            this.changePasswordRegularly = changePasswordRegularly;
        }

        public Integer getChangePasswordCycleDays() {
            return changePasswordCycleDays;
        }

        public void setChangePasswordCycleDays(Integer changePasswordCycleDays) {
            this.changePasswordCycleDays = changePasswordCycleDays;
        }
    }

    /**
     * enable takes STATUS_ENABLE_YES or STATUS_ENABLE_NO. The three arrays are independent lists.
     * For example, scenes {1, 2} with ways {1, 3} name both SMS and the message centre for both
     * login failure and account lock.
     */
    public static class AccountAbnormalNotify {
        // 启用状态；1：启动；2：停用
        private Integer enable;
        // 通知场景
        private Integer[] notifyScene;
        // 通知目标
        private Integer[] notifyTarget;
        // 通知方式 1：短信；2：邮箱；3：消息中心
        private Integer[] notifyWay;

        public Integer getEnable() {
            return enable;
        }

        public void setEnable(Integer enable) {
            this.enable = enable;
        }

        public Integer[] getNotifyScene() {
            return notifyScene;
        }

        public void setNotifyScene(Integer[] notifyScene) {
            this.notifyScene = notifyScene;
        }

        public Integer[] getNotifyTarget() {
            return notifyTarget;
        }

        public void setNotifyTarget(Integer[] notifyTarget) {
            this.notifyTarget = notifyTarget;
        }

        public Integer[] getNotifyWay() {
            return notifyWay;
        }

        public void setNotifyWay(Integer[] notifyWay) {
            this.notifyWay = notifyWay;
        }
    }

}
