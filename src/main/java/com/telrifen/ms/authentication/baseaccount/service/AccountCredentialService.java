/*
 * Manages the credential rows that link login names, phones and emails to accounts.
 * AccountServiceImpl uses it to save one credential for each non-blank name and to test whether a
 * login name is taken. It also uses it to find an account by any credential name and to delete
 * credentials before their account.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import java.util.List;

/**
 * <pre>
 * 账号凭证服务接口
 * </pre>
 */
public interface AccountCredentialService {

    void saveCredential(AccountCredential accountCredential);

    /**
     * 按凭证id、账户id、凭证类型中已给出的条件更新
     */
    void updCredential(AccountCredential accountCredential);

    /**
     * Lists credentials matching the fields set on the given object; AccountServiceImpl sets the
     * account id and type to find the credentials it replaces.
     */
    List<AccountCredential> listAccountCredential(AccountCredential accountCredential);

    /**
     * AccountServiceImpl calls it for each account before deleting the account rows.
     */
    void delCredentialByAccountId(String accountId);

    void deleteAccountCredential(String[] ids);

    /**
     * 按凭证名称精确查找，没有时为null
     */
    AccountCredential getCredentialByName(String credentialName);

    /**
     * 更新凭证状态，账户状态随其凭证而定
     */
    void updateCredentialStatus(String[] credentialIds, Integer stats);

    /**
     * 为该人员的账户追加凭证
     */
    void addToCredential(String userId, String credentialName, Integer credentialType);

    /**
     * 按凭证名称查找账户
     */
    Account getAccountByName(String credentialName);
}
