/*
 * Holds one configuration record as ValueMap entries: an id, a code and a content string, each
 * written and read under a fixed key by its own accessor pair.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.ValueMap;

import java.util.Map;

/**
 * <pre>
 * Account配置文件
 * </pre>
 */
public class AccountConfiguration extends ValueMap {
    private static final String CONFIG_ID = "configId";
    private static final String CONFIG_CODE = "configCode";
    private static final String CONFIG_CONTEXT = "configContent";

    public AccountConfiguration() {
        super();
    }

    public AccountConfiguration(Map<String, Object> valueMap) {
        super(valueMap);
    }

    public void setConfigId(String configId) {
        super.setValue(CONFIG_ID, configId);
    }

    public String getConfigId() {
        return super.getValueAsString(CONFIG_ID);
    }

    public void setConfigCode(String configCode) {
        super.setValue(CONFIG_CODE, configCode);
    }

    public String getConfigCode() {
        return super.getValueAsString(CONFIG_CODE);
    }

    /**
     * Both this setter and getConfigContext use the key "configContent", so these methods read and
     * write an entry stored under that name.
     */
    public void setConfigContext(String configContext) {
        super.setValue(CONFIG_CONTEXT, configContext);
    }

    public String getConfigContext() {
        return super.getValueAsString(CONFIG_CONTEXT);
    }


}
