/*
 * Declares account operations on Account objects: create, update, delete and state change, lookup
 * by id, name, credential, phone or linked user id, filtered listing and counting with optional
 * paging, bulk import and password reset. As an interface, it gives only signatures, and
 * implementations supply the behavior.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.Page;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

/**
 * <pre>
 * 账号服务接口
 * </pre>
 */
public interface AccountService {

    String addAccount(Account account);

    /**
     * 永久删除account和相关角色和系统配置表的关联关系
     *
     * @param accountId
     */
    public void deleteAccount(String[] accountId);

    String updateAccount(Account account);

    /**
     *  更改状态
     */
    public void updateAccountState(String accountId, Integer accountState);

    /**
     * 批量导入
     */
    List<String> excelSaveInfo(String fileId, String fileType, List<Account> allInfoList);

    /**
     * 根据账号id查询account数据
     *
     * @param accountId
     * @return
     */
    Account getAccount(String accountId);

    /**
     * 根据账号名称或邮箱或手机号查找唯一账号
     *
     * @param accountName
     * @return
     */
    public Account getAccountByName(String accountName);

    /**
     * 根据凭证查询一个账号
     *
     * @param credential
     * @return
     */
    public Account getAccountByCredential(String credential);

    public Long getCount(Map<String, Object> filterObj);

    public void update(Account account);

    /**
     * listAccount and getCount take the same filter map type, so one filter can produce both a
     * page of accounts and the total count.
     */
    public List<Account> listAccount(Map<String, Object> filterObj);

    public List<Account> listAccount(Map<String, Object> filterObj, Page page);

    /**
     * Overloads getAccount(String). The second parameter, named accountName, is typed as the
     * javax.annotation.Resource.AuthenticationType enum, whose constants are CONTAINER and
     * APPLICATION.
     */
    public Account getAccount(String code, Resource.AuthenticationType accountName);

    public String checkAccount(Account account);

    /**
     * resetAccount identifies the account only by an auth code. This method is the one declared
     * here that turns an account id into such a code.
     */
    String getResetAuthCode(String accountId);

    void resetAccount(String authCode, String newPassword);

    String saveAccount(Account account, Integer type);

    /**
     * 根据人员userId获取唯一account
     *
     * @param userId
     * @return
     */
    Account getAccountByUserId(String userId);

    /**
     * 根据手机号查询唯一账号
     *
     * @param phone
     * @return
     */
    public Account getAccounByPhone(String phone);

    /**
     * 重置密码
     * @param accountIds
     * @param sendeEmail true是否发送重置密码邮件
     */
    void resetPassword(String[] accountIds, boolean sendeEmail);
}
