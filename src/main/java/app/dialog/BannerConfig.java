/*
 * Holds one volatile flag, readable from any thread, that defaults to false.
 */
package app.dialog;

/**
 * 悬浮球配置：是否展示排行榜横幅（来自 float_ball.is_show_banner）。
 */
public class BannerConfig {
    public static volatile boolean showBanner;
}
