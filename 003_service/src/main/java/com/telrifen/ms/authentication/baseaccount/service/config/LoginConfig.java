package com.telrifen.ms.authentication.baseaccount.service.config;

/**
 * 登录设置
 */
public class LoginConfig {

	/** 配置代码 */
	public static final String CONFIG_CODE = "LOGIN_CONFIG";

	// 登录模式 账号类型
	/** 登录通过账号登录 */
	public static final Integer LOGIN_USE_ACCOUNT_LOGINNAME = 1;
	/** 登录通过手机登录 */
	public static final Integer LOGIN_USE_ACCOUNT_MOBILE = 2;
	/** 登录通过邮箱登录 */
	public static final Integer LOGIN_USE_ACCOUNT_EMAIL = 3;
	/** 登录通过自定义账号登录 */
	public static final Integer LOGIN_USE_ACCOUNT_CUSTOM = 20;

	/** 二次校验方式-验证码校验 */
	public static final Integer SECOND_CHECK_MODE_CAPTCHA = 1;
	/** 二次校验方式-自定义二次校验方式2 */
	public static final Integer SECOND_CHECK_MODE_CUSTOM2 = 20;

	// 多因子认证方式
	/** 多因子认证方式-MFA */
	public static final Integer MULTI_FACTOR_AUTH_MODE_MFA = 1;
	/** 多因子认证方式-短信验证码 */
	public static final Integer MULTI_FACTOR_AUTH_MODE_SMS = 2;

	// 基础设置通用 状态-启用
	public static final Integer STATUS_ENABLE_YES = 1;
	/**
	 * Disabled is 2, not 0. Code that tests these flags must compare against this constant rather
	 * than treating 0 or null as "off".
	 */
	public static final Integer STATUS_ENABLE_NO = 2;


	/** 登录模式 */
	private LoginMode loginMode;

	/** 登录安全 */
	private LoginSecurity loginSecurity;

	/** 多因子认证 */
	private MultiFactor multiFactor;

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


	/** 登录模式 */
	public static class LoginMode {

		// 登录方式
		/** 启用密码登录 */
		private Integer enablePasswordLogin;
		/** 启用短信登录 */
		private Integer enableSmsLogin;
		/** 启用第三方登录 */
		private Integer enableThirdPartyLogin;

		// 密码登录账号类型
		/** 密码登录账号 */
		private Integer[] passwordLoginUseAccount;

		// 短信登录

		/** 短信登录账号 */
		private Integer[] smsLoginUseAccount;

		/** 短信登录验证码有效期 */
		private Integer smsValidCodeExpiredMinutes;

		/** 短信登录验证码发送间隔 */
		private Integer smsValidCodeSendIntervalMinutes;

		// 第三方登录

		/** 启用微信登录 */
		private Integer enableWeixinLogin;

		/** 启用钉钉登录 */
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

		public Integer[] getPasswordLoginUseAccount() {
			return passwordLoginUseAccount;
		}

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

	/** 登录安全 */
	public static class LoginSecurity {

		/** 登录失败N次后进行二次校验 */
		private Integer addFailTimesForCheck;

		/** 二次校验方式 */
		private Integer checkMode;

		/** 登录锁定控制(分钟) */
		private Integer lockControlTimeMinutes;

		/** 登录失败N次后锁定账号 */
		private Integer addFailTimesForLock;

		/** 锁定持续时间(分钟) */
		private Integer lockDurationMinutes;


		public Integer getAddFailTimesForCheck() {
			return addFailTimesForCheck;
		}

		public void setAddFailTimesForCheck(Integer addFailTimesForCheck) {
			this.addFailTimesForCheck = addFailTimesForCheck;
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

	/** 多因子认证 */
	public static class MultiFactor {

		/** 启用多因子认证 */
		private Integer enable;

		/** 认证方式 */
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
	 * Validates the login mode before the configuration is saved and throws a RuntimeException on
	 * the first rule broken. Only the password and SMS settings are checked. Third-party login,
	 * login security and multi-factor settings are not validated here.
	 */
	public void check() {

		// getLoginMode() must already be set, or these calls throw NullPointerException.
		Integer enablePasswordLogin = getLoginMode().getEnablePasswordLogin();
		Integer enableSmsLogin = getLoginMode().getEnableSmsLogin();

		// At least one of password login and SMS login must be enabled. A null flag is neither
		// enabled nor disabled, so it passes this check and the two below.
		if (enablePasswordLogin == STATUS_ENABLE_NO && enableSmsLogin == STATUS_ENABLE_NO) {
			throw new RuntimeException("保存失败：密码登录和短信登录至少要启用一个");
		}
		// The account types for password login are required only while password login is enabled.
		// The array must be non-null and non-empty, but its values are not checked against the
		// LOGIN_USE_ACCOUNT_* codes.
		if (enablePasswordLogin == STATUS_ENABLE_YES) {
			if (getLoginMode().passwordLoginUseAccount == null || getLoginMode().passwordLoginUseAccount.length == 0) {
				throw new RuntimeException("保存失败：密码登录使用账号至少需要启用一个");
			}
		}
		// Same rule as for password login: the SMS account types are required only while SMS login
		// is enabled.
		if (enableSmsLogin == LoginConfig.STATUS_ENABLE_YES) {
			if (getLoginMode().smsLoginUseAccount == null || getLoginMode().smsLoginUseAccount.length == 0) {
				throw new RuntimeException("保存失败：短信登录使用账号至少需要启用一个");
			}
		}

	}

}
