/*
 * Checked exception carrying no message or cause, only its type.
 */
package com.solvodor.ofpiwap.common.config;

public class ConfigException extends Exception {

    public ConfigException() {
        super();
    }
}
