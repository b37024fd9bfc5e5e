/*
 * Contract for recording an audit entry about an account's action.
 */
package com.telrifen.ms.authentication.baseaccount.service;

/**
 * Add operate log
 */
public interface AuditLogExpandService {

    /**
     * Declares no checked exceptions, so failures can surface only unchecked.
     */
    void addLog(Account currentUser, String actionType, String actionContent, String remark);
}
