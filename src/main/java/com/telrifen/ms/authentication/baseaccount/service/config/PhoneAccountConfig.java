package com.telrifen.ms.authentication.baseaccount.service.config;

/**
 * 手机账号配置
 */
public class PhoneAccountConfig extends AccountConfig {

}
