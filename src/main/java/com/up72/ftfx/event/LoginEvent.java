/*
 * Carries one flag telling subscribers whether the user is now logged in.
 */
package com.up72.ftfx.event;

public class LoginEvent {
    public boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
