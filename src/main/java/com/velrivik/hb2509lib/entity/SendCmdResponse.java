package com.velrivik.hb2509lib.entity;

/**
 * Common reply fields: code (1 success, 0 failure), a message and the frame as hex.
 */
public class SendCmdResponse {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
