/*
 * A banner near the top of AwSDK.parentLayout that cycles short messages in a TextSwitcher, in one
 * of two modes: broadcast items (account, amount, label) every 2 seconds, or push notices every 4
 * seconds that skip closed items and resize the banner to fit the text. updateDisplay picks the
 * mode, shows rootView and starts the matching scheduled task. Each task runs on the executor and
 * posts its work to the main looper. The index, both lists, both tasks and the mode flags are
 * static, so every instance shares them. Closing cancels both tasks and marks every notice closed.
 */
package com.beldano.sdk.floatball.floatballview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.PushNoticeData;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚动消息询息提示
 */
public class RollMsgView extends FrameLayout {
    /**
     * 滚动消息距离顶部的边距(dp)
     */
    public static int topMarginDp = 30;
    /**
     * 展示的项下标指针
     */
    public static int currentIndex = 0;
    /**
     * Holds the inflated layout; setupView adds rootView, not this FrameLayout, to
     * AwSDK.parentLayout, so position, visibility and height are all applied here.
     */
    public View rootView;
    /**
     * 消息滚动显示控件
     */
    public TextSwitcher msgSwitcher;
    /**
     * 屏幕宽高
     */
    public int screenWidth, screenHeight;
    /**
     * 滚动消息的宽度 (提示条长度)
     */
    public final int viewWidth = DensityUtil.dip2px(320.0F);
    // 最小项高度(单行高度不足时的最小高度)
    public final int minItemHeight = DensityUtil.dip2px(35.0F);
    /**
     * 跳过下一次切换的显示内容
     */
    public boolean skipNextSwitch;
    /**
     * 标识 是否 关闭滚动提示
     */
    public static volatile boolean isClosed;

    public static boolean isOpen;
    /**
     * 是否滚动 推送消息 否:滚动广播消息
     */
    public static boolean isPushMode;
    /**
     * 广播滚动轮询任务
     */
    public static ScheduledFuture<?> broadcastTask;
    /**
     * 系统通知轮询任务
     */
    public static ScheduledFuture<?> pushNoticeTask;
    /**
     * 滚动广播信息列表
     */
    public static volatile List<RollMsgBean.DataBean.ListBean> broadcastList = new ArrayList<>();
    /**
     * 滚动 系统推送通知 列表
     */
    public static volatile List<PushNoticeData> pushNoticeList = new ArrayList<>();


    /**
     * Screen size must be read before setupView, which uses screenWidth for the x offset and
     * screenHeight for the top offset.
     */
    public RollMsgView(Activity context) {
        super(context);
        // 1、获取屏幕大小
        initScreenSize(context);
        // 2、设置数据和动画
        setupView(context);
    }


    /**
     * 1、获取屏幕大小
     */
    public void initScreenSize(Activity activity) {
        Application mApplication;
        // Prefers the SDK's stored Application and falls back to the activity's own.
        if (AwSDK.mApplication != null) {
            mApplication = AwSDK.mApplication;
        } else {
            //noinspection ConstantConditions
            mApplication = activity.getApplication();
        }
        WindowManager windowManager = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // The size from getSize is widened by the navigation bar height on the long axis below;
        // for example, portrait 1080x2160 with a 120px bar becomes 1080x2280.
        windowManager.getDefaultDisplay().getSize(point);
        //是否有虚拟按键类型的使用手势，防止黑边
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(activity);
        if (Constants.IS_LANDSCAPE) {
            //横屏
            point.x += navigationBarHeight;
        } else {
            //竖屏
            point.y += navigationBarHeight;
        }
        screenWidth = point.x;
        screenHeight = point.y;
    }

    /**
     * 2、设置数据动画
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public void setupView(Activity activity) {
        // Inflated with no parent, so its size comes only from the layout params passed to addView
        // further down.
        rootView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "aw_view_roll_msg"), null);
        // 设置位置
        int x = screenWidth / 2 - viewWidth / 2;
        // Centres the fixed-width bar horizontally; with screenWidth 1080 and viewWidth 960, x =
        // 540 - 480 = 60.
        rootView.setX(x);
        // 更新top位置
        updateTopPosition();
        // 加载动画
        Animation slideInAnimation = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimId(activity, "aw_slide_in_bottom"));
        Animation slideOutAnimation = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimId(activity, "aw_slide_out_top"));
        // 获取TextSwitcher控件
        msgSwitcher = rootView.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // 设置动画
        msgSwitcher.setInAnimation(slideInAnimation);
        msgSwitcher.setOutAnimation(slideOutAnimation);

        // 初始化切换器,创建一个TextView用于显示滚动后的文本
        msgSwitcher.setFactory(() -> {
            // 新建TextView
            TextView newTextView = new TextView(activity);
            // Each TextView fills the switcher's width, wraps its height and is centred in the
            // frame.
            newTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // 设置样式: 左对齐
            newTextView.setGravity(Gravity.LEFT);
            newTextView.setTextAppearance(activity, ResourceUtil.getStyleId(activity, "aw_text_switcher_style"));
            int paddingHorizontal = DensityUtil.dp2px(20.0F);
            newTextView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            return newTextView;
        });


        // 获取关闭按钮
        ImageView ivClose = rootView.findViewById(ResourceUtil.getId(activity, "iv_close"));

        // In broadcast mode a tap opens FLOAT_URL; in push mode it opens the jump_url of the
        // notice currently on screen, if it has one.
        rootView.setOnClickListener(view -> {
            MMKVUtils.saveEventData("app_click_roll_msg");
            // 非推送模式 点击消息 跳转公告界面
            if (!isPushMode) {
                MMKVUtils.saveEventData("app_banner_notice");
                FloatBallHelper.get().showWebDialog(FloatBallHelper.FLOAT_URL);
                return;
            }
            // currentIndex equal to size is still let through, because the displayed item is then
            // the last one.
            if (Kits.Empty.check(pushNoticeList) || currentIndex > pushNoticeList.size()) {
                return;
            }
            // 下标已指向下一项, 当前显示的是上一项
            PushNoticeData noticeData;
            // showPushNotice advances currentIndex after showing an item, so the shown notice sits
            // one behind; index 0 wraps to the last item, e.g. size 3 and index 0 gives item 2.
            if (currentIndex == 0) {
                noticeData = pushNoticeList.get(pushNoticeList.size() - 1);
            } else {
                noticeData = pushNoticeList.get(currentIndex - 1);
            }
            if (noticeData == null || Kits.Empty.check(noticeData.jump_url)) {
                return;
            }
            FloatBallHelper.get().showWebDialog(noticeData.jump_url);
        });
        ivClose.setOnClickListener(this::onCloseClicked);
        // The width is fixed at viewWidth (320dp) and the height wraps its content until
        // adjustHeight sets it.
        ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(viewWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 3、添加到容器中
        AwSDK.parentLayout.addView(rootView, viewLayoutParams);
        // 默认隐藏, 直到有消息再打开
        rootView.setVisibility(View.GONE);
    }

    /**
     * 点击关闭按钮
     */
    private void onCloseClicked(View view) {
        // 关闭推送
        isPushMode = false;
        // 标记关闭
        isClosed = true;
        // 销毁广播滚动消息
        cancelBroadcastTask();
        // 销毁系统滚动消息
        cancelPushRoll();
        // 记录关闭广播次数
        MMKVUtils.saveClickRollCloseNum();
        // 用户手动关闭埋点上报
        MMKVUtils.saveEventData("app_close_roll_msg");
        // The view is only hidden, not removed; isClosed keeps broadcast mode from showing it
        // again.
        hideView();
    }

    /**
     * 更新Top 位置
     * 按屏幕高度与设计稿高度的比例换算距离顶部的距离
     */
    public void updateTopPosition() {
        // The top margin is scaled by screen height over a 1280 (portrait) or 720 (landscape)
        // reference height; if dip2px gives 90 and screenHeight is 2560, ratio is 2 and top is
        // 180.
        int topMarginPx = DensityUtil.dip2px(topMarginDp);
        double ratio = BigDecimalUtil.div(screenHeight, Constants.IS_LANDSCAPE ? 720.0 : 1280.0, 2);
        int top = (int) (topMarginPx * ratio);
        // rootView is null if this is called before setupView has inflated it.
        if (rootView != null) {
            rootView.setY(top);
        }
    }

    /**
     * 更新滚动UI显示内容
     */
    public void updateDisplay(boolean isPushMode) {
        // Does nothing until setupView has run and the parent layout exists.
        if (AwSDK.parentLayout == null || rootView == null) {
            return;
        }

        // 切换到推送模式时重置下标
        if (isPushMode && RollMsgView.isPushMode != isPushMode) {
            currentIndex = 0;
        }

        // Push mode is sticky: a call with false leaves it on, and only onCloseClicked turns it
        // off.
        RollMsgView.isPushMode = RollMsgView.isPushMode ? RollMsgView.isPushMode : isPushMode;

        if (RollMsgView.isPushMode) {
            // 系统推送轮询
            if (!Kits.Empty.check(pushNoticeList)) {
                // 检查有效数据是否为0,全部关闭則不顯示UI
                ListIterator<PushNoticeData> listIterator = pushNoticeList.listIterator();
                // Counts notices whose is_close is 0; if none are open the banner is hidden
                // instead of shown.
                int sum = 0;
                while (listIterator.hasNext()) {
                    PushNoticeData pushNoticeData = listIterator.next();
                    if (pushNoticeData.is_close == 0) {
                        sum++;
                    }
                }
                if (sum == 0) {
                    hideView();
                    return;
                }

                // Broadcast rolling is cancelled before push rolling starts, so the two ticks do
                // not both write to msgSwitcher.
                rootView.setVisibility(View.VISIBLE);

                // 禁用广播滾動任務
                cancelBroadcastTask();

                // 開啟輪詢 start
                startPushRoll();

            }
            // Push mode never falls through to broadcast handling, even when pushNoticeList is
            // empty.
            return;
        }

        // 广告轮询
        // 已关闭滚动消息, 不再弹出
        if (isClosed) {
            // isClosed blocks only the broadcast path; the push path above does not check it.
            return;
        }

        if (!Kits.Empty.check(broadcastList)) {
            rootView.setVisibility(View.VISIBLE);

            // 開啟輪詢 start
            startBroadcastRoll();
        }
    }


    /**
     * 开始 系统通知消息处理器
     */
    public final void startPushRoll() {
        // A task is created only while the field is null, so repeated updateDisplay calls do not
        // stack timers; it ticks at once, then 4 seconds after each run ends.
        if (pushNoticeTask == null) {
            // 启动定时任务,每4s切换推送消息
            pushNoticeTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(this::postPushTick, 0, 4, TimeUnit.SECONDS);
        }
    }

    /**
     * 推送当前待显示的消息
     */
    private void postPushTick() {
        // The tick runs on an executor thread, so view work is posted to the main thread.
        MainLooper.getInstance().post(this::showPushNotice);
    }

    /**
     * 查询当前需要显示哪一个滚动消息内容
     */
    private void showPushNotice() {
        if (!isPushMode) {
            return;
        }
        if (Kits.Empty.check(pushNoticeList)) {
            return;
        }
        // 下标越界时重置
        currentIndex = currentIndex >= pushNoticeList.size() ? 0 : currentIndex;
        PushNoticeData pushNoticeData = pushNoticeList.get(currentIndex);
        // A null or closed notice uses up one tick with no visible change and only moves the index
        // on.
        if (pushNoticeData == null || pushNoticeData.is_close != 0) {
            // 下一项消息总数角标 自增
            if (++currentIndex >= pushNoticeList.size()) {
                currentIndex = 0;
            }
            return;
        }
        // 设置为自适应高度
        rootView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;

        // setText puts the content on the next child and plays the slide animations.
        msgSwitcher.setText(pushNoticeData.content);

        // 获取当前要显示的消息ID
        int thisNoticeId = pushNoticeData.notice_id;
        // 设置UI渲染标识
        TextView nextView = (TextView) msgSwitcher.getNextView();
        // Tags the child that is not displayed with this notice id, so the loop below can tell the
        // two children apart.
        if (nextView != null) {
            nextView.setTag(thisNoticeId);
        }
        // 遍历TextSwitcher子视图，查找不同的ID
        int differentIndex = 0;
        int childCount = msgSwitcher.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView childView = (TextView) msgSwitcher.getChildAt(i);
            if (childView != null) {
                // 判断是否为不同的ID
                Object differentId = childView.getTag();
                if (differentId != null && !differentId.equals(thisNoticeId)) {
                    // 获取不同ID的索引
                    differentIndex = i + 1 > childCount ? 0 : i;
                    break;
                }
            }
        }
        // When set, the tick returns before rewriting the child and before advancing the index, so
        // the same notice is tried again on the next tick.
        if (skipNextSwitch) {
            // 跳过本次切换任务
            skipNextSwitch = false;
            return;
        }

        // After the reset above, currentIndex is already below size, so this normally picks the
        // current item.
        int nextTaskIndex = currentIndex + 1 > pushNoticeList.size() ? 0 : currentIndex;
        // 渲染显示消息文本内容
        TextView childAt = (TextView) msgSwitcher.getChildAt(differentIndex);
        if (childAt != null) {
            childAt.setText(pushNoticeList.get(nextTaskIndex).content);
            // Posted so that adjustHeight runs after layout and reads the measured height of the
            // new text.
            childAt.post(() -> adjustHeight(childAt));
        }
        // 下一项消息总数角标 自增
        if (++currentIndex >= pushNoticeList.size()) {
            currentIndex = 0;
        }
    }

    /**
     * 将下一个显示的视图 调整到rootView 合适的高度 (rootView视图会自适应显示下一个内容)
     *
     * @param nextView 下一个要渲染的视图
     */
    private void adjustHeight(TextView nextView) {
        // 从视图中获取实时高度
        int realHeight = nextView.getMeasuredHeight();
        int layoutHeight;
        // Keeps the banner at least 35dp tall; a measured 60px with a 105px minimum gives 105.
        if (realHeight < minItemHeight) {
            layoutHeight = minItemHeight;
        } else {
            layoutHeight = realHeight;
        }
        // 调整矩形height 大小rootView =>
        rootView.getLayoutParams().height = layoutHeight;
        // Needed so the new height in the layout params is applied to the banner.
        rootView.requestLayout();
    }

    /**
     * 开始 广播消息轮询器
     */
    public void startBroadcastRoll() {
        // Same guard as startPushRoll, but ticking every 2 seconds.
        if (broadcastTask == null) {
            // 启动定时任务,每2s切换广播消息
            broadcastTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(this::postBroadcastTick, 0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * 推送当前待显示的消息
     */
    private void postBroadcastTick() {
        MainLooper.getInstance().post(this::showBroadcastItem);
    }

    /**
     * 查询当前需要显示哪一个滚动消息内容
     */
    private void showBroadcastItem() {
        // Broadcast ticks that are still queued when push mode or closing begins do nothing.
        if (isPushMode) {
            return;
        }
        if (Kits.Empty.check(broadcastList)) {
            return;
        }
        if (isClosed) {
            return;
        }
        RollMsgBean.DataBean.ListBean listBean = broadcastList.get(currentIndex);
        // 设置类型显示 获取到：*用户提现10000元红包
        String received = ResourceUtil.getString("aw_received");
        String leftContent = listBean.account + received;
        if (!Kits.Empty.check(listBean.type)) {
            // A type of EXCHANGE uses the exchanged label; an empty or any other type keeps the
            // received label.
            leftContent = listBean.account + (listBean.type.equals("EXCHANGE") ? ResourceUtil.getString("aw_exchanged") : received);
        }
        String rightContent = listBean.amount + ResourceUtil.getString("aw_yuan_red_envelopes");
        String msgStr = leftContent + rightContent;
        // The red span covers only the amount, from leftContent.length() for amount.length()
        // characters; a left part of 8 characters and amount "10000" colours characters 8 to 12.
        SpannableStringBuilder msgSSB = new SpannableStringBuilder(msgStr);

        // 将金额部分设置为红色
        msgSSB.setSpan(new ForegroundColorSpan(Color.RED), leftContent.length(), leftContent.length() + listBean.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置消息滚动显示ui
        msgSwitcher.setText(msgSSB);
        // 下一项消息总数角标 自增
        if (++currentIndex >= broadcastList.size()) {
            currentIndex = 0;
        }
    }

    /**
     * 取消 广播轮询器(强制中断推入的任务)
     */
    public final void cancelBroadcastTask() {
        // cancel(true) may interrupt a running tick; nulling the field lets startBroadcastRoll
        // schedule a new task later.
        if (broadcastTask != null) {
            // 取消广播任务
            broadcastTask.cancel(true);
            broadcastTask = null;
        }
    }

    /**
     * 取消 系统通知轮询器(强制中断推入的任务)
     */
    public final void cancelPushRoll() {
        // Marking every notice closed makes later push-mode updateDisplay calls count zero open
        // items and hide the banner, and makes showPushNotice skip all of them.
        if (!Kits.Empty.check(pushNoticeList)) {
            for (PushNoticeData datum : pushNoticeList) {
                datum.is_close = 1;
            }
        }
        // Cleared after cancelling so that startPushRoll can create a fresh task.
        if (pushNoticeTask != null) {
            pushNoticeTask.cancel(true);
            pushNoticeTask = null;
        }
    }

    /**
     * 隐藏View
     */
    public void hideView() {
        // Does nothing before the view and its parent exist, so it can be called at any stage.
        if (AwSDK.parentLayout == null) return;
        if (rootView == null) return;
        rootView.setVisibility(View.GONE);
    }
}
