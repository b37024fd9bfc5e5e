/*
 * Builds user details for enterprise WeChat logins, keyed by the user's uid as the credential
 * name. It follows the same credential-to-account path as the internal account loader and
 * implements WxUserDetailsService, the type the WeChat callback filter depends on. For credentials
 * of the WXCP type, the password is derived from the uid instead of being read from the account.
 * USER is the only authority granted.
 */
package com.telrifen.ms.authentication.security.userdetails;

import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.security.CustomUserDatails;
import com.telrifen.ms.authentication.weixin.WxUserDetailsService;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 用于企业微信用户的用户加载服务
 */
@Component
public class WxCpUserDetailsServiceImpl implements WxUserDetailsService {
    @Autowired
    private AccountService accountService;
    @Autowired
    private AccountCredentialService accountCredentialService;
    @Autowired
    private PasswordEncoder passwordEncoder;

    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        // 保证名为userName的credential和account已经存在
        AccountCredential accountCredential = accountCredentialService.getCredentialByName(userName);
        Account account = accountService.getAccount(accountCredential.getAccountId());
        // The stored account password stays in place for every credential type other than WXCP.
        String password = account.getPassword();
        // The derived password is the 32-character lowercase MD5 hex of the uid, encoded again by
        // the configured encoder with a fresh salt on each call. For example, a uid of abc yields
        // the encoded MD5 hex of abc, and that hex string is what a later password check against
        // these details must receive.
        if (accountCredential.getCredentialType() == AccountCredential.CREDENTIALTYPE_WXCP) {   // 如果企业微信登录的用户，特殊处理密码
            // 根据 uid 算出密码
            password = passwordEncoder.encode(DigestUtils.md5Hex(userName));
        }
        Set<GrantedAuthority> grantedAuths = new HashSet<GrantedAuthority>();
        grantedAuths.add(new SimpleGrantedAuthority("USER"));
        // Disabled and locking account states map to the same flags as in the internal account
        // loader, and the two middle flags are fixed at true.
        return new CustomUserDatails(userName,
                password,
                account.getAccountState() != Account.ACCOUNT_STATE_DISABLED,
                true, true,
                account.getAccountState() != Account.ACCOUNT_STATE_LOCKING,
                grantedAuths);
    }
}
