-- 初始数据，各表为空时写入：管理员admin（密码admin123）、第一个应用及其OAuth客户端、账户配置、管理员的授权

INSERT INTO ACCOUNT (account_id, display_name, account_name, account_state, phone, email, password, create_time, user_id, secret_level)
SELECT * FROM (VALUES ('1', '管理员', 'admin', 1, '13800000000', 'admin@example.com',
    '$2a$10$QZT8XRpsZuZ5LnqFBe7/g.WMC14Ze/dMWtqulBca3QxGM0.5tJk/u', CURRENT_TIMESTAMP, '1', 1))
WHERE NOT EXISTS (SELECT 1 FROM ACCOUNT);

INSERT INTO ACCOUNT_CREDENTIAL (credential_id, account_id, credential_name, credential_type, state)
SELECT * FROM (VALUES ('1', '1', 'admin', 1, 1), ('2', '1', '13800000000', 2, 1), ('3', '1', 'admin@example.com', 3, 1))
WHERE NOT EXISTS (SELECT 1 FROM ACCOUNT_CREDENTIAL);

INSERT INTO BASE_APP (app_id, app_key, app_name, app_secret, app_type, create_time, status, is_delete)
SELECT * FROM (VALUES ('1', 'WdLSIvzIebZkHxml5XSPYeEu', '统一认证', 'LFD1kSdJz1RJVYTqAuFSBdAobE1R0Uh6', 'pc-server', CURRENT_TIMESTAMP, 0, 0))
WHERE NOT EXISTS (SELECT 1 FROM BASE_APP);

INSERT INTO oauth_client_details (client_id, client_secret, scope, authorized_grant_types, web_server_redirect_uri,
    authorities, access_token_validity, refresh_token_validity, additional_information, autoapprove)
SELECT * FROM (VALUES ('WdLSIvzIebZkHxml5XSPYeEu', '$2a$10$34.4yFEbq0K5DXGLuflI0O.OnYKHUmnvMuVjeeYgLtPyDyiUqJcV2', 'user_info',
    'password,refresh_token,authorization_code', 'http://localhost:9000/cb', 'ROLE_TRUSTED_CLIENT', 7200, 604800,
    '{"appId":"1","appName":"统一认证"}', 'true'))
WHERE NOT EXISTS (SELECT 1 FROM oauth_client_details);

INSERT INTO ACCOUNT_CONFIG (config_id, config_code, config_content)
SELECT * FROM (VALUES
('1', 'LOGIN_CONFIG', '{"loginMode":{"enablePasswordLogin":1,"enableSmsLogin":1,"enableThirdPartyLogin":2,"passwordLoginUseAccount":[1,2,3],"smsLoginUseAccount":[2],"smsValidCodeExpiredMinutes":5,"smsValidCodeSendIntervalMinutes":1,"enableWeixinLogin":2,"enableDingtalkLogin":2},"loginSecurity":{"addFailTimesForCheck":3,"checkMode":1,"lockControlTimeMinutes":30,"addFailTimesForLock":10,"lockDurationMinutes":30,"manuallyUnlock":1,"autoUnlock":2},"multiFactor":{"enable":2,"authMode":1}}'),
('2', 'ACCOUNT_SECURITY_CONFIG', '{"passwordStrength":{"minLength":8,"maxLength":20,"complexityRule":[1,2]},"securityRule":{"authenticationScene":[1],"authenticationMode":[2,3],"modifyIsCheck":1,"changePasswordCycleDays":90,"changePasswordRegularly":2},"accountAbnormalNotify":{"enable":2,"notifyScene":[],"notifyTarget":[],"notifyWay":[]}}'),
('3', 'ACCOUNT_ALLOCATE_CONFIG', '{"loginNameAllocate":{"autoAllocate":2,"autoAllocateUserType":[],"loginNameAutoGenerateRule":1,"pinyinNotUseSuffix":""},"passwordAllocate":{"initMode":1,"initFixedPassword":"init1234","initPasswordMatchRule":1,"customBeanName":"sampleCustomCredentialGeneratorImpl"},"extendRule":{"firstLoginUpdateForce":2,"accountAllocatedNotifyUser":2,"accountAllocatedNotifyUserMode":1}}'))
WHERE NOT EXISTS (SELECT 1 FROM ACCOUNT_CONFIG);

INSERT INTO AUTHORITY_GRANT (user_id, operate_path, method)
SELECT * FROM (VALUES ('1', '/**', 'GET'), ('1', '/**', 'POST'), ('1', '/**', 'PUT'), ('1', '/**', 'DELETE'))
WHERE NOT EXISTS (SELECT 1 FROM AUTHORITY_GRANT);
