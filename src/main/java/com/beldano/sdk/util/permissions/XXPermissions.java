/*
 * Checks a list of Android runtime permissions and reports the outcome to an OnPermission
 * callback. with() binds a builder to an activity, permission() appends names (duplicates are
 * kept), and request() either answers at once or adds a headless PermissionFragment. That fragment
 * carries the callback, the names and a fresh request code. It asks the system in onCreate, then
 * in onRequestPermissionsResult detaches itself before calling hasPermission or noPermission.
 */
package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：XXPermissions.with(activity).permission(...).request(callback)。
 * 已全部授予时立即回调；否则通过一个无界面的 Fragment 调用系统申请，结果只回调一次
 */
public class XXPermissions {
    /**
     * Shared by every builder and incremented once per fragment request, so codes run 1000, 1001
     * and so on.
     */
    private static int nextRequestCode = 1000;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!XXPermissionUtils.isPermissionGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        // Below Android M the check result is ignored, and hasPermission receives every requested
        // name with true.
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        // The fragment asks for all requested names, not only the denied ones, so the result
        // arrays also list permissions already granted.
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.requestCode = nextRequestCode++;
        // The fragment's onCreate starts the system request, so the fields above must be set
        // before this commit.
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * 无界面的 Fragment，发起申请并接收结果，回调后移除自己
     */
    public static class PermissionFragment extends Fragment {
        OnPermission callback;
        String[] permissions;
        int requestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < requested.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(requested[i]);
                } else {
                    denied.add(requested[i]);
                    // never becomes true if any denied permission returns false from
                    // shouldShowRequestPermissionRationale; it stays false when the fragment is
                    // detached from its activity.
                    if (getActivity() != null && !getActivity().shouldShowRequestPermissionRationale(requested[i])) {
                        never = true;
                    }
                }
            }
            remove();
            // Example: A granted and B denied gives hasPermission([A], false); both denied gives
            // noPermission([A, B], never); empty result arrays give noPermission with an empty
            // list and false.
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            } else {
                callback.noPermission(denied, never);
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
