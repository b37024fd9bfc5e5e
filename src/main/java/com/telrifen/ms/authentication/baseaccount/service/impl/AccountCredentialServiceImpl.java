/*
 * Manages credentials in the ACCOUNT_CREDENTIAL entity, each tied to an account by accountId and
 * carrying a name, type and state, and keeps account states in step with them.
 * updateCredentialStatus changes the state of several credentials in one transaction. It then uses
 * updateAccount to disable each affected account that has no enabled credential and to enable each
 * one that has no disabled credential. addToCredential and getAccountByName link credentials and
 * accounts, by user id and by credential name.
 */
package com.telrifen.ms.authentication.baseaccount.service.impl;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.DeleteBuilder;
import com.goldgov.kduck.dao.sqlbuilder.UpdateBuilder;
import com.goldgov.kduck.service.DefaultService;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.query.AccountAndCredentialQuery;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AccountCredentialServiceImpl extends DefaultService implements AccountCredentialService {

    @Autowired
    private AccountService accountService;

    @Override
    public void saveCredential(AccountCredential accountCredential) {

        add("ACCOUNT_CREDENTIAL",accountCredential);
    }

    @Override
    public void updCredential(AccountCredential accountCredential) {

        // The row to update is matched on credential_id, account_id and credential_type together,
        // all taken from the passed object. updateCredentialStatus sets only credentialId and
        // state on the object it passes.
        BeanEntityDef entityDef = getEntityDef("ACCOUNT_CREDENTIAL");
        UpdateBuilder updateBuilder = new UpdateBuilder(entityDef, accountCredential);
        updateBuilder.where().and("credential_id", ConditionBuilder.ConditionType.EQUALS, "credentialId")
                .and("account_id", ConditionBuilder.ConditionType.EQUALS, "accountId")
                .and("credential_type", ConditionBuilder.ConditionType.EQUALS, "credentialType");
        executeUpdate(updateBuilder.build());
    }

    @Override
    public List<AccountCredential> listAccountCredential(AccountCredential accountCredential) {

        QuerySupport query = getQuery("AccountCredentialQuery", accountCredential);
        return listForBean(query, AccountCredential::new);
    }

    @Override
    public void delCredentialByAccountId(String accountId) {
        // Deletes all credentials of one account in a single statement, matching on account_id
        // alone.
        AccountCredential credential = new AccountCredential();
        credential.setAccountId(accountId);
        BeanEntityDef entityDef = getEntityDef("ACCOUNT_CREDENTIAL");
        DeleteBuilder builder = new DeleteBuilder(entityDef, credential);
        builder.where("account_id", ConditionBuilder.ConditionType.EQUALS, "accountId");
        executeUpdate(builder.build());
    }

    @Override
    public void deleteAccountCredential(String[] ids) {

        super.delete("ACCOUNT_CREDENTIAL", ids);
    }

    @Override
    public AccountCredential getCredentialByName(String credentialName) {

        // Returns the first match or null. If several credentials match, the list order decides
        // which one is returned.
        Map<String,Object> infoMap = ParamMap.create("accountCredentialName", credentialName).toMap();
        QuerySupport query = getQuery("AccountCredentialQuery", infoMap);
        List<AccountCredential> accountCredentialList = listForBean(query, AccountCredential::new);

        if(accountCredentialList.isEmpty()){
            return null;
        }
        return accountCredentialList.get(0);
    }

    /**
     * Every id must exist, because get(0) throws IndexOutOfBoundsException for an unknown id. The
     * loop stops at the first credential whose account is disabled, and the updates for earlier ids
     * are rolled back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateCredentialStatus(String[] credentialIds, Integer stats) {

        Arrays.asList(credentialIds).forEach(item->{
            AccountCredential credent = new AccountCredential();
            credent.setCredentialId(item);
            // Fetches the credential to find the account that owns it, and refuses the state
            // change while that account is disabled.
            AccountCredential cred = listAccountCredential(credent).get(0);
            Account account = accountService.getAccount(cred.getAccountId());
            if(account.getAccountState().equals(Account.ACCOUNT_STATE_DISABLED)){
                throw new RuntimeException("该账户已被禁用，请先更新账户状态");
            }else {
                // Builds a fresh object holding only the id and the new state instead of reusing
                // cred.
                AccountCredential credential = new AccountCredential();
                credential.setCredentialId(item);
                credential.setState(stats);
                updCredential(credential);
            }
        });
        // Re-reads all the changed credentials and collects their account ids without duplicates,
        // so an account that owns two of the ids is re-evaluated only once.
        Map<String,Object> credentias = ParamMap.create("credentialIds", credentialIds).toMap();
        QuerySupport query = getQuery("AccountCredentialQuery", credentias);
        List<AccountCredential> accountCredentials = listForBean(query, AccountCredential::new);
        String[] accountIds = accountCredentials.stream().map(AccountCredential::getAccountId).distinct().toArray(String[]::new);
        updateAccount(accountIds);
    }

    @Override
    public void addToCredential(String userId, String credentialName, Integer credentialType) {
        // Refuses to add a credential for a user who has no account. Each new credential starts in
        // the enabled state.
        Account account = accountService.getAccountByUserId(userId);
        if(account == null){
            throw new RuntimeException("添加失败，该用户没有账号");
        }
        AccountCredential ac = new AccountCredential();
        ac.setAccountId(account.getAccountId());
        ac.setCredentialName(credentialName);
        ac.setCredentialType(credentialType);
        ac.setState(AccountCredential.STATE_ENABLE);
        saveCredential(ac);
    }
    
    /**
     * Recomputes each account's state from all of its credentials. For example, states [enable,
     * enable] set the account enabled, [disable, disable] set it disabled, and a mix such as
     * [enable, disable] leaves it unchanged.
     */
    private void updateAccount(String[] accountids){
        Arrays.asList(accountids).forEach(item->{
            AccountCredential credential = new AccountCredential();
            credential.setAccountId(item);
            List<AccountCredential> accountCredentials = listAccountCredential(credential);

            long enableCount = accountCredentials.stream().filter(x -> x.getState().equals(AccountCredential.STATE_ENABLE)).count();

            // One Account object serves both branches and only ever receives this item's id and a
            // state.
            Account account = new Account();
            if (enableCount == 0) {
                // 账号下所有凭证置为disable了
                account.setAccountId(item);
                account.setAccountState(Account.ACCOUNT_STATE_DISABLED);
                accountService.update(account);
            }

            // 统计账号下disable的凭证
            long disableCount = accountCredentials.stream().filter(x -> x.getState().equals(AccountCredential.STATE_DISABLE)).count();
            if (disableCount == 0) {

                // 账号下所有凭证置为enable
                account.setAccountId(item);
                account.setAccountState(Account.ACCOUNT_STATE_ENABLED);
                accountService.update(account);
            }
        });
    }

    @Override
    public Account getAccountByName(String credentialName) {

        // Finds the account that owns a credential name through AccountAndCredentialQuery,
        // returning it as an Account bean.
        Map<String,Object> infoMap = ParamMap.create("credentialName", credentialName).toMap();
        QuerySupport query = getQuery(AccountAndCredentialQuery.class, infoMap);
        return getForBean(query, Account::new);
    }
}
