package com.telrifen.ms.authentication.weixin;

import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * 微信用户详细信息服务
 */
public interface WxUserDetailsService extends UserDetailsService {
}
