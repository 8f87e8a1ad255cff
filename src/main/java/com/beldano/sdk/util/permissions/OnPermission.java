package com.beldano.sdk.util.permissions;

import java.util.List;

/**
 * 权限申请结果，每次申请只回调其中一个：至少有一个权限被授予时 hasPermission，否则 noPermission
 */
public interface OnPermission {

    /**
     * @param granted 已授予的权限
     * @param isAll   是否全部授予
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * @param denied 被拒绝的权限
     * @param never  是否有权限被永久拒绝（不再询问）
     */
    void noPermission(List<String> denied, boolean never);
}
