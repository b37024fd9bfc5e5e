/*
 * Serves as a sample custom generator. It returns the stored fixed initial password, and its
 * supported method answers false for every mode.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.impl;

import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.CredentialGenerator;

import org.springframework.stereotype.Service;

@Service
public class SampleCustomCredentialGeneratorImpl implements CredentialGenerator {

    @Override
    public String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig) {
        // The output is the same fixed password that FixedCredentialGeneratorImpl returns for the
        // same config.
        return accountAllocateConfig.getPasswordAllocate().getInitFixedPassword();
    }

    @Override
    public boolean supported(Integer configType) {
        // False is returned for every configType, including CUSTOM and null.
        return false;
    }
}
