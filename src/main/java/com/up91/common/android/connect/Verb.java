/*
 * HTTP methods a request can use; only GET and POST exist.
 */
package com.up91.common.android.connect;

/**
 * 请求方法
 */
public enum Verb {
    GET, POST
}
