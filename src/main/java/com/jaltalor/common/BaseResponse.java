/*
 * Common response fields: a numeric status code and a message text.
 */
package com.jaltalor.common;

public class BaseResponse {
    public int code;
    public String message;
}
