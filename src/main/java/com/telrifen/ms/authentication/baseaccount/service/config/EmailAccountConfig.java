/*
 * Reuses all of AccountConfig's fields and accessors and declares nothing of its own.
 */
package com.telrifen.ms.authentication.baseaccount.service.config;

public class EmailAccountConfig extends AccountConfig {
}
