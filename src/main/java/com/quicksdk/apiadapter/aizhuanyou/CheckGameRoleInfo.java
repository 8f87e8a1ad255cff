/*
 * Keeps one GameRoleInfo in a static field, replaced on each set, and exposes five of its values
 * through static getters.
 */
package com.quicksdk.apiadapter.aizhuanyou;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 保存游戏最近一次设置的角色信息，供角色上报读取
 */
public class CheckGameRoleInfo {
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        gameRoleInfo = roleInfo;
    }

    /**
     * Reads getGameUserLevel. Like every getter here, it dereferences the stored object without a
     * null check, so setGameRoleInfo must run first.
     */
    public static String getGameRoleLevel() {
        return gameRoleInfo.getGameUserLevel();
    }

    public static String getGameRoleName() {
        return gameRoleInfo.getGameRoleName();
    }

    public static String getServerID() {
        return gameRoleInfo.getServerID();
    }

    public static String getGameRoleID() {
        return gameRoleInfo.getGameRoleID();
    }

    public static String getServerName() {
        return gameRoleInfo.getServerName();
    }
}
