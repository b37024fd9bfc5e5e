/*
 * Stores accounts through the kduck DefaultService and keeps their credential rows in step. When
 * an account is added, its login name, phone and email each become a credential. Updates replace a
 * changed phone or email credential, and deletes remove credentials and relation accounts before
 * the account. Lookups by name go through the credential service. Excel import adds accounts row
 * by row, with an optional relation account. Password reset picks a CredentialGenerator from the
 * allocate setting, then encodes and stores each generated password.
 */
package com.telrifen.ms.authentication.baseaccount.service.impl;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.DeleteBuilder;
import com.goldgov.kduck.dao.sqlbuilder.UpdateBuilder;
import com.goldgov.kduck.service.DefaultService;
import com.goldgov.kduck.service.Page;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccount;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccountService;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.CredentialGenerator;
import com.telrifen.ms.authentication.baseaccount.service.query.AccountQuery;
import com.telrifen.ms.authentication.baseaccount.service.query.RelationAccountQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Shares the AccountQuery and RelationAccountQuery table codes with the query classes, so table
 * and column names here must match those definitions.
 */
@Service
public class AccountServiceImpl extends DefaultService implements AccountService {

    @Autowired
    private AccountCredentialService accountCredentialService;
    @Autowired
    private RelationAccountService relationAccountService;
    @Autowired
    private AccountConfigService accountConfigService;
    @Autowired
    private List<CredentialGenerator> credentialGenerators;
    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * 登录名已被使用时返回提示，否则保存账户及其登录名、手机号、邮箱凭证
     */
    @Override
    public String addAccount(Account account) {
        // Only the login name is checked for duplicates before saving; a message here means
        // nothing was written.
        String message = checkAccount(account);
        if (message != null) {
            return message;
        }
        // The creation time is always set here, overwriting any value on the passed account.
        account.setCreateTime(new Date());
        // Accounts saved without a state, for example imported rows with an unknown state text,
        // start enabled.
        if (account.getAccountState() == null) {
            account.setAccountState(Account.ACCOUNT_STATE_ENABLED);
        }
        // The id that add returns is used as the owner of the credentials created next.
        String accountId = (String) add(AccountQuery.TABLE_CODE, account);
        addCredential(accountId, account.getAccountName(), AccountCredential.CREDENTIALTYPE_ACCOUNTNAME);
        addCredential(accountId, account.getPhone(), AccountCredential.CREDENTIALTYPE_PHONE);
        addCredential(accountId, account.getEmail(), AccountCredential.CREDENTIALTYPE_EMAIL);
        return null;
    }

    /**
     * Blank or null names are skipped, so an account with no email gets no email credential.
     */
    private void addCredential(String accountId, String credentialName, Integer credentialType) {
        if (StringUtils.hasText(credentialName)) {
            AccountCredential credential = new AccountCredential();
            credential.setAccountId(accountId);
            credential.setCredentialName(credentialName);
            credential.setCredentialType(credentialType);
            credential.setState(AccountCredential.STATE_ENABLE);
            accountCredentialService.saveCredential(credential);
        }
    }

    @Override
    public void deleteAccount(String[] accountId) {
        // Credentials go first, then relation accounts in one IN delete, then the account rows, so
        // no credential or relation is left pointing at a removed account.
        for (String id : accountId) {
            accountCredentialService.delCredentialByAccountId(id);
        }
        DeleteBuilder builder = new DeleteBuilder(getEntityDef(RelationAccountQuery.TABLE_CODE), ParamMap.create("accountIds", accountId).toMap());
        builder.where("account_id", ConditionBuilder.ConditionType.IN, "accountIds");
        executeUpdate(builder.build());
        delete(AccountQuery.TABLE_CODE, accountId);
    }

    /**
     * 按登录名更新账户，手机号、邮箱凭证随之更新
     */
    @Override
    public String updateAccount(Account account) {
        // The account is found by exact login name. A blank name also yields null here and so ends
        // in the exception.
        Account existAccount = getAccountByField("equalsName", account.getAccountName());
        if (existAccount == null) {
            throw new RuntimeException("账户不存在：" + account.getAccountName());
        }
        // Writes the values present on the account to the row whose account_name equals
        // accountName, so the login name itself is never changed by this method.
        UpdateBuilder builder = new UpdateBuilder(getEntityDef(AccountQuery.TABLE_CODE), account);
        builder.where("account_name", ConditionBuilder.ConditionType.EQUALS, "accountName");
        executeUpdate(builder.build());
        // containsKey is used instead of a null test, so a key present with a null or empty value
        // removes the old phone or email credential, while a missing key leaves it as is.
        if (account.containsKey("phone")) {
            replaceCredential(existAccount.getAccountId(), existAccount.getPhone(), account.getPhone(), AccountCredential.CREDENTIALTYPE_PHONE);
        }
        if (account.containsKey("email")) {
            replaceCredential(existAccount.getAccountId(), existAccount.getEmail(), account.getEmail(), AccountCredential.CREDENTIALTYPE_EMAIL);
        }
        return null;
    }

    private void replaceCredential(String accountId, String oldName, String newName, Integer credentialType) {
        // Nothing to do when both names are blank or the name is unchanged. Old "a@b" with new
        // "a@b" returns here. Old "a@b" with new "" goes on to delete the credential and add none.
        if (!StringUtils.hasText(oldName) && !StringUtils.hasText(newName) || oldName != null && oldName.equals(newName)) {
            return;
        }
        AccountCredential condition = new AccountCredential();
        condition.setAccountId(accountId);
        condition.setCredentialType(credentialType);
        // All credentials of this type on the account are deleted, not just the one named oldName,
        // before the new one is added.
        String[] ids = accountCredentialService.listAccountCredential(condition).stream()
                .map(AccountCredential::getCredentialId).toArray(String[]::new);
        accountCredentialService.deleteAccountCredential(ids);
        addCredential(accountId, newName, credentialType);
    }

    @Override
    public void updateAccountState(String accountId, Integer accountState) {
        // Only the id and state are set, so the update touches just the state column.
        Account account = new Account();
        account.setAccountId(accountId);
        account.setAccountState(accountState);
        update(account);
    }

    /**
     * 逐行保存导入的账户，行中有该系统的账号名时同时保存关联账号；返回失败行的提示，全部成功时为null
     */
    @Override
    public List<String> excelSaveInfo(String systemName, String systemCode, List<Account> allInfoList) {
        List<String> messages = new ArrayList<>();
        for (Account account : allInfoList) {
            String relationName = account.getRelationName();
            // Rows are processed one by one without stopping. A rejected row adds its message, and
            // only a saved row with a relation name gets a relation account.
            String message = addAccount(account);
            if (message != null) {
                messages.add(message);
            } else if (StringUtils.hasText(relationName)) {
                RelationAccount relationAccount = new RelationAccount();
                relationAccount.setAccountId(account.getAccountId());
                relationAccount.setAccountName(relationName);
                relationAccount.setSystemCode(systemCode);
                relationAccount.setSystemName(systemName);
                // The boolean result is not checked, so a relation that already exists for this
                // account and system is skipped silently.
                relationAccountService.addRelation(relationAccount);
            }
        }
        // Returns null rather than an empty list when every row was saved.
        return messages.isEmpty() ? null : messages;
    }

    @Override
    public Account getAccount(String accountId) {
        return getAccountByField("accountId", accountId);
    }

    /**
     * 按登录名、手机号或邮箱（凭证名称）查找账户
     */
    @Override
    public Account getAccountByName(String accountName) {
        // A blank name returns null without querying; otherwise any credential name, whether login
        // name, phone or email, can match.
        return StringUtils.hasText(accountName) ? accountCredentialService.getAccountByName(accountName) : null;
    }

    @Override
    public Account getAccountByCredential(String credential) {
        return getAccountByName(credential);
    }

    @Override
    public Long getCount(Map<String, Object> filterObj) {
        return count(getQuery(AccountQuery.class, filterObj));
    }

    @Override
    public void update(Account account) {
        update(AccountQuery.TABLE_CODE, account);
    }

    @Override
    public List<Account> listAccount(Map<String, Object> filterObj) {
        return listForBean(getQuery(AccountQuery.class, filterObj), Account::new);
    }

    @Override
    public List<Account> listAccount(Map<String, Object> filterObj, Page page) {
        return list(getQuery(AccountQuery.class, filterObj), page).stream().map(Account::new).collect(Collectors.toList());
    }

    /**
     * The authentication type is ignored; code is treated as the account id.
     */
    @Override
    public Account getAccount(String code, Resource.AuthenticationType accountName) {
        return getAccount(code);
    }

    /**
     * 登录名已被使用时返回提示，否则为null
     */
    @Override
    public String checkAccount(Account account) {
        // getCredentialByName matches any credential type. A login name equal to another account's
        // phone or email therefore also counts as taken.
        if (accountCredentialService.getCredentialByName(account.getAccountName()) != null) {
            return "登录名已存在：" + account.getAccountName();
        }
        return null;
    }

    @Override
    public String getResetAuthCode(String accountId) {
        // The reset code is the account id itself, and resetAccount uses it directly as the id to
        // update.
        return accountId;
    }

    /**
     * 设置账户的密码（已编码）
     */
    @Override
    public void resetAccount(String authCode, String newPassword) {
        // The password is stored as given, so callers pass an encoded value, as resetPassword
        // does.
        Account account = new Account();
        account.setAccountId(authCode);
        account.setPassword(newPassword);
        account.setLastModifyPasswdTime(new Date());
        // Goes through update(Account), so only the password and last-change time are written for
        // that id.
        update(account);
    }

    @Override
    public String saveAccount(Account account, Integer type) {
        return addAccount(account);
    }

    @Override
    public Account getAccountByUserId(String userId) {
        return getAccountByField("userId", userId);
    }

    @Override
    public Account getAccounByPhone(String phone) {
        return getAccountByField("equalsphone", phone);
    }

    /**
     * 按账户分配配置的初始密码方式为每个账户生成新密码
     */
    @Override
    public void resetPassword(String[] accountIds, boolean sendeEmail) {
        // An allocate setting must be stored first, because loadConfig returns null otherwise and
        // the next line then throws.
        AccountAllocateConfig allocateConfig = accountConfigService.loadConfig(AccountAllocateConfig.CONFIG_CODE, AccountAllocateConfig.class);
        AccountSecurityConfig securityConfig = accountConfigService.loadConfig(AccountSecurityConfig.CONFIG_CODE, AccountSecurityConfig.class);
        Integer initMode = allocateConfig.getPasswordAllocate().getInitMode();
        // The first generator in the injected list that supports initMode is used, so list order
        // decides between generators that both support it.
        CredentialGenerator generator = credentialGenerators.stream().filter(g -> g.supported(initMode)).findFirst()
                .orElseThrow(() -> new RuntimeException("没有初始密码方式的实现：" + initMode));
        for (String accountId : accountIds) {
            // Each account gets its own generated password, which is encoded before it is stored.
            String password = generator.generate(allocateConfig, securityConfig, getAccount(accountId));
            resetAccount(accountId, passwordEncoder.encode(password));
        }
    }

    /**
     * A blank value returns null without a query. The name is the AccountQuery filter key, such as
     * "equalsName" or "userId".
     */
    private Account getAccountByField(String name, String value) {
        if (!StringUtils.hasText(value)) {
            return null;
        }
        QuerySupport query = getQuery(AccountQuery.class, ParamMap.create(name, value).toMap());
        // getForBean returns a single Account built from the matched row.
        return getForBean(query, Account::new);
    }
}
