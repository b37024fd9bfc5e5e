/*
 * Authentication result for a WeChat login that is already authenticated when constructed, naming
 * the user by unionID and carrying the loaded UserDetails and the redirect target.
 */
package com.telrifen.ms.authentication.weixin;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 微信授权对象，创建时即为已认证状态，含有unionID和UserDetails对象
 */
public class WeiXinAuthenticationToken extends AbstractAuthenticationToken {
    // 必须，用来获取用户信息
    private final String unionID;
    // 包含用户数据，特别是权限
    private final UserDetails userDetails;
    private final String redirectUrl;   // 授权完成之后的重定向目标

    public WeiXinAuthenticationToken(String unionID, UserDetails userDetails, String redirectUrl) {
        // Authorities are taken from userDetails, which therefore must be non-null.
        super(userDetails.getAuthorities());
        this.unionID = unionID;
        this.userDetails = userDetails;
        this.redirectUrl = redirectUrl;
        // The token is marked authenticated in the constructor, so a login filter can return it
        // directly without a further authentication step.
        super.setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        // The principal is the unionID string, so getName() returns it.
        return unionID;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }
}
