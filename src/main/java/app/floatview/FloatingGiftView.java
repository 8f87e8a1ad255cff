/*
 * Shows a draggable gift icon over an activity's root view and parks it half-hidden at a screen
 * edge. The constructor loads the icons, measures the screen and adds an ImageView whose margins
 * set its position; touch events move those margins, and on release an animation slides the icon
 * to the nearer side. dock() picks between the full icon and an edge image based on the dragged
 * flag, which is set by dragging past an edge or by a five-second idle timer. The static fields
 * are settings shared by all instances, and sizePercent and edgeOffsetDp are read while an
 * instance is being built.
 */
package app.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.aw.bumptech.glide.Glide;
import com.aw.bumptech.glide.load.engine.DiskCacheStrategy;
import com.aw.bumptech.glide.request.RequestOptions;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.ResourceUtil;

public class FloatingGiftView implements View.OnTouchListener {

    /**
     * Percentage that scales the 50 dp base size in FloatConfig; it is read only when a
     * FloatConfig is created, so later changes don't resize existing icons.
     */
    public static volatile int sizePercent;
    public static volatile int edgeOffsetDp = 75;
    public static volatile String leftIconUrl = "";
    public static volatile String centerIconUrl = "";
    public static volatile String rightIconUrl = "";
    /**
     * Read on every icon swap, not just at load time, so it picks between Glide URLs and bundled
     * drawables each time the image changes.
     */
    public static boolean useRemoteImages = false;
    public static boolean autoDockEnabled = true;

    public final FloatConfig config;
    public final Activity activity;
    public Drawable floatIconDrawable;
    public Drawable leftIconDrawable;
    public Drawable rightIconDrawable;
    public ImageView iconView;
    public ViewGroup.MarginLayoutParams layoutParams;
    /**
     * rightDockMargin is the leftMargin that puts the icon flush with the right edge, and
     * maxTopMargin is the full screen height, which serves as the lower bound while dragging.
     */
    public int screenWidth, screenHeight, maxTopMargin, rightDockMargin;
    /**
     * Distance from the finger to the icon's top-left corner at ACTION_DOWN, so the icon keeps the
     * same grip point while it moves.
     */
    public int touchOffsetX, touchOffsetY;
    /**
     * Raw position at ACTION_DOWN, compared against touchSlop to tell a tap from a drag.
     */
    public int touchSlop, downRawX, downRawY;
    public boolean touching;
    public boolean tapPending;
    /**
     * When true, dock() snaps the icon to an edge and shows the half image; when false it shows
     * the full icon and restarts the idle timer.
     */
    public boolean dragged;

    // Docks the icon to the nearest edge after it has been idle for a while.
    public final Runnable autoDockRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped if the user is touching or the icon is already docked; setting dragged first
            // makes dock() take the edge branch.
            if (autoDockEnabled && !dragged && !touching) {
                dragged = true;
                dock();
            }
        }
    };

    /**
     * The order matters: initView needs the touch slop and drawables from loadIcons and the screen
     * size from measureScreen.
     */
    public FloatingGiftView(FloatConfig config) {
        this.config = config;
        this.activity = config.activity;
        loadIcons();
        measureScreen();
        initView();
    }

    public final void loadIcons() {
        // Remote mode only warms Glide's disk cache for the three URLs; the local drawables stay
        // unset and the images are loaded later in showDockedIcon and showFloatIcon.
        if (useRemoteImages) {
            preloadImage(leftIconUrl);
            preloadImage(centerIconUrl);
            preloadImage(rightIconUrl);
        } else {
            floatIconDrawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_float_icon_gift_pack"));
            leftIconDrawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_half_float_left_gift_pack"));
            rightIconDrawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_half_float_right_gift_pack"));
        }
        // Set in both modes; ACTION_MOVE compares finger travel against it.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * DiskCacheStrategy.RESOURCE caches the decoded and transformed result, so later loads of the
     * same URL can come from disk.
     */
    public final void preloadImage(String url) {
        Glide.with(activity)
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .preload();
    }

    /**
     * getSize reports the area available to the app, so the navigation bar height is added back on
     * the axis it sits on: the width in landscape, the height otherwise.
     */
    public void measureScreen() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(activity);
        if (Constants.IS_LANDSCAPE) {
            screenSize.x += navigationBarHeight;
        } else {
            screenSize.y += navigationBarHeight;
        }

        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    public void setVisibility(int visibility) {
        if (iconView != null) {
            iconView.setVisibility(visibility);
        }
    }

    /**
     * The icon is added to the root view before its layout params are built.
     */
    public final void initView() {
        iconView = new ImageView(activity);
        config.rootView.addView(iconView);
        // At this point dragged is false, so dock() takes the branch that never reads layoutParams
        // (which are still null); it shows the full icon and starts the idle timer.
        dock();
        iconView.setOnTouchListener(FloatingGiftView.this);

        ViewCompat.setElevation(iconView, 64);

        if (config.rootView instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(config.width, config.height);
        } else if (config.rootView instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(config.width, config.height);
        } else {
            layoutParams = new ViewGroup.MarginLayoutParams(config.width, config.height);
        }

        // Example: a screen width of 1080 and an icon width of 120 give rightDockMargin 960.
        rightDockMargin = screenWidth - config.width;
        layoutParams.width = config.width;
        layoutParams.height = config.height;
        layoutParams.leftMargin = 0;
        maxTopMargin = screenHeight;
        // Centres the icon vertically and then shifts it down by edgeOffsetDp; with a height of
        // 2000 and an icon of 120, that is 1000 - 60 plus the converted offset.
        layoutParams.topMargin = maxTopMargin / 2 - layoutParams.height / 2 + DensityUtil.dip2px(edgeOffsetDp);
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        iconView.setLayoutParams(layoutParams);
        scheduleAutoDock();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int x = (int) motionEvent.getRawX();
        final int y = (int) motionEvent.getRawY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downRawX = x;
                downRawY = y;
                // These offsets are kept for the rest of the gesture, so the margin is always
                // finger position minus offset.
                touchOffsetX = x - layoutParams.leftMargin;
                touchOffsetY = y - layoutParams.topMargin;
                touching = true;
                tapPending = true;
                // Clearing dragged and calling dock() brings back the full icon as soon as it is
                // touched; the idle timer is not started because touching is now true.
                dragged = false;
                dock();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - downRawX;
                int deltaY = y - downRawY;
                // Once the finger moves more than the slop on either axis, the release no longer
                // counts as a click.
                if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    tapPending = false;
                }
                int left = x - touchOffsetX;
                // Pushing the icon more than half its width past either side marks it to be docked
                // when the gesture ends.
                if (left < -layoutParams.width / 2 ||
                        left > screenWidth - layoutParams.width / 2) {
                    dragged = true;
                }
                // leftMargin is clamped to between minus half the width and rightDockMargin plus
                // half the width; with width 120 and screen 1080 that is -60 to 1020.
                if (x - touchOffsetX <= -layoutParams.width / 2) {
                    layoutParams.leftMargin = -layoutParams.width / 2;
                } else {
                    layoutParams.leftMargin = Math.min(x - touchOffsetX, rightDockMargin + layoutParams.width / 2);
                }
                // topMargin is kept at 0 or above and below maxTopMargin minus the icon width.
                if (y - touchOffsetY <= 0) {
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = Math.min(y - touchOffsetY, maxTopMargin - layoutParams.width);
                }
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                iconView.setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // A tap fires the click listener and ends the gesture without sliding or docking.
                if (tapPending) {
                    touching = false;
                    if (config.clickListener != null) {
                        config.clickListener.onClick(iconView);
                    }
                    break;
                }
                // The side is chosen from the raw x at release: left of the screen's midpoint
                // slides to 0, otherwise to rightDockMargin.
                Animation animation = new Animation() {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        // Each frame reads the margin the previous frame wrote, so the step
                        // compounds; at interpolatedTime 0.5 a left margin of 100 becomes 50, and
                        // by 1.0 it reaches the edge exactly.
                        int curLeftMargin = layoutParams.leftMargin;

                        if (x < screenWidth / 2) {
                            layoutParams.leftMargin = (int) (curLeftMargin - (curLeftMargin) * interpolatedTime);
                        } else {
                            layoutParams.leftMargin = (int) (curLeftMargin + (rightDockMargin - curLeftMargin) * interpolatedTime);
                        }
                        iconView.setLayoutParams(layoutParams);
                    }
                };
                animation.setDuration(150);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // touching is cleared only after the slide finishes, so the idle timer
                        // cannot fire mid-animation; dock() then either snaps to the half image or
                        // restarts the timer.
                        touching = false;
                        dock();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iconView.startAnimation(animation);
                break;
            default:
                break;
        }
        // Returning true consumes every event, so the view's own click handling never runs; the
        // click goes through config.clickListener instead.
        iconView.getRootView().invalidate();
        return true;
    }

    public void dock() {
        if (dragged && autoDockEnabled) {
            // A leftMargin at or below half the screen width docks left; anything greater docks
            // right.
            if (layoutParams.leftMargin <= screenWidth / 2) {
                layoutParams.leftMargin = 0;
                showDockedIcon(true, ImageView.ScaleType.FIT_START);
            } else {
                layoutParams.leftMargin = rightDockMargin;
                showDockedIcon(false, ImageView.ScaleType.FIT_END);
            }
            iconView.setLayoutParams(layoutParams);
        } else {
            showFloatIcon();
            scheduleAutoDock();
        }
    }

    /**
     * Docked icons are drawn at 65% alpha, and the scale type aligns the half image with the edge
     * it sits on.
     */
    public final void showDockedIcon(boolean left, ImageView.ScaleType scaleType) {
        if (iconView == null) return;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        iconView.setAlpha(0.65f);
        if (useRemoteImages) {
            Glide.with(activity).load(left ? leftIconUrl : rightIconUrl)
                    .apply(new RequestOptions().placeholder(left ? leftIconDrawable : rightIconDrawable))
                    .into(iconView);
        } else {
            iconView.setImageDrawable(left ? leftIconDrawable : rightIconDrawable);
        }
        iconView.setScaleType(scaleType);
    }

    public final void showFloatIcon() {
        if (iconView == null) return;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        iconView.setAlpha(1.0f);
        if (useRemoteImages) {
            Glide.with(activity).load(centerIconUrl)
                    .apply(new RequestOptions().placeholder(floatIconDrawable))
                    .into(iconView);
        } else {
            iconView.setImageDrawable(floatIconDrawable);
        }
    }

    /**
     * Does nothing while docked, while touched, or before the view exists.
     */
    public void scheduleAutoDock() {
        if (!autoDockEnabled || dragged || touching || iconView == null) return;
        // Removing any pending run first leaves at most one timer, so repeated calls push the
        // five-second deadline back instead of stacking runs.
        iconView.removeCallbacks(autoDockRunnable);
        iconView.postDelayed(autoDockRunnable, 5000L);
    }

    /**
     * Brings the full icon back from the docked state and restarts the idle timer.
     */
    public void resetDrag() {
        dragged = false;
        dock();
    }

    public ViewGroup.MarginLayoutParams getLayoutParams() {
        return layoutParams;
    }

    public static class Builder {

        public final FloatConfig config;

        /**
         * The root view must be a ViewGroup the icon can be added to; FrameLayout and
         * RelativeLayout get their own layout params types.
         */
        public Builder(Activity activity, ViewGroup rootView) {
            config = new FloatConfig(activity);
            config.rootView = rootView;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            config.clickListener = onClickListener;
            return this;
        }

        public FloatingGiftView build() {
            return new FloatingGiftView(config);
        }
    }

    public static class FloatConfig {
        public final Activity activity;
        public ViewGroup rootView;
        public View.OnClickListener clickListener;
        /**
         * Example: if dip2px(50) returns 150 and sizePercent is 80, the icon is 120 pixels square.
         */
        public final int width = DensityUtil.dip2px(50.0F) * sizePercent / 100;
        public final int height = DensityUtil.dip2px(50.0F) * sizePercent / 100;

        public FloatConfig(Activity activity) {
            this.activity = activity;
        }
    }
}
