/*
 * Shows a full-screen splash image loaded with Glide from the string extra stored under
 * normalTagKey. The screen closes itself in three ways: through the skip text, through a tap on
 * the image, which also opens the ranking web dialog, or when FullScreenTimingUtil's countdown
 * ends. initData hands the skip TextView to FullScreenTimingUtil's static field before calling
 * send, so each countdown tick can rewrite that label.
 */
package com.beldano.sdk.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.base.BaseActivity;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.FullScreenTimingUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 全屏开屏
 */
public class FullScreenActivity extends BaseActivity {
    public static String normalTagKey = "normal_tag";

    @Override
    public String getLayoutName() {
        return "aw_dialog_splash";
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String normal = intent.getStringExtra(normalTagKey);
        ImageView ivSplash = findViewById(ResourceUtil.getId(this, "iv_splash"));
        //加载大图
        Glide.with(this).load(normal).into(ivSplash);
        ivSplash.setOnClickListener(this::onSplashClick);
        TextView tvSkip = findViewById(ResourceUtil.getId(this, "tv_skip"));
        tvSkip.setOnClickListener(this::onSkipClick);
        FullScreenTimingUtil.tvSkip = tvSkip;
        //启动倒计时
        FullScreenTimingUtil.send(this);
    }

    private void onSplashClick(View view) {
        finish();
        FloatBallHelper.get().showWebDialog(FloatBallHelper.RANKING_URL);
    }

    private void onSkipClick(View view) {
        finish();
    }
}
