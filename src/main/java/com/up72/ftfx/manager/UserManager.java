/*
 * Keeps the logged-in user in one eagerly built shared instance; a null model means nobody is
 * logged in.
 */
package com.up72.ftfx.manager;

import com.up72.ftfx.model.UserModel;

/**
 * 用户登陆信息管理
 */
public class UserManager {
    private static UserManager instance = new UserManager();
    private UserModel userModel;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return userModel != null;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    /**
     * Returns the result of UserModel.clone() rather than the stored reference, and null when
     * nobody is logged in.
     */
    public UserModel getUserModelClone() {
        return userModel == null ? null : (UserModel) userModel.clone();
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
