/*
 * Base Android activity that, in onCreate, sets the layout named by getLayoutName and then calls
 * initView and initData, in that order, so subclasses override those hooks.
 */
package com.beldano.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;

public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default name is empty, which skips setContentView; a subclass must return a layout
        // name for initView to find any views.
        if(!Kits.Empty.check(getLayoutName())) setContentView(ResourceUtil.getLayoutId(this, getLayoutName()));
        initView();
        initData();
    }

    public String getLayoutName() {
        return "";
    }

    public void initView() {}

    public void initData() {}


    @Override
    public void onResume() {
        super.onResume();
        SystemBarUtil.hideBottomUIMenu(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressDialogUtil.getInstance().close();
    }
}
