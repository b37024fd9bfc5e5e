CREATE TABLE IF NOT EXISTS ACCOUNT (
    account_id VARCHAR(64) PRIMARY KEY,
    display_name VARCHAR(128),
    account_name VARCHAR(128),
    account_state INT,
    phone VARCHAR(32),
    email VARCHAR(128),
    description VARCHAR(512),
    expired_time TIMESTAMP,
    password VARCHAR(255),
    locked_time TIMESTAMP,
    origin_pwd VARCHAR(255),
    enable_mfa INT,
    last_modify_time TIMESTAMP,
    last_modify_passwd_time TIMESTAMP,
    create_time TIMESTAMP,
    relation_name VARCHAR(128),
    user_id VARCHAR(64),
    secret_level INT
);

CREATE TABLE IF NOT EXISTS ACCOUNT_CREDENTIAL (
    credential_id VARCHAR(64) PRIMARY KEY,
    account_id VARCHAR(64),
    credential_name VARCHAR(128),
    credential_type INT,
    state INT
);

CREATE TABLE IF NOT EXISTS ACCOUNT_CONFIG (
    config_id VARCHAR(64) PRIMARY KEY,
    config_code VARCHAR(64),
    config_content VARCHAR(10000)
);

CREATE TABLE IF NOT EXISTS ACCOUNT_RELATION (
    relation_id VARCHAR(64) PRIMARY KEY,
    account_id VARCHAR(64),
    account_name VARCHAR(128),
    system_code VARCHAR(64),
    system_name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS BASE_APP (
    app_id VARCHAR(64) PRIMARY KEY,
    app_key VARCHAR(64),
    app_name VARCHAR(128),
    app_icon VARCHAR(512),
    app_secret VARCHAR(255),
    app_describe VARCHAR(512),
    app_type VARCHAR(64),
    create_time TIMESTAMP,
    modify_time TIMESTAMP,
    status INT,
    is_delete INT,
    app_owner VARCHAR(128),
    owner_contact VARCHAR(128),
    app_name_en VARCHAR(128),
    "app_OS" VARCHAR(64)
);

-- 用户被授权的操作：operate_path为Ant路径，method为HTTP方法
CREATE TABLE IF NOT EXISTS AUTHORITY_GRANT (
    user_id VARCHAR(64),
    operate_path VARCHAR(255),
    method VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS oauth_client_details (
    client_id VARCHAR(256) PRIMARY KEY,
    resource_ids VARCHAR(256),
    client_secret VARCHAR(256),
    scope VARCHAR(256),
    authorized_grant_types VARCHAR(256),
    web_server_redirect_uri VARCHAR(256),
    authorities VARCHAR(256),
    access_token_validity INTEGER,
    refresh_token_validity INTEGER,
    additional_information VARCHAR(4096),
    autoapprove VARCHAR(256)
);
