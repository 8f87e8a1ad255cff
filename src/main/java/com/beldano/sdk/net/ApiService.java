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

import e3.f_2;
import e3.u_2;

import g2.d_2;

import java.util.Map;

//app 接口列表
public interface ApiService {
    /**
     * 获取SDK开关配置
     */
    @f_2("App/v39/config")
    d_2<SdkConfigBean> getSdkConfig(@u_2 Map<String, String> params);

    /**
     * 获取微信AppId
     */
    @f_2("Appid/v1/index")
    d_2<WXConfigBean> getWXAppId(@u_2 Map<String, String> params);

    /**
     * 检查游戏版本
     */
    @f_2("game_version")
    d_2<CheckVersionBean> checkVersion(@u_2 Map<String, String> params);

    /**
     * 用户注册
     */
    @f_2("Reg/v13/unified")
    d_2<LoginResultBean> getRegisterResult(@u_2 Map<String, String> params);

    /**
     * 登录
     */
    @f_2("Login/v14/unified")
    d_2<LoginResultBean> getLoginResult(@u_2 Map<String, String> params);

    /**
     * 找回密码
     */
    @f_2("User/v20/forgetPwd")
    d_2<LoginResultBean> forgetPwd(@u_2 Map<String, String> params);

    /**
     * 微信绑定验证码校验
     */
    @f_2("Wxphone/v13/checkCaptcha")
    d_2<LoginResultBean> WXLoginBindPhone(@u_2 Map<String, String> params);

    /**
     * 下单获取支付结果
     */
    @f_2("Pay/unifiedOrder")
    d_2<PayResultBean> getPayResult(@u_2 Map<String, String> params);

    /**
     * 订单验证
     */
    @f_2("CanPay/unifiedOrder")
    d_2<z0.d_2> indentCheck(@u_2 Map<String, String> params);

    /**
     * 获取公告通知
     */
    @f_2("notice/v2/info")
    d_2<NoticeBean> getNotice(@u_2 Map<String, String> params);

    /**
     * 实名验证
     */
    @f_2("Name/v4/auth")
    d_2<AuthNameBean> certification(@u_2 Map<String, String> params);

    /**
     * 广播消息
     */
    @f_2("Broadcast/info")
    d_2<RollMsgBean> getRollMsg(@u_2 Map<String, String> params);

    /**
     * PC充值档位
     */
    @f_2("My/v19/info")
    d_2<PcRechargeGearsBean> getPcRechargeGears(@u_2 Map<String, String> params);

    /**
     * PC余额
     */
    @f_2("Pc/balance")
    d_2<BalanceBean> getPcBalance(@u_2 Map<String, String> params);

    /**
     * PC券列表
     */
    @f_2("coupon/list")
    d_2<CouponBean> getPcCoupon(@u_2 Map<String, String> params);

    /**
     * 获取排行榜
     */
    @f_2("banner/v4/rank")
    d_2<RankingBean> getRanking(@u_2 Map<String, String> params);

    /**
     * 获取SDK订单状态
     */
    @f_2("order/query")
    d_2<IndentStatusBean> querySdkIndent(@u_2 Map<String, String> params);

    /**
     * 获取服务端订单状态
     */
    @f_2("order/game")
    d_2<IndentStatusBean> queryGameIndent(@u_2 Map<String, String> params);

    /**
     * 退出登录
     */
    @f_2("User/logout")
    d_2<z0.d_2> logout(@u_2 Map<String, String> params);

    /**
     * 查询个人信息
     */
    @f_2("my/info")
    d_2<QueryUserInfoBean> queryUserInfo(@u_2 Map<String, String> params);

    /**
     * 绑定微信
     */
    @f_2("User/v12/bindWeixin")
    d_2<BindWXBean> bindWX(@u_2 Map<String, String> params);

    /**
     * 设置别名
     */
    @f_2("User/setAlias")
    d_2<z0.d_2> setAlias(@u_2 Map<String, String> params);

    /**
     * 发送微信登录绑定手机号验证码
     */
    @f_2("Wxphone/v13/captcha")
    d_2<z0.d_2> sendWXLoginVerifyCodeBindPhone(@u_2 Map<String, String> params);

    /**
     * 绑定手机号验证码发送
     */
    @f_2("User/captcha")
    d_2<z0.d_2> sendVerifyCodeBindPhone(@u_2 Map<String, String> params);

    /**
     * 找回密码手机验证码发送
     */
    @f_2("User/v20/captcha")
    d_2<z0.d_2> sendVerifyCodeFindPwd(@u_2 Map<String, String> params);

    /**
     * 注册发送手机号验证码
     */
    @f_2("Publics/captcha")
    d_2<z0.d_2> sendVerifyCodePhoneRegister(@u_2 Map<String, String> params);

    /**
     * 绑定手机号
     */
    @f_2("User/bindPhone")
    d_2<z0.d_2> bindPhone(@u_2 Map<String, String> params);

    /**
     * 修改密码
     */
    @f_2("User/editPwd")
    d_2<LoginResultBean>  alterPW(@u_2 Map<String, String> params);

    /**
     * 获取白名单配置
     */
    @f_2("white/config")
    d_2<RedWhiteConfigBean> getRedWhiteConfig(@u_2 Map<String, String> params);
}
