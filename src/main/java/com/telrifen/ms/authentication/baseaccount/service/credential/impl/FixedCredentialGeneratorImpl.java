/*
 * Hands out the fixed initial password stored in the allocation config and claims only the FIXED
 * password mode.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.impl;

import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.CredentialGenerator;

import org.springframework.stereotype.Service;

@Service
public class FixedCredentialGeneratorImpl implements CredentialGenerator {

    @Override
    public String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig) {
        // The same stored value is returned on every call, so every account allocated under this
        // mode starts with an identical password.
        return accountAllocateConfig.getPasswordAllocate().getInitFixedPassword();
    }

    @Override
    public boolean supported(Integer configType) {
        // A null configType yields false, because Integer.equals(null) is false.
        return CredentialGenerator.FIXED.equals(configType);
    }
}
