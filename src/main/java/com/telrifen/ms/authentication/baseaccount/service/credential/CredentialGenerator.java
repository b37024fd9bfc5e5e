/*
 * Declares the contract for producing an account's initial credential, such as a password. Each
 * implementation returns its credential from the allocation and security configs and answers,
 * through supported, whether it handles a given initial-password mode, so a caller can test
 * generators against a configured mode before calling generate.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential;

import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;

public interface CredentialGenerator {
    /**
     * 随机密码
     */
    Integer RANDOM = AccountAllocateConfig.INIT_PASSWORD_MODE_RANDOM;
    /**
     * 固定密码
     */
    Integer FIXED = AccountAllocateConfig.INIT_PASSWORD_MODE_FIXED;
    /**
     * 自定义
     */
    Integer CUSTOM = AccountAllocateConfig.INIT_PASSWORD_MODE_CUSTOM;

    /**
     * 生成账号凭证，如密码
     *
     * @param accountAllocateConfig 分配配置
     * @param accountSecurityConfig 安全配置
     */
    String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig);

    /**
     * 生成账号凭证，如密码
     *
     * @param accountAllocateConfig 分配配置
     * @param accountSecurityConfig 安全配置
     * @param account  账号
     */
    default String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig, Account account) {
        // The account is dropped here, so an implementation that does not override this overload
        // produces the same result with or without an account.
        return generate(accountAllocateConfig, accountSecurityConfig);
    }
    /**
     * 是否支持该初始化密码类型：随机密码、固定密码或自定义密码生成策略（传入spring的bean名称）
     *
     * @param configType 初始化密码类型
     */
    boolean supported(Integer configType);
}
