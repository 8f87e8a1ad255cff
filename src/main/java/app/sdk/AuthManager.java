/*
 * Enforces play-time and real-name rules using the cached user record. refreshAuthState is the
 * entry point: it cancels the pending timer and, on an emulator, first consults a server config.
 * applyPlayLimit then picks a schedule from certification, adulthood and
 * Constants.NAME_AUTH_STRATEGY: certified adults get only a version check, certified minors get a
 * timed indulge hint, and uncertified users get real-name reminders that call fetchUserInfo. When
 * the server reports certification, updateAuthInfo folds the session time into the cache, saves it
 * and calls refreshAuthState again, so planning restarts from fresh data. Every timer is kept in
 * the one pendingTask field.
 */
package app.sdk;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.dialog.ExitDialog;
import app.dialog.IndulgeHintDialog;
import app.dialog.AppUpdater;
import app.dialog.RealNameAuthDialog;
import app.base.ResultCallback;
import app.net.ApiError;
import app.sdk.request.SdkRequests;

public class AuthManager {
    /**
     * Volatile so that a handle written by one thread is seen by the next refreshAuthState, which
     * may run on another thread after a scheduled fetchUserInfo.
     */
    private static volatile ScheduledFuture<?> pendingTask;

    /**
     * Show the indulge hint once the daily play limit is used up.
     */
    private static void scheduleDailyKickOff(int onlineSeconds) {
        // Both values are in seconds. For example, with a cap of 5400 and 5380 already played, 20
        // remain; that is within the 30-second margin, so the hint shows at once instead of being
        // scheduled.
        int dailyCap = Constants.IS_HOLIDAY ? Constants.HOLIDAY_LIMIT : Constants.WORKDAY_LIMIT;
        int remaining = dailyCap - onlineSeconds;
        if (remaining <= 30) {
            showIndulgeHint();
        } else {
            AppUpdater.checkVersion();
            // Fires once after the remaining seconds; the handle is kept so refreshAuthState can
            // cancel it.
            pendingTask = AppExecutors.getInstance().scheduledExecutor().schedule(
                    AuthManager::showIndulgeHint, remaining, TimeUnit.SECONDS);
        }
    }

    /**
     * Schedule the play-time hint for non-adult users.
     *
     * @return true if the hint has already been shown (play-time exhausted).
     */
    public static boolean checkMinorPlayTime(int isAdult, int remainingSeconds,
                                               String msg, boolean stopLoop) {
        // Only non-adults under the empty strategy are handled here; adults, or any named
        // strategy, return false with nothing scheduled.
        if (isAdult == 1 || !Constants.NAME_AUTH_STRATEGY.equals("")) {
            return false;
        }

        // Less than 30 seconds counts as exhausted: the hint shows now and true is returned, so
        // the caller knows no timer was set.
        if (remainingSeconds < 30) {
            IndulgeHintDialog.showHint(msg);
            return true;
        }

        // stopLoop only gates the version check; the timer below is set either way.
        if (stopLoop) {
            AppUpdater.checkVersion();
        }
        // Shows the server-supplied msg, whereas scheduleDailyKickOff shows the resource string.
        pendingTask = AppExecutors.getInstance().scheduledExecutor().schedule(() -> {
            IndulgeHintDialog.showHint(msg);
        }, remainingSeconds, TimeUnit.SECONDS);
        return false;
    }

    /**
     * Persist updated auth fields and re-apply the play limit.
     */
    public static void updateAuthInfo(int isAdult, int sex, int age, String birthDate,
                                       int remainingSeconds, String msg) {
        // Without a cached record nothing is saved and refreshAuthState is not reached.
        LoginResultBean.DataBean cached = MMKVUtils.getUserInfo();
        if (cached != null) {
            // Adds the seconds since LoginManager.loginTime to the day's total; for example, a
            // login at 1000 with a current time of 1600 adds 600.
            long elapsed = System.currentTimeMillis() / 1000L - LoginManager.loginTime;
            cached.online_time += (int) elapsed;
            cached.is_cert = "1";
            cached.is_adult = isAdult;
            cached.sex = sex;
            cached.age = age;
            cached.birth_date = birthDate;
            cached.left_play_time = remainingSeconds;
            cached.msg = msg;
            // Must be saved first, because refreshAuthState and applyPlayLimit reload the record
            // from MMKVUtils rather than using this object.
            MMKVUtils.saveUserInfo(cached);
            refreshAuthState();
        }
    }

    /**
     * Cancel any pending schedule, check for an emulator and re-apply the play limit.
     */
    public static void refreshAuthState() {
        // Cancelling with interruption keeps an old hint or reminder from firing after the new
        // plan is made.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user == null) return;

        // On an emulator the decision waits on the network. Only an explicit is_allow_simulator of
        // 0 exits; a missing body or a failed request falls back to applying the play limit.
        boolean isEmulator = EmulatorDetectUtil.isEmulator(AwSDK.mActivity);
        if (isEmulator) {
            SdkRequests.fetchRedWhiteConfig(new ResultCallback<RedWhiteConfigBean>() {
                @Override
                public void onSuccess(RedWhiteConfigBean bean) {
                    if (bean != null && bean.data != null && bean.data.is_allow_simulator == 0) {
                        new ExitDialog().show();
                    } else {
                        applyPlayLimit();
                    }
                }

                @Override
                public void onFailure(ApiError e) {
                    applyPlayLimit();
                }
            });
        } else {
            applyPlayLimit();
        }
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    /**
     * Schedule real-name reminders for users who are not certified.
     *
     * @param onlineSeconds total play time in seconds accumulated today
     */
    private static void scheduleExpireRemind(int onlineSeconds) {
        // Seconds left before the uncertified allowance runs out; for example, an EXP_LIMIT of
        // 3600 with 3500 played gives 100.
        int delaySec = Constants.EXP_LIMIT - onlineSeconds;
        boolean immediateShown = false;

        // Within 30 seconds of the limit, the auth dialog shows now and the next check is pushed
        // one EXPIRE_GUIDE interval later.
        if (delaySec <= 30) {
            immediateShown = true;
            RealNameAuthDialog.checkAndShowAuth();
            delaySec = Constants.EXPIRE_GUIDE;
        }

        // An EXPIRE_GUIDE of 30 or less is not repeated: one fetchUserInfo is scheduled, and only
        // when nothing was shown immediately. Otherwise fetchUserInfo repeats every EXPIRE_GUIDE
        // seconds after the first delay.
        if (Constants.EXPIRE_GUIDE <= 30) {
            if (!immediateShown) {
                AppUpdater.checkVersion();
                pendingTask = AppExecutors.getInstance().scheduledExecutor().schedule(
                        AuthManager::fetchUserInfo, delaySec, TimeUnit.SECONDS);
            }
        } else {
            if (!immediateShown) AppUpdater.checkVersion();
            pendingTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(
                    AuthManager::fetchUserInfo, delaySec, Constants.EXPIRE_GUIDE, TimeUnit.SECONDS);
        }
    }

    private static void applyPlayLimit() {
        LoginResultBean.DataBean info = MMKVUtils.getUserInfo();
        if (info == null) return;

        // is_cert is compared as a string, so the cached record must hold a non-null value.
        if (info.is_cert.equals("1")) {
            AwSDKNotifier.notifyAuth(info.is_adult, info.sex, info.age, info.birth_date);
            if (info.is_adult == 1) {
                AppUpdater.checkVersion();
                return;
            }
        }

        int played = info.online_time;
        LogTool.e("当天在线时间online_time:" + played);

        // Only the empty and "NORMAL" strategies limit certified minors. Empty uses the server's
        // left_play_time, NORMAL uses the local daily cap against online_time, and any other
        // strategy only reminds uncertified users.
        switch (Constants.NAME_AUTH_STRATEGY) {
            case "":
            case "NORMAL":
                if (info.is_cert.equals("1")) {
                    if (Constants.NAME_AUTH_STRATEGY.equals("")) {
                        checkMinorPlayTime(info.is_adult, info.left_play_time, info.msg, true);
                    } else {
                        scheduleDailyKickOff(played);
                    }
                } else {
                    scheduleExpireRemind(played);
                }
                break;
            default:
                if (!info.is_cert.equals("1")) {
                    scheduleExpireRemind(played);
                }
                break;
        }
    }

    private static void fetchUserInfo() {
        // Without a saved token no query is made, and this reminder round does nothing.
        if (Kits.Empty.check(MMKVUtils.getToken())) return;

        SdkRequests.queryUserInfo(new ResultCallback<QueryUserInfoBean>() {
            @Override
            public void onSuccess(QueryUserInfoBean bean) {
                // Any answer other than certified, including an empty body, shows the auth dialog
                // again; a repeating timer keeps running.
                if (bean == null || bean.data == null || bean.data.is_cert != 1) {
                    RealNameAuthDialog.checkAndShowAuth();
                    return;
                }
                // Authenticated -- update local data and reschedule
                QueryUserInfoBean.DataBean d = bean.data;
                updateAuthInfo(d.is_adult, d.sex, d.age, d.birth_date, d.left_play_time, d.msg);
            }

            @Override
            public void onFailure(ApiError e) {
                // Failures go to the inherited handler and leave the schedule unchanged.
                super.handleError(e, false);
            }
        });
    }

    private static void showIndulgeHint() {
        IndulgeHintDialog.showHint(ResourceUtil.getString("aw_indulge_hint"));
    }
}
