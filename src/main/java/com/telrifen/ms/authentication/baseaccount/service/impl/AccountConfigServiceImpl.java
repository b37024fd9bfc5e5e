/*
 * Stores configuration objects as JSON text in rows of the ACCOUNT_CONFIG entity, one row per
 * config code. saveConfig writes two fixed rows, ACCOUNT_CONFIG and ACCOUNT_ASSIGN_RULE, and the
 * no-argument loadConfig reads them back into a map keyed by those same codes. updateConfig and
 * loadConfig(String, Class) do the same for any code and class. Jackson handles conversion in both
 * directions. Each write first checks whether a row for the code exists, then either updates that
 * row or inserts a new one.
 */
package com.telrifen.ms.authentication.baseaccount.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.UpdateBuilder;
import com.goldgov.kduck.service.DefaultService;
import com.goldgov.kduck.service.ValueMap;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfiguration;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountCredentialConfig;
import com.telrifen.ms.authentication.baseaccount.service.query.AccountConfigQuery;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AccountConfigServiceImpl extends DefaultService implements AccountConfigService {
    /**
     * A single mapper instance is shared by every read and write in this service.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void saveConfig(AccountConfig config, AccountCredentialConfig accountCredentialConfig) {

        String json;
        String credentialJson;
        // Both objects are serialized before any database work, so a JSON failure leaves both rows
        // unchanged.
        try {
            json = objectMapper.writeValueAsString(config);
            credentialJson = objectMapper.writeValueAsString(accountCredentialConfig);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("账户配置转换JSON时错误", e);
        }

        AccountConfiguration configuration = new AccountConfiguration();
        configuration.setConfigCode("ACCOUNT_CONFIG");
        // Counts rows that match only on the config code, to decide between update and insert.
        QuerySupport query = getQuery("AccountConfigQuery", configuration);
        long count = count(query);

        configuration.setConfigContext(json);
        // The assign-rule row is saved before the account-config row, and each does its own count
        // followed by a write.
        saveAccountCredentialConfig(credentialJson);

        if(count > 0){
            BeanEntityDef entityDef = getEntityDef("ACCOUNT_CONFIG");
            UpdateBuilder builder = new UpdateBuilder(entityDef, configuration);
            // Matches the row through the configCode property of configuration, so only the
            // ACCOUNT_CONFIG row is rewritten.
            builder.where("config_code",
                    ConditionBuilder.ConditionType.EQUALS, "configCode");
            executeUpdate(builder.build());
        }else {

            add("ACCOUNT_CONFIG", configuration);
        }


    }

    /**
     * Stores the credential rule JSON under the code ACCOUNT_ASSIGN_RULE, updating the row if one
     * exists and inserting it otherwise.
     */
    private void saveAccountCredentialConfig(String credentialJson) {

        AccountConfiguration accountConfiguration = new AccountConfiguration();
        accountConfiguration.setConfigCode("ACCOUNT_ASSIGN_RULE");

        QuerySupport query = getQuery("AccountConfigQuery", accountConfiguration);
        long count = count(query);

        accountConfiguration.setConfigContext(credentialJson);

        if(count > 0){
            // The rule is kept in the same ACCOUNT_CONFIG entity as the main config and is told
            // apart only by config_code.
            BeanEntityDef entityDef = getEntityDef("ACCOUNT_CONFIG");
            UpdateBuilder builder = new UpdateBuilder(entityDef, accountConfiguration);
            builder.where("config_code",
                    ConditionBuilder.ConditionType.EQUALS, "configCode");
            executeUpdate(builder.build());
        }else {
            add("ACCOUNT_CONFIG", accountConfiguration);
        }
    }

    /**
     * Returns a map keyed by the two config codes. A missing row, or one whose JSON cannot be
     * parsed (printed), is mapped to null rather than thrown.
     */
    @Override
    public Map<String, Object> loadConfig() {

        Map<String, Object> info = ParamMap.create("configCode", "ACCOUNT_CONFIG").toMap();
        QuerySupport query = getQuery("AccountConfigQuery", info);
        // get returns null when no row matches, and the next step turns that into a null config.
        ValueMap valueMap = get(query);

        AccountConfig config = null;
        try {
            config = valueMap == null ? null : objectMapper
                    .readValue((String)valueMap.get("configContent"), AccountConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The assign rule is read on its own, so one map entry can be null while the other is set.
        AccountCredentialConfig credentialConfig = getCredentialConfig();
        Map<String, Object> data = new HashMap<>();
        data.put("ACCOUNT_CONFIG", config);
        data.put("ACCOUNT_ASSIGN_RULE", credentialConfig);
        return data;
    }

    /**
     * This is the same read as loadConfig(), but for the ACCOUNT_ASSIGN_RULE row. A missing row or
     * a parse error gives null.
     */
    private AccountCredentialConfig getCredentialConfig() {

        Map<String, Object> info = ParamMap.create("configCode", "ACCOUNT_ASSIGN_RULE").toMap();
        QuerySupport query = getQuery("AccountConfigQuery", info);
        ValueMap valueMap = get(query);

        AccountCredentialConfig credentialConfig = null;
        try {
            credentialConfig = valueMap == null ? null : objectMapper
                    .readValue((String)valueMap.get("configContent"), AccountCredentialConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return credentialConfig;
    }


    /**
     * Runs preFunc on the object, serializes it and updates or inserts the row for configCode.
     * preFunc is called unconditionally, so it must not be null, and any change it makes to
     * configObject is what gets stored.
     */
    @Override
    public <T> void updateConfig(String configCode, T configObject, Consumer<T> preFunc) {

        // 提交前处理
        preFunc.accept(configObject);

        // 将配置对象转换为JSON并存储
        try {
            // Loads any existing row by configCode so that its configId is kept for the update. If
            // there is no row, the result is null.
            AccountConfiguration accountConfiguration = super.getForBean("ACCOUNT_CONFIG", "configCode", configCode,
                    AccountConfiguration::new);

            if(accountConfiguration == null) {
                accountConfiguration = new AccountConfiguration();
            }
            String json = objectMapper.writeValueAsString(configObject);
            accountConfiguration.setConfigCode(configCode);
            accountConfiguration.setConfigContext(json);

            // A configId with text means the row came from the database, so it is updated. A newly
            // created object has no configId and is added instead.
            if(StringUtils.hasText(accountConfiguration.getConfigId())) {
                super.update("ACCOUNT_CONFIG", accountConfiguration);
            }else {
                super.add("ACCOUNT_CONFIG", accountConfiguration);
            }

        }catch (JsonProcessingException e) {
            throw new RuntimeException("配置信息转JSON时错误", e);
        }

    }

    /**
     * Reads the row for configCode and parses its JSON into configClass. Returns null when there
     * is no row or its content is empty or whitespace. Unlike the no-argument loadConfig, a parse
     * error is thrown here rather than printed.
     */
    @Override
    public <T> T loadConfig(String configCode, Class<T> configClass) {
        Map<String, Object> params = ParamMap.create("configCode", configCode).toMap();
        QuerySupport querySupport = super.getQuery(AccountConfigQuery.class, params);
        AccountConfiguration accountConfiguration = super.getForBean(querySupport, AccountConfiguration::new);

        T result = null;
        if(accountConfiguration != null && StringUtils.hasText(accountConfiguration.getConfigContext())) {
            try {
                result = objectMapper.readValue(accountConfiguration.getConfigContext(), configClass);
            } catch (IOException e) {
                throw new RuntimeException("JSON转配置信息时错误", e);
            }
        }

        return result;
    }
}
