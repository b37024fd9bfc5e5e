/*
 * Chooses a credential generator by the bean name given in the password allocation settings and
 * passes generation on to that bean, which receives the same two config arguments.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.impl;

import com.goldgov.kduck.utils.SpringBeanUtils;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.CredentialGenerator;

import org.springframework.stereotype.Service;

@Service
public class CustomCredentialGeneratorImpl implements CredentialGenerator {

    @Override
    public String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig) {

        // Looks up the generator by the configured bean name on every call rather than once.
        Object bean = SpringBeanUtils.getBean(accountAllocateConfig.getPasswordAllocate().getCustomBeanName());
        // Rejects this class itself, since delegating to it would recurse with the same arguments
        // without end. Also rejects any bean that is not a CredentialGenerator.
        if(bean.getClass() == CustomCredentialGeneratorImpl.class || !(bean instanceof CredentialGenerator)){
            throw new RuntimeException("生成策略不是CredentialGenerator的实现类：" + bean.getClass().getName());
        }

        CredentialGenerator generator = (CredentialGenerator) bean;
        return generator.generate(accountAllocateConfig, accountSecurityConfig);
    }

    @Override
    public boolean supported(Integer configType) {
        // This generator is selected only for the CUSTOM config type.
        return CredentialGenerator.CUSTOM.equals(configType);
    }
}
