/*
 * Passes the verified user's adult flag, sex, age and birth date as separate values.
 */
package com.beldano.sdk.callback;

/**
 * 实名认证信息回调
 */
public interface UserAuthListener {
    void isAuth(int isAdult, int sex, int age, String birthDate);
}
