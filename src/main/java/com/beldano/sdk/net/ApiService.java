package com.beldano.sdk.net;

import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;

import java.util.Map;

import app.base.BaseHttpResult;
import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

//app 接口列表
public interface ApiService {
    /**
     * 获取SDK开关配置
     */
    @GET("App/v39/config")
    Flowable<SdkConfigBean> getSdkConfig(@QueryMap Map<String, String> params);

    /**
     * 获取微信AppId
     */
    @GET("Appid/v1/index")
    Flowable<WXConfigBean> getWXAppId(@QueryMap Map<String, String> params);

    /**
     * 检查游戏版本
     */
    @GET("game_version")
    Flowable<CheckVersionBean> checkVersion(@QueryMap Map<String, String> params);

    /**
     * 用户注册
     */
    @GET("Reg/v13/unified")
    Flowable<LoginResultBean> getRegisterResult(@QueryMap Map<String, String> params);

    /**
     * 登录
     */
    @GET("Login/v14/unified")
    Flowable<LoginResultBean> getLoginResult(@QueryMap Map<String, String> params);

    /**
     * 刷新token（token登录）
     */
    @GET("User/refreshToken")
    Flowable<LoginResultBean> refreshToken(@QueryMap Map<String, String> params);

    /**
     * 找回密码
     */
    @GET("User/v20/forgetPwd")
    Flowable<LoginResultBean> forgetPwd(@QueryMap Map<String, String> params);

    /**
     * 微信绑定验证码校验
     */
    @GET("Wxphone/v13/checkCaptcha")
    Flowable<LoginResultBean> WXLoginBindPhone(@QueryMap Map<String, String> params);

    /**
     * 下单获取支付结果
     */
    @GET("Pay/unifiedOrder")
    Flowable<PayResultBean> getPayResult(@QueryMap Map<String, String> params);

    /**
     * 订单验证
     */
    @GET("CanPay/unifiedOrder")
    Flowable<BaseHttpResult> indentCheck(@QueryMap Map<String, String> params);

    /**
     * 获取公告通知
     */
    @GET("notice/v2/info")
    Flowable<NoticeBean> getNotice(@QueryMap Map<String, String> params);

    /**
     * 实名验证
     */
    @GET("Name/v4/auth")
    Flowable<AuthNameBean> certification(@QueryMap Map<String, String> params);

    /**
     * 广播消息
     */
    @GET("Broadcast/info")
    Flowable<RollMsgBean> getRollMsg(@QueryMap Map<String, String> params);

    /**
     * PC充值档位
     */
    @GET("My/v19/info")
    Flowable<PcRechargeGearsBean> getPcRechargeGears(@QueryMap Map<String, String> params);

    /**
     * PC余额
     */
    @GET("Pc/balance")
    Flowable<BalanceBean> getPcBalance(@QueryMap Map<String, String> params);

    /**
     * PC券列表
     */
    @GET("coupon/list")
    Flowable<CouponBean> getPcCoupon(@QueryMap Map<String, String> params);

    /**
     * 获取排行榜
     */
    @GET("banner/v4/rank")
    Flowable<RankingBean> getRanking(@QueryMap Map<String, String> params);

    /**
     * 获取SDK订单状态
     */
    @GET("order/query")
    Flowable<IndentStatusBean> querySdkIndent(@QueryMap Map<String, String> params);

    /**
     * 获取服务端订单状态
     */
    @GET("order/game")
    Flowable<IndentStatusBean> queryGameIndent(@QueryMap Map<String, String> params);

    /**
     * 退出登录
     */
    @GET("User/logout")
    Flowable<BaseHttpResult> logout(@QueryMap Map<String, String> params);

    /**
     * 查询个人信息
     */
    @GET("my/info")
    Flowable<QueryUserInfoBean> queryUserInfo(@QueryMap Map<String, String> params);

    /**
     * 绑定微信
     */
    @GET("User/v12/bindWeixin")
    Flowable<BindWXBean> bindWX(@QueryMap Map<String, String> params);

    /**
     * 设置别名
     */
    @GET("User/setAlias")
    Flowable<BaseHttpResult> setAlias(@QueryMap Map<String, String> params);

    /**
     * 发送微信登录绑定手机号验证码
     */
    @GET("Wxphone/v13/captcha")
    Flowable<BaseHttpResult> sendWXLoginVerifyCodeBindPhone(@QueryMap Map<String, String> params);

    /**
     * 绑定手机号验证码发送
     */
    @GET("User/captcha")
    Flowable<BaseHttpResult> sendVerifyCodeBindPhone(@QueryMap Map<String, String> params);

    /**
     * 找回密码手机验证码发送
     */
    @GET("User/v20/captcha")
    Flowable<BaseHttpResult> sendVerifyCodeFindPwd(@QueryMap Map<String, String> params);

    /**
     * 注册发送手机号验证码
     */
    @GET("Publics/captcha")
    Flowable<BaseHttpResult> sendVerifyCodePhoneRegister(@QueryMap Map<String, String> params);

    /**
     * 绑定手机号
     */
    @GET("User/bindPhone")
    Flowable<BaseHttpResult> bindPhone(@QueryMap Map<String, String> params);

    /**
     * 修改密码
     */
    @GET("User/editPwd")
    Flowable<LoginResultBean>  alterPW(@QueryMap Map<String, String> params);

    /**
     * 获取白名单配置
     */
    @GET("white/config")
    Flowable<RedWhiteConfigBean> getRedWhiteConfig(@QueryMap Map<String, String> params);
}
