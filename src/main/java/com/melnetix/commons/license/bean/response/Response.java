package com.melnetix.commons.license.bean.response;

import java.io.Serializable;

/**
 * Result of a validation or of a license server request: whether it passed, its code from
 * ResultCodeEnum, a message and optional params.
 */
public class Response<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean result;

    private int code;

    private String message;

    private T params;

    public Response(boolean result, int code, String message) {
        this.result = result;
        this.code = code;
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "Response{" +
                "result=" + result +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", params=" + params +
                '}';
    }
}
