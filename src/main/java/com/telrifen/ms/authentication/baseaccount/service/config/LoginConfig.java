/*
 * Holds the login settings kept under the config key LOGIN_CONFIG as a plain bean with three
 * nested groups: login methods, failed-login lockout and multi-factor authentication. Getters and
 * setters only store and return values and supply no defaults, so any group or field that is never
 * set stays null. check() is the only logic here: before a save it validates the login-method
 * group and throws a RuntimeException for the first rule that fails. The integer constants name
 * the meanings of the coded fields, such as the 1 and 2 that the enable flags use.
 */
package com.telrifen.ms.authentication.baseaccount.service.config;

/**
 * 登录配置
 */
public class LoginConfig {
    /**配置KEY*/
    public static final String CONFIG_CODE = "LOGIN_CONFIG";

    /**登录使用帐户：账号登录*/
    public static final Integer LOGIN_USE_ACCOUNT_LOGINNAME = 1;
    /**登录使用帐户：手机登录*/
    public static final Integer LOGIN_USE_ACCOUNT_MOBILE = 2;
    /**登录使用帐户：email登录*/
    public static final Integer LOGIN_USE_ACCOUNT_EMAIL = 3;
    /**登录使用帐户：自定义*/
    public static final Integer LOGIN_USE_ACCOUNT_CUSTOM = 20;

    /**二次校验：图形验证码*/
    public static final Integer SECOND_CHECK_MODE_CAPTCHA = 1;
    /**自定义*/
    public static final Integer SECOND_CHECK_MODE_CUSTOM2 = 20;

    /**多因子认证方式：MFA*/
    public static final Integer MULTI_FACTOR_AUTH_MODE_MFA = 1;

    /**多因子认证方式：短信*/
    public static final Integer MULTI_FACTOR_AUTH_MODE_SMS = 2;

    /**
     * Values for the Integer enable flags. check() treats 1 as on and 2 as off, so any other
     * value, null included, matches neither rule that compares against them.
     */
    public static final Integer STATUS_ENABLE_YES = 1;
    public static final Integer STATUS_ENABLE_NO = 2;


    /**登录模式*/
    private LoginMode loginMode;
    /**登录安全控制*/
    private LoginSecurity loginSecurity;

    /**多因子认证*/
    private MultiFactor multiFactor;

    /**
     * Returns null until setLoginMode is called. check() calls this first and uses the result with
     * no null test, so this group must be set before validating.
     */
    public LoginMode getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public LoginSecurity getLoginSecurity() {
        return loginSecurity;
    }

    public void setLoginSecurity(LoginSecurity loginSecurity) {
        this.loginSecurity = loginSecurity;
    }

    public MultiFactor getMultiFactor() {
        return multiFactor;
    }

    public void setMultiFactor(MultiFactor multiFactor) {
        this.multiFactor = multiFactor;
    }

    /**
     * Login methods and their settings. Only the password and SMS flags and the two account-type
     * arrays are used by check(). The SMS timing, third-party, Weixin and Dingtalk fields are
     * stored here but not validated.
     */
    public static class LoginMode {
        /**是否启用密码登录*/
        private Integer enablePasswordLogin;
        /**是否启用短信验证码登录*/
        private Integer enableSmsLogin;
        /**是否启用第三方登录*/
        private Integer enableThirdPartyLogin;
        /**密码登录使用的帐户类型*/
        private Integer[] passwordLoginUseAccount;
        /**短信验证码登录使用的帐户类型*/
        private Integer[] smsLoginUseAccount;
        /**短信验证码有效期（分钟）*/
        private Integer smsValidCodeExpiredMinutes;
        /**短信验证码发送间隔*/
        private Integer smsValidCodeSendIntervalMinutes;

        /**是否启动微信登录*/
        private Integer enableWeixinLogin;
        /**是否启动钉钉登录*/
        private Integer enableDingtalkLogin;

        public Integer getEnablePasswordLogin() {
            return enablePasswordLogin;
        }

        public void setEnablePasswordLogin(Integer enablePasswordLogin) {
            this.enablePasswordLogin = enablePasswordLogin;
        }

        public Integer getEnableSmsLogin() {
            return enableSmsLogin;
        }

        public void setEnableSmsLogin(Integer enableSmsLogin) {
            this.enableSmsLogin = enableSmsLogin;
        }

        public Integer getEnableThirdPartyLogin() {
            return enableThirdPartyLogin;
        }

        public void setEnableThirdPartyLogin(Integer enableThirdPartyLogin) {
            this.enableThirdPartyLogin = enableThirdPartyLogin;
        }

        /**
         * Returns the stored array itself, not a copy, so changes the caller makes to its elements
         * change this config.
         */
        public Integer[] getPasswordLoginUseAccount() {
            return passwordLoginUseAccount;
        }

        /**
         * Stores the caller's array reference as given. Null and zero-length arrays are accepted
         * here; check() rejects them only when password login is on.
         */
        public void setPasswordLoginUseAccount(Integer[] passwordLoginUseAccount) {
            this.passwordLoginUseAccount = passwordLoginUseAccount;
        }

        public Integer[] getSmsLoginUseAccount() {
            return smsLoginUseAccount;
        }

        public void setSmsLoginUseAccount(Integer[] smsLoginUseAccount) {
            this.smsLoginUseAccount = smsLoginUseAccount;
        }

        public Integer getSmsValidCodeExpiredMinutes() {
            return smsValidCodeExpiredMinutes;
        }

        public void setSmsValidCodeExpiredMinutes(Integer smsValidCodeExpiredMinutes) {
            this.smsValidCodeExpiredMinutes = smsValidCodeExpiredMinutes;
        }

        public Integer getSmsValidCodeSendIntervalMinutes() {
            return smsValidCodeSendIntervalMinutes;
        }

        public void setSmsValidCodeSendIntervalMinutes(Integer smsValidCodeSendIntervalMinutes) {
            this.smsValidCodeSendIntervalMinutes = smsValidCodeSendIntervalMinutes;
        }

        public Integer getEnableWeixinLogin() {
            return enableWeixinLogin;
        }

        public void setEnableWeixinLogin(Integer enableWeixinLogin) {
            this.enableWeixinLogin = enableWeixinLogin;
        }

        public Integer getEnableDingtalkLogin() {
            return enableDingtalkLogin;
        }

        public void setEnableDingtalkLogin(Integer enableDingtalkLogin) {
            this.enableDingtalkLogin = enableDingtalkLogin;
        }
    }

    /**
     * Failed-login thresholds, lock timing and unlock options, in the units named on each field.
     * check() does not read this group, so a null or negative value is not caught here.
     */
    public static class LoginSecurity {
        /**累加失败次数达到此后需要二次校验*/
        private Integer addFailTimesForCheck;
        /**二次校验模式*/
        private Integer checkMode;
        /**锁定控制时间（分钟）*/
        private Integer lockControlTimeMinutes;
        /**累加几次失败将被锁定*/
        private Integer addFailTimesForLock;
        /**锁定时间（分钟）*/
        private Integer lockDurationMinutes;
        /**手动解锁*/
        private Integer manuallyUnlock;
        /**自动解锁*/
        private Integer autoUnlock;

        public Integer getAutoUnlock() {
            return autoUnlock;
        }

        public void setAutoUnlock(Integer autoUnlock) {
            this.autoUnlock = autoUnlock;
        }

        public Integer getAddFailTimesForCheck() {
            return addFailTimesForCheck;
        }

        public void setAddFailTimesForCheck(Integer addFailTimesForCheck) {
            this.addFailTimesForCheck = addFailTimesForCheck;
        }

        public Integer getManuallyUnlock() {
            return manuallyUnlock;
        }

        public void setManuallyUnlock(Integer manuallyUnlock) {
            this.manuallyUnlock = manuallyUnlock;
        }

        public Integer getCheckMode() {
            return checkMode;
        }

        public void setCheckMode(Integer checkMode) {
            this.checkMode = checkMode;
        }

        public Integer getLockControlTimeMinutes() {
            return lockControlTimeMinutes;
        }

        public void setLockControlTimeMinutes(Integer lockControlTimeMinutes) {
            this.lockControlTimeMinutes = lockControlTimeMinutes;
        }

        public Integer getAddFailTimesForLock() {
            return addFailTimesForLock;
        }

        public void setAddFailTimesForLock(Integer addFailTimesForLock) {
            this.addFailTimesForLock = addFailTimesForLock;
        }

        public Integer getLockDurationMinutes() {
            return lockDurationMinutes;
        }

        public void setLockDurationMinutes(Integer lockDurationMinutes) {
            this.lockDurationMinutes = lockDurationMinutes;
        }
    }

    /**多因子认证*/
    public static class MultiFactor {
        /**是否启用*/
        private Integer enable;
        /**认证方式*/
        private Integer authMode;

        public Integer getEnable() {
            return enable;
        }

        public void setEnable(Integer enable) {
            this.enable = enable;
        }

        public Integer getAuthMode() {
            return authMode;
        }

        public void setAuthMode(Integer authMode) {
            this.authMode = authMode;
        }
    }

    /**
     * Validates the login-method group and returns normally only if every rule passes. loginMode
     * must be set, because each rule reads it with no null test.
     */
    public void check(){

        //1、登陆方式
        Integer enablePasswordLogin = this.getLoginMode().getEnablePasswordLogin();
        Integer enableSmsLogin = this.getLoginMode().getEnableSmsLogin();
        // Rejects turning both methods off. For example, password 2 with SMS 2 throws, while
        // password 1 with SMS 2 goes on to the next rules.
        if(enablePasswordLogin == LoginConfig.STATUS_ENABLE_NO && enableSmsLogin == LoginConfig.STATUS_ENABLE_NO){
            throw new RuntimeException("保存失败：密码登录和短信登录至少要启用一个");
        }
        // An enabled password login needs at least one account type. Null and a zero-length array
        // both fail, while an array such as {1} passes.
        if(enablePasswordLogin == LoginConfig.STATUS_ENABLE_YES
                && (this.getLoginMode().passwordLoginUseAccount == null || this.getLoginMode().passwordLoginUseAccount.length == 0)){
            throw new RuntimeException("保存失败：密码登录使用账号至少需要启用一个");
        }
        // Applies the same rule to SMS login, and only when SMS login is on. With SMS set to 2, an
        // empty smsLoginUseAccount is accepted.
        if(enableSmsLogin == LoginConfig.STATUS_ENABLE_YES
                && (this.getLoginMode().smsLoginUseAccount == null || this.getLoginMode().smsLoginUseAccount.length == 0)){
            throw new RuntimeException("保存失败：短信登录使用账号至少需要启用一个");
        }

    }
}
