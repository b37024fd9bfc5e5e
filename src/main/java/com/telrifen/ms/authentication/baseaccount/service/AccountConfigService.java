/*
 * Reads and writes account settings by config code. AccountServiceImpl loads the allocate and
 * security settings through the typed loadConfig, which returns null when a code has no stored
 * setting.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.telrifen.ms.authentication.baseaccount.service.config.AccountConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountCredentialConfig;

import java.util.Map;
import java.util.function.Consumer;

/**
 * <pre>
 * 账户配置服务接口，配置以JSON存于ACCOUNT_CONFIG
 * </pre>
 */
public interface AccountConfigService {

    void saveConfig(AccountConfig config, AccountCredentialConfig accountCredentialConfig);

    Map<String, Object> loadConfig();

    <T> void updateConfig(String configCode, T configObject, Consumer<T> preFunc);

    /**
     * 按配置编码读取配置，没有时为null
     */
    <T> T loadConfig(String configCode, Class<T> configClass);
}
