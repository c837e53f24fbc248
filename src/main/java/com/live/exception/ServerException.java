/*
 * Checked exception for an HTTP status other than 200; code 404 gives the message "HTTP 404".
 */
package com.live.exception;

/**
 * 服务器返回了非 200 的状态码
 */
public class ServerException extends Exception {

    public ServerException(int code) {
        super("HTTP " + code);
    }
}
