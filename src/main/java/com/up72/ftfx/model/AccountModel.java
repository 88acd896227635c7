/*
 * Plain serializable holder for a phone number and a password, so it can be written with Java
 * object serialization.
 */
package com.up72.ftfx.model;

import java.io.Serializable;

/**
 * 注册成功后保存的账号，登录页自动填入
 */
public class AccountModel implements Serializable {
    private String phone;
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
