package com.telrifen.ms.authentication.baseaccount.service.credential.impl;

import com.gold.kduck.utils.SpringBeanUtils;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.CredentialGenerator;

import org.springframework.stereotype.Service;

@Service
public class CustomCredentialGeneratorImpl implements CredentialGenerator {

    @Override
    public String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig) {
        // The bean is looked up by the name configured in the password allocation settings.
        Object bean = SpringBeanUtils.getBean(accountAllocateConfig.getPasswordAllocate().getCustomBeanName());
        // Rejects a bean that is this class, since it would look itself up again with every call.
        // Also rejects any bean that cannot be cast to CredentialGenerator.
        if (bean.getClass() == CustomCredentialGeneratorImpl.class || !(bean instanceof CredentialGenerator)) {
            throw new RuntimeException("生成策略不是CredentialGenerator的实现类：" + bean.getClass().getName());
        }
        CredentialGenerator credentialGenerator = (CredentialGenerator) bean;
        // Calls the two-argument generate on the target bean.
        return credentialGenerator.generate(accountAllocateConfig, accountSecurityConfig);
    }

    @Override
    public boolean supported(Integer configType) {
        // Chosen only for the CUSTOM mode. The actual strategy is picked by bean name, not by
        // type.
        return CredentialGenerator.CUSTOM.equals(configType);
    }
}
