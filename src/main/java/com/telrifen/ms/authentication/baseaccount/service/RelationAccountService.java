/*
 * Declares operations on account-system relations: paged listing, lookup by a RelationAccount
 * example, add, update, and delete by relation ids or by system code.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.goldgov.kduck.service.Page;

import java.util.List;

/**
 * <pre>
 * 关联账号服务接口
 * </pre>
 */
public interface RelationAccountService {

    void delRelationBySystemCode(String key_system_code);

    List<RelationAccount> listRelation(RelationAccount relationAccount, Page page);

	void delRelation(String[] relationId);

	void updRelation(RelationAccount relationAccount);

	/**
	 * Returns a boxed Boolean, so unboxing a null result would throw NullPointerException.
	 */
	Boolean addRelation(RelationAccount relationAccount);

    List<RelationAccount> getRelation(RelationAccount relationAccount);

}
