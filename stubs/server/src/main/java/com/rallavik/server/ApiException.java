package com.rallavik.server;

import com.rallavik.api.ErrorCode;

/**
 * Stands in for the backend's error answers: thrown by a handler, sent as {"error_code": n}.
 */
class ApiException extends RuntimeException {

    final ErrorCode errorCode;

    ApiException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }
}
