package com.draralio.tech.provider.net.entity;

/**
 * Common part of every server answer: code 0 means success, msg tells why otherwise.
 */
public class BaseEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
