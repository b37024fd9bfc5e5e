/*
 * Holds login and account options as one bean. Boolean switches say which login channels are on:
 * enableEmail, enableAccountName, enableSms, enableWeiXin and enableDingDing. Nested
 * CredentialConfig holds password length and rule settings, and SecurityConfig holds verification,
 * lockout, expiry and multi-factor settings. The class is marked deprecated, and
 * EmailAccountConfig extends it unchanged. All members are plain getters and setters with no
 * checks, so ranges and consistency between fields are not enforced here. Boxed fields start as
 * null, meaning unset, which is not the same as false or zero.
 */
package com.telrifen.ms.authentication.baseaccount.service.config;

@Deprecated
public class AccountConfig {
    public static final String CONFIG_CODE = "ACCOUNT_CONFIG";

    // 启用邮箱
    private Boolean enableEmail;
    // 启用账号
    private Boolean enableAccountName;
    // 启用手机
    private Boolean enableSms;
    // 启用微信
    private Boolean enableWeiXin;
    // 启用钉钉
    private Boolean enableDingDing;

    // 凭证
    private CredentialConfig credential;

    // 安全设置
    private SecurityConfig security;

    /**
     * Each Boolean getter can return null. Writing if (getEnableEmail()) unboxes the value and
     * throws NullPointerException when the flag was never set.
     */
    public Boolean getEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(Boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public Boolean getEnableAccountName() {
        return enableAccountName;
    }

    public void setEnableAccountName(Boolean enableAccountName) {
        this.enableAccountName = enableAccountName;
    }

    public Boolean getEnableSms() {
        return enableSms;
    }

    public void setEnableSms(Boolean enableSms) {
        this.enableSms = enableSms;
    }

    public Boolean getEnableWeiXin() {
        return enableWeiXin;
    }

    public void setEnableWeiXin(Boolean enableWeiXin) {
        this.enableWeiXin = enableWeiXin;
    }

    public Boolean getEnableDingDing() {
        return enableDingDing;
    }

    public void setEnableDingDing(Boolean enableDingDing) {
        this.enableDingDing = enableDingDing;
    }

    public CredentialConfig getCredential() {
        return credential;
    }

    public void setCredential(CredentialConfig credential) {
        this.credential = credential;
    }

    public SecurityConfig getSecurity() {
        return security;
    }

    public void setSecurity(SecurityConfig security) {
        this.security = security;
    }

    /**
     * Credential part. minLength and maxLength are not checked against each other, so a maximum
     * smaller than the minimum is stored as given. rules and randomRules are String arrays,
     * whereas AccountSecurityConfig uses Integer codes for password complexity.
     */
    public static class CredentialConfig {
        // 最小长度
        private Integer minLength;
        // 最大长度
        private Integer maxLength;
        // 密码复杂度
        private String[] rules;
        // 重置密码校验是否通过邮箱
        private Boolean resetByEmail;
        // 重置密码校验是否通过手机号
        private Boolean resetBySms;

        /**
         * length, defaultValue, beanName and configName are plain values with no defaults. Each
         * stays null until set, and no code here relates length to the minimum and maximum fields.
         */
        private Integer length;
        private String defaultValue;
        private String beanName;
        private String configName;
        /**
         * minimumLength and maximumLength sit beside minLength and maxLength as a separate pair.
         * Setting one pair leaves the other pair null, so a reader that uses the other pair sees
         * nothing.
         */
        private Integer minimumLength;
        private Integer maximumLength;
        private String[] randomRules;

        public String getBeanName() {
            return beanName;
        }

        public void setBeanName(String beanName) {
            this.beanName = beanName;
        }

        public Integer getLength() {
            return length;
        }

        public void setLength(Integer length) {
            this.length = length;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getConfigName() {
            return configName;
        }

        public void setConfigName(String configName) {
            this.configName = configName;
        }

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

        /**
         * Returns the stored array itself, not a copy, so changes to its elements are shared with
         * this object.
         */
        public String[] getRules() {
            return rules;
        }

        public void setRules(String[] rules) {
            this.rules = rules;
        }

        public Boolean getResetByEmail() {
            return resetByEmail;
        }

        public void setResetByEmail(Boolean resetByEmail) {
            this.resetByEmail = resetByEmail;
        }

        public Boolean getResetBySms() {
            return resetBySms;
        }

        public void setResetBySms(Boolean resetBySms) {
            this.resetBySms = resetBySms;
        }

        public Integer getMinimumLength() {
            return minimumLength;
        }

        public void setMinimumLength(Integer minimumLength) {
            this.minimumLength = minimumLength;
        }

        public Integer getMaximumLength() {
            return maximumLength;
        }

        public void setMaximumLength(Integer maximumLength) {
            this.maximumLength = maximumLength;
        }

        /**
         * Like rules, this is a shared array reference. Null and an empty array are both possible
         * and are different states.
         */
        public String[] getRandomRules() {
            return randomRules;
        }

        public void setRandomRules(String[] randomRules) {
            this.randomRules = randomRules;
        }
    }

    /**
     * Security part. The units are mixed and are given by the names and comments:
     * lockedThresholdMinutes and lockedTimeMinutes are in minutes, smsValidCodeExpiredSeconds is
     * in seconds, and expired is in days. For example, 300 in smsValidCodeExpiredSeconds is five
     * minutes, while 5 in lockedTimeMinutes is also five minutes.
     */
    public static class SecurityConfig {
        public static final String SIGN = "abcdefg";

        // 验证码尝试次数
        private Integer validCodeTryNum;
        // 密码尝试次数
        private Integer lockedTryNum;
        // 密码尝试次数时间阀值
        private Integer lockedThresholdMinutes;
        // 锁定时间
        private Integer lockedTimeMinutes;
        // 短信验证码尝试次数
        private Integer smsValidCodeTryNum;

        // 短信验证码时间有效期，以秒为单位
        private Integer smsValidCodeExpiredSeconds;
        // 是否：首次登陆或重置密码后，是否强制修改密码
        private Boolean firstForceChange;
        // 是否：密码过期后是否通知
        private Boolean expiredNotify;
        // 是否：密码过期后强制修改密码
        private Boolean expiredForceChange;
        // 密码过期天数
        private Integer expired;
        // 是否开启mfa多因子认证
        private Boolean enableMfa;
        // 多因子认证方式： 是否开启短信
        private Boolean enableMfaSms;
        // 多因子认证方式：是否开启动态口令
        private Boolean enableMfaOtp;

        public Integer getLockedThresholdMinutes() {
            return lockedThresholdMinutes;
        }

        public void setLockedThresholdMinutes(Integer lockedThresholdMinutes) {
            this.lockedThresholdMinutes = lockedThresholdMinutes;
        }

        public Integer getLockedTimeMinutes() {
            return lockedTimeMinutes;
        }

        public void setLockedTimeMinutes(Integer lockedTimeMinutes) {
            this.lockedTimeMinutes = lockedTimeMinutes;
        }

        /**
         * enableMfa, enableMfaSms and enableMfaOtp are independent Booleans. Nothing here requires
         * a method flag to be true when enableMfa is true, or the other way round.
         */
        public Boolean getEnableMfaOtp() {
            return enableMfaOtp;
        }

        public void setEnableMfaOtp(Boolean enableMfaOtp) {
            this.enableMfaOtp = enableMfaOtp;
        }

        public Boolean getEnableMfaSms() {
            return enableMfaSms;
        }

        public void setEnableMfaSms(Boolean enableMfaSms) {
            this.enableMfaSms = enableMfaSms;
        }

        public Integer getSmsValidCodeExpiredSeconds() {
            return smsValidCodeExpiredSeconds;
        }

        public void setSmsValidCodeExpiredSeconds(Integer smsValidCodeExpiredSeconds) {
            this.smsValidCodeExpiredSeconds = smsValidCodeExpiredSeconds;
        }

        public Integer getValidCodeTryNum() {
            return validCodeTryNum;
        }

        public void setValidCodeTryNum(Integer validCodeTryNum) {
            this.validCodeTryNum = validCodeTryNum;
        }

        public Integer getLockedTryNum() {
            return lockedTryNum;
        }

        public void setLockedTryNum(Integer lockedTryNum) {
            this.lockedTryNum = lockedTryNum;
        }

        public Integer getSmsValidCodeTryNum() {
            return smsValidCodeTryNum;
        }

        public void setSmsValidCodeTryNum(Integer smsValidCodeTryNum) {
            this.smsValidCodeTryNum = smsValidCodeTryNum;
        }

        /**
         * A Boolean here, while AccountAllocateConfig.ExtendRule holds the same kind of choice as
         * an Integer 1 or 2.
         */
        public Boolean getFirstForceChange() {
            return firstForceChange;
        }

        public void setFirstForceChange(Boolean firstForceChange) {
            this.firstForceChange = firstForceChange;
        }

        public Boolean getExpiredNotify() {
            return expiredNotify;
        }

        public void setExpiredNotify(Boolean expiredNotify) {
            this.expiredNotify = expiredNotify;
        }

        public Boolean getExpiredForceChange() {
            return expiredForceChange;
        }

        public void setExpiredForceChange(Boolean expiredForceChange) {
            this.expiredForceChange = expiredForceChange;
        }

        /**
         * The expiry period in days, as given by the field comment. Null means unset and is not
         * the same as zero.
         */
        public Integer getExpired() {
            return expired;
        }

        public void setExpired(Integer expired) {
            this.expired = expired;
        }

        public Boolean getEnableMfa() {
            return enableMfa;
        }

        public void setEnableMfa(Boolean enableMfa) {
            this.enableMfa = enableMfa;
        }
    }
}
