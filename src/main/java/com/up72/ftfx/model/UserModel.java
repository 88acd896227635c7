/*
 * Serializable user profile bean with id, name, phone, address, head image, gender, birthday and
 * sumMoney. gender, birthday and sumMoney have setters only.
 */
package com.up72.ftfx.model;

import java.io.Serializable;

public class UserModel implements Serializable, Cloneable {
    private int id;
    private String name;
    private String phone;
    private String address;
    private String headImg;
    private int gender;
    private String birthday;
    private int sumMoney;

    /**
     * Shallow field copy through Object.clone. All fields are ints or immutable Strings, so the
     * copy can be edited without changing the original.
     */
    @Override
    public UserModel clone() {
        try {
            return (UserModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable because the class implements Cloneable; wrapping it spares callers a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSumMoney(int sumMoney) {
        this.sumMoney = sumMoney;
    }
}
