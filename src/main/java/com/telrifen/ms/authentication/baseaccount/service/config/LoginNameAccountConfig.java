package com.telrifen.ms.authentication.baseaccount.service.config;

/**
 * 用户名账号配置
 */
public class LoginNameAccountConfig extends AccountConfig {

}
