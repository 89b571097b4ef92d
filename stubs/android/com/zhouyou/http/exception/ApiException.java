// Stand-in for RxEasyHttp (com.zhouyou.http): the error a request reports to its callback.
package com.zhouyou.http.exception;

public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
