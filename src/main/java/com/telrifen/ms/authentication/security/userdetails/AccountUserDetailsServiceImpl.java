/*
 * Builds Spring Security user details for an internal account found by credential name, which per
 * the class note may be a user name, phone number or email. The credential gives the account id,
 * and the account supplies the stored password and the state flags. For phone credentials, a
 * verification code cached under the name plus "_verification" takes the place of the password
 * when one is present. Each result carries the single authority USER.
 */
package com.telrifen.ms.authentication.security.userdetails;

import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.cache.CacheHolder;
import com.telrifen.ms.authentication.security.CustomUserDatails;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 内部账户，支持用户名、手机号，邮箱
 */
@Component
public class AccountUserDetailsServiceImpl implements UserDetailsService {
    @Autowired
    private AccountService accountService;
    @Autowired
    private AccountCredentialService accountCredentialService;
    @Autowired
    private AccountConfigService accountConfigService;
    @Autowired
    private PasswordEncoder passwordEncoder;

    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        // An unknown name stops here with UsernameNotFoundException, before any account lookup.
        AccountCredential accountCredential = accountCredentialService.getCredentialByName(userName);
        if (accountCredential == null) {
            throw new UsernameNotFoundException("用户名不存在：" + userName);
        }
        Account account = accountService.getAccount(accountCredential.getAccountId());

        String password = account.getPassword();
        if (accountCredential.getCredentialType() == AccountCredential.CREDENTIALTYPE_PHONE) {    // 验证码登录手机号是特殊的credential，每次填入的密码都不一样，需要做特殊处理
            // 首先尝试验证码登录
            String verificationCode = (String)CacheHolder.get(userName + "_verification");
            // When a code is cached, its freshly encoded form replaces the account password, so
            // the submitted password is checked against the code. With no cached code, the account
            // password is used as usual.
            if (verificationCode != null) {
                password = passwordEncoder.encode(verificationCode);
            }
        }

        Set<GrantedAuthority> grantedAuths = new HashSet<GrantedAuthority>();
        grantedAuths.add(new SimpleGrantedAuthority("USER"));
        // The first flag is false only when the account state is disabled, and the last flag is
        // false only when it is locking. The two middle flags are fixed at true.
        return new CustomUserDatails(userName,
                password,
                account.getAccountState() != Account.ACCOUNT_STATE_DISABLED,
                true, true,
                account.getAccountState() != Account.ACCOUNT_STATE_LOCKING,
                grantedAuths);
    }
}
