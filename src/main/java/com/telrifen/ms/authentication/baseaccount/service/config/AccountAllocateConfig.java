/*
 * Holds the settings for automatic account allocation in three nested beans: how login names are
 * generated, how initial passwords are set, and what happens once an account has been allocated.
 * The outer class only stores and returns these three parts. The static Integer codes give meaning
 * to the integer fields inside them, and CONFIG_CODE is a fixed string tied to this class. Every
 * field starts as null, so a reader has to null-check each nested part and each value before
 * comparing it with a code.
 */
package com.telrifen.ms.authentication.baseaccount.service.config;

public class AccountAllocateConfig {

    /**
     * The codes are boxed Integer objects, so compare them with equals rather than ==. STATUS_YES
     * is 1 and STATUS_NO is 2, not 1 and 0, so a flag holding 0 or null matches neither code.
     */
    public static final String CONFIG_CODE = "ACCOUNT_ALLOCATE_CONFIG";
    // 自动分配账号的用户类型
    // 业务用户
    public static final Integer AUTO_ALLOCATE_USERTYPE_BUSINESS = 1;
    // 管理用户
    public static final Integer AUTO_ALLOCATE_USERTYPE_MANAGE = 2;
    // 登录名自动生成规则
    // 基于中文姓名的拼音
    public static final Integer LOGINNAME_AUTOGENERATE_RULE_PINYIN = 1;
    // 基于手机号
    public static final Integer LOGINNAME_AUTOGENERATE_RULE_MOBILE = 2;
    // 基于邮箱地址
    public static final Integer LOGINNAME_AUTOGENERATE_RULE_EMAIL = 3;
    // 自定义
    public static final Integer LOGINNAME_AUTOGENERATE_RULE_CUSTOM = 20;
    // 初始密码方式
    // 固定密码
    public static final Integer INIT_PASSWORD_MODE_FIXED = 1;
    // 随机生成密码
    public static final Integer INIT_PASSWORD_MODE_RANDOM = 2;
    // 自定义密码
    public static final Integer INIT_PASSWORD_MODE_CUSTOM = 20;
    // 账号分配成功后通知用户方式
    // 短信通知
    public static final Integer ALLOCATE_NOTIFY_USER_MODE_SMS = 1;
    // 邮箱通知
    public static final Integer ALLOCATE_NOTIFY_USER_MODE_EMAIL = 2;

    // 状态===是
    public static final Integer STATUS_YES = 1;
    // 状态===否
    public static final Integer STATUS_NO = 2;


    // 账号分配规则
    // 登录名分配规则
    private LoginNameAllocate loginNameAllocate;
    // 密码初始化规则
    private PasswordAllocate passwordAllocate;
    // 其他配置
    private ExtendRule extendRule;

    public LoginNameAllocate getLoginNameAllocate() {
        return loginNameAllocate;
    }

    public void setLoginNameAllocate(LoginNameAllocate loginNameAllocate) {
        this.loginNameAllocate = loginNameAllocate;
    }

    public PasswordAllocate getPasswordAllocate() {
        return passwordAllocate;
    }

    public void setPasswordAllocate(PasswordAllocate passwordAllocate) {
        this.passwordAllocate = passwordAllocate;
    }

    public ExtendRule getExtendRule() {
        return extendRule;
    }

    public void setExtendRule(ExtendRule extendRule) {
        this.extendRule = extendRule;
    }

    public void check() {
    }

    /**
     * Login-name part. autoAllocate takes STATUS_YES or STATUS_NO. autoAllocateUserType may hold
     * several AUTO_ALLOCATE_USERTYPE codes at once, for example {1, 2} for both business and
     * management users. loginNameAutoGenerateRule takes exactly one LOGINNAME_AUTOGENERATE_RULE
     * code; the built-in rules are 1 to 3 and the custom rule is 20.
     */
    public static class LoginNameAllocate {
        // 账号自动分配 是否
        private Integer autoAllocate;
        // 自动分配的用户类型 业务用户，管理用户（可多选）
        private Integer[] autoAllocateUserType;
        // 登录名自动生成规则
        private Integer loginNameAutoGenerateRule;
        // 基于中文姓名的拼音，防重不用的后缀
        private String pinyinNotUseSuffix;


        public Integer getAutoAllocate() {
            return autoAllocate;
        }

        public void setAutoAllocate(Integer autoAllocate) {
            this.autoAllocate = autoAllocate;
        }

        /**
         * The getter and the setter pass the same array reference in and out, so any change a
         * caller makes to the returned array is also seen by this object.
         */
        public Integer[] getAutoAllocateUserType() {
            return autoAllocateUserType;
        }

        public void setAutoAllocateUserType(Integer[] autoAllocateUserType) {
            this.autoAllocateUserType = autoAllocateUserType;
        }

        public Integer getLoginNameAutoGenerateRule() {
            return loginNameAutoGenerateRule;
        }

        public void setLoginNameAutoGenerateRule(Integer loginNameAutoGenerateRule) {
            this.loginNameAutoGenerateRule = loginNameAutoGenerateRule;
        }

        /**
         * A single String here, while the older AccountCredentialConfig keeps its excluded
         * suffixes as a String array.
         */
        public String getPinyinNotUseSuffix() {
            return pinyinNotUseSuffix;
        }

        public void setPinyinNotUseSuffix(String pinyinNotUseSuffix) {
            this.pinyinNotUseSuffix = pinyinNotUseSuffix;
        }
    }

    /**
     * Password part. initMode takes one INIT_PASSWORD_MODE code: 1 for fixed, 2 for random, or 20
     * for custom. By the field comments, initFixedPassword belongs to mode 1 and customBeanName
     * belongs to mode 20. Nothing here requires either one to be set when its mode is chosen.
     */
    public static class PasswordAllocate {
        // 密码初始化方式 1：固定密码；2：随机生成；20：自定义
        private Integer initMode;

        // 当初始化方式为固定密码时使用
        private String initFixedPassword;

        // 密码复杂度
        private Integer initPasswordMatchRule;

        // 自定义实现
        private String customBeanName;


        public Integer getInitMode() {
            return initMode;
        }

        public void setInitMode(Integer initMode) {
            this.initMode = initMode;
        }

        public String getInitFixedPassword() {
            return initFixedPassword;
        }

        public void setInitFixedPassword(String initFixedPassword) {
            this.initFixedPassword = initFixedPassword;
        }

        /**
         * A single Integer here, while AccountSecurityConfig.PasswordStrength keeps its complexity
         * codes as an Integer array.
         */
        public Integer getInitPasswordMatchRule() {
            return initPasswordMatchRule;
        }

        public void setInitPasswordMatchRule(Integer initPasswordMatchRule) {
            this.initPasswordMatchRule = initPasswordMatchRule;
        }

        public String getCustomBeanName() {
            return customBeanName;
        }

        public void setCustomBeanName(String customBeanName) {
            this.customBeanName = customBeanName;
        }
    }

    /**
     * Post-allocation part. firstLoginUpdateForce and accountAllocatedNotifyUser use STATUS_YES
     * (1) or STATUS_NO (2). accountAllocatedNotifyUserMode holds one ALLOCATE_NOTIFY_USER_MODE
     * code, 1 for SMS or 2 for email, so only one channel can be chosen, not both.
     */
    public static class ExtendRule {
        // 首次登录后是否强制修改密码，1：是；2：否
        private Integer firstLoginUpdateForce;

        // 账号分配完后是否通知用户
        private Integer accountAllocatedNotifyUser;

        // 账号分配完后通知用户方式
        private Integer accountAllocatedNotifyUserMode;

        public Integer getFirstLoginUpdateForce() {
            return firstLoginUpdateForce;
        }

        public void setFirstLoginUpdateForce(Integer firstLoginUpdateForce) {
            this.firstLoginUpdateForce = firstLoginUpdateForce;
        }

        public Integer getAccountAllocatedNotifyUser() {
            return accountAllocatedNotifyUser;
        }

        public void setAccountAllocatedNotifyUser(Integer accountAllocatedNotifyUser) {
            this.accountAllocatedNotifyUser = accountAllocatedNotifyUser;
        }

        /**
         * May hold a mode even when accountAllocatedNotifyUser is STATUS_NO, because this bean
         * does not check the two fields against each other.
         */
        public Integer getAccountAllocatedNotifyUserMode() {
            return accountAllocatedNotifyUserMode;
        }

        public void setAccountAllocatedNotifyUserMode(Integer accountAllocatedNotifyUserMode) {
            this.accountAllocatedNotifyUserMode = accountAllocatedNotifyUserMode;
        }
    }

}
