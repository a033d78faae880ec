/*
 * Event kinds passed to ConfigListener.onEvent together with a message.
 */
package com.jaltalor.config;

public enum ConfigEvent {
    REQUEST_FAILED,
    CODE_102,
    CODE_103,
    CODE_300,
    UNEXPECTED_CODE,
    PARSE_FAILED,
    OFFLINE_MODE
}
