/*
 * 代替 SDK 的 HTTP 服务端（接口、支付、版本更新域名与事件上报地址）的本机替身。
 * 在 127.0.0.1 的空闲端口上用 java.net.ServerSocket 讲 HTTP/1.1，由测试和示例在进程内启动：
 *   SdkHttpServer server = SdkHttpServer.start(appKey);  server.baseUrl() -> "http://127.0.0.1:PORT/"
 * 回答按请求算出，格式 {"code":200,"msg":"...","data":...}，code 不是 200 即错误。
 * 配置、公告、排行、广播、代金券、余额、版本等内容来自 /standin/sdk-server.json，其中 {server} 换成本服务地址。
 * img/ 下的任何路径回答一张 1×1 的 PNG 图片；测试用 putFile 放下的文件（如更新包）按路径提供，支持 Range 续传。
 * 账号、token、验证码、订单只存在内存里；微信、支付宝订单一直未支付，除非测试调用 markPaid；
 * 平台币订单按汇率从 recharge.platform.balance 扣款即已支付，余额不够时回答 409。
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.xxtea.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class SdkHttpServer {

    // 客户端带 sign 的接口
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "App/v39/config", "Appid/v1/index", "game_version", "Reg/v13/unified", "Login/v14/unified",
            "Wxphone/v13/checkCaptcha", "Pay/unifiedOrder", "CanPay/unifiedOrder", "order/query", "order/game",
            "Publics/captcha", "Wxphone/v13/captcha", "User/captcha", "User/v20/captcha", "User/v20/forgetPwd"));

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    static class Account {
        String account, pwd, newUserPwd = "", phone = "", type, alias, ident = ""; // ident：微信/一键登录/游客设备的身份
        boolean cert, adult;
        int sex, age, leftPlayTime;
        String birthDate = "", msg = "";
        long regTime = System.currentTimeMillis() / 1000;
    }

    static class Order {
        String orderNo, outTradeNo, amount;
        int status;
    }

    private final ServerSocket socket;
    private final String appKey;
    private final JSONObject data;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> 账号
    private final Map<String, String> smsCodes = new HashMap<>();    // 手机号 -> 验证码
    private final Map<String, String> wxTokens = new HashMap<>();    // 406 下发的微信 token -> session_id
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> errors = new HashMap<>();     // 路径 -> 指定的错误码
    private final List<String> events = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();      // 路径 -> 文件内容
    private int breakAt = -1;
    private volatile boolean fileLength = true;
    private int seq = 10;

    private SdkHttpServer(String appKey) throws IOException {
        this.appKey = appKey;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String server = "http://127.0.0.1:" + socket.getLocalPort();
        data = JSON.parseObject(readResource().replace("{server}", server));
        JSONObject dc = data.getJSONObject("config").getJSONObject("dc");
        // dc.key is worked out once here from dc_key and appKey, so changing dc_key through data()
        // later changes what event() accepts but not the key already served in config.
        dc.put("key", XXTEA.encryptToBase64String(data.getString("dc_key"), appKey));
    }

    public static SdkHttpServer start(String appKey) throws IOException {
        SdkHttpServer server = new SdkHttpServer(appKey);
        Thread t = new Thread(server::acceptLoop, "SdkHttpServer");
        t.setDaemon(true);
        t.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** 让 path（如 "App/v39/config"）回答 code；code 为 0 时恢复正常回答 */
    public synchronized void setError(String path, int code) {
        if (code == 0) errors.remove(path);
        else errors.put(path, code);
    }

    /** 最近发给该手机号的验证码 */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 把订单标为已支付（测试自己的调用） */
    public synchronized void markPaid(String orderNo) {
        orders.get(orderNo).status = 1;
    }

    /** 回答所依据的数据（sdk-server.json），测试可改其中的配置等 */
    public JSONObject data() {
        return data;
    }

    /** 在 path（如 "apk/game.apk"）下提供文件 bytes，带 Range 的请求回答 206 与所要的一段 */
    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** 下一个带 Range 的文件回答发到文件第 n 字节后停住不再发送（断网），直到客户端断开 */
    public synchronized void breakFileAt(int n) {
        breakAt = n;
    }

    /** 之后的文件回答不带 Content-Length，正文发到连接关闭为止 */
    public void noFileLength() {
        fileLength = false;
    }

    /** 收到的事件上报（JSON 原文） */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private String readResource() throws IOException {
        try (InputStream in = SdkHttpServer.class.getResourceAsStream("/standin/sdk-server.json")) {
            return new String(readAll(in, -1), StandardCharsets.UTF_8);
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "SdkHttpServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // 一个连接只处理一个请求，回答后关闭
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) return;
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int i = line.indexOf(':');
                if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
            }
            String[] parts = requestLine.split(" ");
            String target = parts[1];
            // The leading slash and the query are dropped: a target of /App/v39/config?a=1 gives
            // path App/v39/config and params a=1. Only the query feeds api(); the body is used by
            // the event route alone.
            String path = target.contains("?") ? target.substring(1, target.indexOf('?')) : target.substring(1);
            List<String[]> params = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            String body = new String(readAll(in, length), StandardCharsets.UTF_8);
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            // Files put with putFile win over every other route for the same path.
            if (file != null) {
                sendFile(s, file, headers.get("range"));
                return;
            }

            int status = 200;
            String type = "application/json;charset=utf-8";
            String answer;
            byte[] image = null;
            if (parts[0].equals("POST") && path.equals("api/v1/event")) {
                status = event(headers.get("authorization"), body) ? 200 : 401;
                answer = "{\"code\":" + status + "}";
            } else if (path.equals("ip")) {
                type = "text/plain;charset=utf-8";
                answer = s.getInetAddress().getHostAddress(); // 公网 IP 查询：回答来访地址
            } else if (path.startsWith("img/")) {
                type = "image/png";
                answer = "";
                image = Base64.getDecoder().decode(PNG); // 1×1 的图片（按网址分享图片用）
            } else if (path.startsWith("h5/")) {
                type = "text/html;charset=utf-8";
                answer = "<html><body><h3>" + path + "</h3></body></html>";
            } else {
                try {
                    answer = api(path, params);
                } catch (RuntimeException e) {
                    // A RuntimeException, such as NumberFormatException from a non-numeric amount,
                    // answers code 400 while the HTTP status stays 200.
                    answer = fail(400); // 缺参数等
                }
                if (answer == null) {
                    status = 404;
                    answer = "{\"code\":404,\"msg\":\"not found\"}";
                }
            }
            byte[] bytes = image != null ? image : answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    // 无 Range 回答全文；"bytes=a-b"（b 可缺，超出文件按末尾算）回答 206 与这一段
    private void sendFile(Socket s, byte[] bytes, String range) throws IOException {
        int from = 0, to = bytes.length - 1, stopAt = -1;
        if (range != null) {
            // For a 1000-byte file, bytes=100- sends bytes 100 to 999, and bytes=100-5000 is cut
            // to 100-999.
            String[] r = range.substring(range.indexOf('=') + 1).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (!r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            synchronized (this) {
                // breakAt is taken by the next ranged request and reset to -1, even when its value
                // lies outside that request's range.
                stopAt = breakAt;
                breakAt = -1;
            }
        }
        OutputStream out = s.getOutputStream();
        out.write(((range == null ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes "
                + from + "-" + to + "/" + bytes.length) + "\r\nContent-Type: application/vnd.android.package-archive"
                + "\r\nAccept-Ranges: bytes" + (fileLength ? "\r\nContent-Length: " + (to - from + 1) : "") + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        // The break holds only when from < stopAt <= to: with range 0-999 and breakAt 400, bytes 0
        // to 399 go out, then the thread keeps reading until the client closes.
        if (stopAt > from && stopAt <= to) {
            out.write(bytes, from, stopAt - from);
            out.flush();
            while (s.getInputStream().read() != -1) {
                // 停住，等客户端放弃
            }
            return;
        }
        out.write(bytes, from, to - from + 1);
        out.flush();
    }

    // ---------------------------------------------------------------- 接口

    private synchronized String api(String path, List<String[]> list) {
        Map<String, String> p = new HashMap<>();
        for (String[] kv : list) p.put(kv[0], kv[1]);
        // An injected error answers before the signature check and routing; a 406 that comes with
        // a session_id also hands out the wx token that Wxphone/v13/checkCaptcha later expects.
        if (errors.containsKey(path)) {
            int code = errors.get(path);
            // 406（微信登录须绑定手机）时 data 是之后绑定要带回的微信 token
            String wx = null;
            if (code == 406 && p.containsKey("session_id")) {
                wx = "wx" + token();
                wxTokens.put(wx, p.get("session_id"));
            }
            return fail(code, null, wx);
        }
        if (SIGNED.contains(path) && !signOk(path, list)) return fail(403);
        JSONObject d = data;
        // a is the account behind the token parameter, or null when the token is missing, unknown
        // or already removed.
        Account a = tokens.containsKey(p.get("token")) ? accounts.get(tokens.get(p.get("token"))) : null;
        switch (path) {
            case "App/v39/config":
                return ok(d.getJSONObject("config"));
            case "Appid/v1/index":
                return ok(obj("weixin_appid", d.getString("weixin_appid")));
            case "game_version":
                return ok(d.getJSONObject("version"));
            case "Reg/v13/unified":
                return register(p);
            case "Login/v14/unified":
                return login(p);
            case "Wxphone/v13/checkCaptcha": {
                if (!codeOk(p.get("phone"), p.get("captcha"))) return fail(400, "验证码错误", null);
                String session = wxTokens.remove(p.get("wx"));
                if (session == null) return fail(400, "微信授权已失效", null);
                Account wx = findBy("ident", "LOGIN_WEIXIN" + session);
                int newUser = wx == null ? 1 : 0;
                if (wx == null) wx = create("wx" + (++seq), null, "LOGIN_WEIXIN");
                wx.ident = "LOGIN_WEIXIN" + session;
                wx.phone = p.get("phone");
                return ok(issue(wx, newUser));
            }
            case "Publics/captcha":
            case "Wxphone/v13/captcha":
                return sendCode(p.get("phone"));
            case "Pay/unifiedOrder":
                return pay(p);
            case "CanPay/unifiedOrder":
                return accounts.containsKey(p.get("site_uid")) ? ok(null) : fail(400, "账号不存在", null);
            case "order/query":
            case "order/game": {
                Order o = path.equals("order/query") ? orders.get(p.get("order_no")) : null;
                for (Order each : orders.values()) {
                    // When several orders share the out_trade_no, the latest one in insertion
                    // order wins.
                    if (path.equals("order/game") && each.outTradeNo.equals(p.get("out_trade_no"))) o = each;
                }
                return o == null ? fail(400, "订单不存在", null) : ok(obj("status", o.status));
            }
            case "User/v20/captcha":
                // 不带手机号时发到当前账号绑定的手机
                return sendCode(p.containsKey("phone") ? p.get("phone") : a == null ? null : a.phone);
            case "User/v20/forgetPwd": {
                String phone = p.containsKey("phone") ? p.get("phone") : a == null ? null : a.phone;
                if (!codeOk(phone, p.get("captcha"))) return fail(400, "验证码错误", null);
                Account owner = findBy("phone", phone);
                if (owner == null) return fail(400, "该手机号未绑定账号", null);
                owner.pwd = p.get("new_pwd");
                return ok(issue(owner, 0));
            }
        }
        // 以下接口只认本服务发出的 token
        if (a == null) return fail(401);
        switch (path) {
            case "User/refreshToken":
                tokens.remove(p.get("token"));
                return ok(issue(a, 0));
            case "User/logout":
                tokens.remove(p.get("token"));
                return ok(null);
            case "my/info": {
                JSONObject info = user(a, 0);
                info.put("is_cert", a.cert ? 1 : 0);
                return ok(info);
            }
            case "Name/v4/auth":
                return certify(a, p.get("realname"), p.get("idcard"));
            case "User/captcha":
                return sendCode(p.get("phone"));
            case "User/bindPhone":
                if (!codeOk(p.get("phone"), p.get("captcha"))) return fail(400, "验证码错误", null);
                if (findBy("phone", p.get("phone")) != null) return fail(400, "手机号已绑定其他账号", null);
                a.phone = p.get("phone");
                return ok(null);
            case "User/editPwd":
                if (!a.pwd.equals(p.get("old_pwd"))) return fail(400, "原密码错误", null);
                if (isEmpty(p.get("new_pwd")) || !p.get("new_pwd").equals(p.get("re_pwd"))) return fail(400, "两次密码不一致", null);
                a.pwd = p.get("new_pwd");
                return ok(issue(a, 0));
            case "User/setAlias":
                if (isEmpty(p.get("alias"))) return fail(400);
                a.alias = p.get("alias");
                return ok(null);
            case "User/v12/bindWeixin":
                if (isEmpty(p.get("session_id"))) return fail(400);
                a.ident = "LOGIN_WEIXIN" + p.get("session_id");
                return ok(obj("weixin_info", p.get("session_id")));
            case "notice/v2/info":
                return ok(d.getJSONArray("notice"));
            case "banner/v4/rank":
                return ok(d.getJSONArray("ranking"));
            case "Broadcast/info":
                return ok(obj("list", d.getJSONArray("roll")));
            case "white/config":
                return ok(d.getJSONObject("white"));
            case "My/v19/info":
                return ok(d.getJSONObject("recharge"));
            case "Pc/balance": {
                JSONObject platform = d.getJSONObject("recharge").getJSONObject("platform");
                JSONObject balance = obj("platform_balance", platform.getIntValue("balance"));
                // need_coin rounds up: amount 6.01 at rate 10 gives ceil(60.1) = 61; a missing
                // amount throws and answers 400.
                balance.put("need_coin", (int) Math.ceil(Double.parseDouble(p.get("amount")) * platform.getIntValue("rate")));
                return ok(balance);
            }
            case "coupon/list": {
                // 只列出满额不超过原价的券
                JSONArray usable = new JSONArray();
                double amount = Double.parseDouble(p.get("original_amount"));
                for (Object c : d.getJSONArray("coupons")) {
                    if (((JSONObject) c).getDoubleValue("full") <= amount) usable.add(c);
                }
                return ok(usable);
            }
        }
        return null;
    }

    private String register(Map<String, String> p) {
        String type = p.get("login_type");
        if ("LOGIN_VISITOR".equals(type)) {
            // 同一设备的游客是同一账号
            Account a = findBy("ident", type + p.get("android_id") + p.get("oaid"));
            if (a != null) return ok(issue(a, 0));
            a = create("yk" + (++seq), null, type);
            a.ident = type + p.get("android_id") + p.get("oaid");
            return ok(issue(a, 1));
        }
        if (isEmpty(p.get("account")) || isEmpty(p.get("password"))) return fail(400, "请输入账号和密码", null);
        if (accounts.containsKey(p.get("account"))) return fail(400, "账号已存在", null);
        return ok(issue(create(p.get("account"), p.get("password"), "LOGIN_USER"), 1));
    }

    private String login(Map<String, String> p) {
        String type = String.valueOf(p.get("login_type"));
        Account a;
        switch (type) {
            case "LOGIN_USER":
                a = accounts.get(p.get("account"));
                if (a == null || !a.pwd.equals(p.get("password"))) return fail(400, "账号或密码错误", null);
                return ok(issue(a, 0));
            case "LOGIN_PHONE_PWD":
                a = findBy("phone", p.get("phone"));
                if (a == null || !a.pwd.equals(p.get("password"))) return fail(400, "手机号或密码错误", null);
                return ok(issue(a, 0));
            case "LOGIN_PHONE":
                if (!codeOk(p.get("phone"), p.get("captcha"))) return fail(400, "验证码错误", null);
                a = findBy("phone", p.get("phone"));
                if (a != null) return ok(issue(a, 0));
                a = create("sj" + (++seq), null, type);
                a.phone = p.get("phone");
                return ok(issue(a, 1));
            case "LOGIN_ONEKEY":
            case "LOGIN_WEIXIN":
                // 一键登录与微信登录凭 session_id 识别账号，首次即注册
                if (isEmpty(p.get("session_id"))) return fail(400);
                a = findBy("ident", type + p.get("session_id"));
                if (a != null) return ok(issue(a, 0));
                a = create((type.equals("LOGIN_WEIXIN") ? "wx" : "ok") + (++seq), null, type);
                a.ident = type + p.get("session_id");
                return ok(issue(a, 1));
        }
        return fail(400, "不支持的登录方式", null);
    }

    private String pay(Map<String, String> p) {
        if (isEmpty(p.get("amount")) || isEmpty(p.get("out_trade_no"))) return fail(400);
        Order o = new Order();
        o.orderNo = "SO" + System.currentTimeMillis() + (++seq);
        o.outTradeNo = p.get("out_trade_no");
        o.amount = p.get("amount");
        orders.put(o.orderNo, o);
        JSONObject r = obj("ORDER_NO", o.orderNo);
        JSONObject payNo = data.getJSONObject("config").getJSONObject("pay_no");
        // channel is compared as text with the pay_no numbers; any other value, a missing channel
        // included, is taken as platform coin.
        if (String.valueOf(payNo.getIntValue("alipay")).equals(p.get("channel"))) {
            // 支付宝订单串（PayTask.payV2 的参数）
            r.put("order_str", "app_id=" + p.get("app_id") + "&out_trade_no=" + o.orderNo
                    + "&total_amount=" + o.amount + "&sign=" + md5(o.orderNo + o.amount + appKey));
        } else if (!String.valueOf(payNo.getIntValue("weixin")).equals(p.get("channel"))) {
            // 其余通道是平台币：按汇率从余额扣，不够时 409
            JSONObject platform = data.getJSONObject("recharge").getJSONObject("platform");
            int need = (int) Math.ceil(Double.parseDouble(o.amount) * platform.getIntValue("rate"));
            if (platform.getIntValue("balance") < need) {
                orders.remove(o.orderNo);
                return fail(409);
            }
            // The deduction changes the shared data, so later Pc/balance and data() calls see the
            // lower balance.
            platform.put("balance", platform.getIntValue("balance") - need);
            o.status = 1;
        } else {
            // 微信支付参数
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            r.put("appid", data.getString("weixin_appid"));
            r.put("partnerid", "1900000109");
            r.put("prepayid", "wx" + o.orderNo);
            r.put("package_str", "Sign=WXPay");
            r.put("noncestr", token().substring(0, 16));
            r.put("timestamp", ts);
            r.put("sign", md5(r.getString("prepayid") + ts + appKey));
        }
        return ok(r);
    }

    private String certify(Account a, String name, String idCard) {
        if (name == null || !name.matches("^[\\u4e00-\\u9fa5·]{2,20}$")) return fail(400, "姓名格式错误", null);
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) return fail(400, "身份证号格式错误", null);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idCard.charAt(i) - '0') * w[i];
        // The weighted sum of the first 17 digits modulo 11 indexes the check string: remainder 0
        // needs a final 1, and remainder 2 needs X or x.
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) return fail(400, "身份证号校验失败", null);
        Calendar birth = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            birth.setTime(f.parse(idCard.substring(6, 14)));
        } catch (Exception e) {
            return fail(400, "出生日期错误", null);
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Counts full years only: on the day before the birthday's day of the year, the age is one
        // below the year difference.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        if (age < 0) return fail(400, "出生日期错误", null);
        a.cert = true;
        a.age = age;
        a.adult = age >= 18;
        a.sex = (idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2;
        a.birthDate = new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime());
        a.leftPlayTime = a.adult ? 0 : data.getIntValue("minor_play_time");
        a.msg = a.adult ? "" : data.getString("minor_msg");
        JSONObject r = obj("is_adult", a.adult ? 1 : 0);
        r.put("sex", a.sex);
        r.put("age", a.age);
        r.put("left_play_time", a.leftPlayTime);
        r.put("birth_date", a.birthDate);
        r.put("msg", a.msg);
        return ok(r);
    }

    private String sendCode(String phone) {
        if (phone == null || !phone.matches("^1\\d{10}$")) return fail(400, "手机号错误", null);
        // Codes run from 100000 to 999999; a new code replaces the phone's old one, and codeOk
        // does not remove it, so one code can be used again.
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return ok(null);
    }

    private boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    // 事件上报：Authorization = Base64(alias_秒_ + md5(alias_秒_ + json + "_" + key))
    private synchronized boolean event(String auth, String body) {
        if (auth == null) return false;
        String text;
        try {
            text = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // The last 32 characters must be the md5 hex; the prefix before them must start with the
        // dc alias and an underscore.
        if (text.length() <= 32) return false;
        String prefix = text.substring(0, text.length() - 32);
        String alias = data.getJSONObject("config").getJSONObject("dc").getString("alias");
        if (!prefix.startsWith(alias + "_")) return false;
        if (!text.substring(prefix.length()).equals(md5(prefix + body + "_" + data.getString("dc_key")))) return false;
        events.add(body);
        return true;
    }

    // sign = md5(按键排序或按发送顺序的 k=v&k=v + appKey)；game_version 的 user_id 在签名之后才加入
    private boolean signOk(String path, List<String[]> list) {
        String sign = null;
        StringBuilder sent = new StringBuilder();
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String[] kv : list) {
            if (kv[0].equals("sign")) sign = kv[1];
            else if (!(path.equals("game_version") && kv[0].equals("user_id"))) {
                sent.append(sent.length() > 0 ? "&" : "").append(kv[0]).append('=').append(kv[1]);
                sorted.put(kv[0], kv[1]);
            }
        }
        StringBuilder byKey = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            byKey.append(byKey.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        // Either order passes: for b=2&a=1&sign=S, S must equal the md5 of "a=1&b=2" plus appKey
        // or of "b=2&a=1" plus appKey.
        return sign != null && (sign.equals(md5(byKey + appKey)) || sign.equals(md5(sent + appKey)));
    }

    // ---------------------------------------------------------------- 账号

    private Account create(String name, String pwd, String type) {
        Account a = new Account();
        a.account = name;
        a.alias = name;
        a.type = type;
        if (pwd == null) {
            // 没有密码的账号由服务端生成，明文通过 new_user_pwd 下发
            a.newUserPwd = token().substring(0, 8);
            pwd = md5(a.newUserPwd);
        }
        a.pwd = pwd;
        accounts.put(name, a);
        return a;
    }

    private Account findBy(String field, String value) {
        if (isEmpty(value)) return null;
        for (Account a : accounts.values()) {
            if (value.equals(field.equals("phone") ? a.phone : a.ident)) return a;
        }
        return null;
    }

    // 登录结果：用户数据加一个新 token
    private JSONObject issue(Account a, int newUser) {
        String token = token();
        tokens.put(token, a.account);
        JSONObject u = user(a, newUser);
        u.put("token", token);
        return u;
    }

    private JSONObject user(Account a, int newUser) {
        JSONObject u = obj("account", a.account);
        u.put("show_account", a.alias);
        u.put("pwd", a.pwd);
        u.put("new_user_pwd", newUser == 1 ? a.newUserPwd : "");
        u.put("type", a.type);
        u.put("is_cert", a.cert ? "1" : "0");
        u.put("is_adult", a.adult ? 1 : 0);
        u.put("sex", a.sex);
        u.put("age", a.age);
        u.put("birth_date", a.birthDate);
        u.put("left_play_time", a.leftPlayTime);
        u.put("msg", a.msg);
        u.put("new_user", newUser);
        u.put("is_bind_mobile", a.phone.isEmpty() ? 0 : 1);
        u.put("mobile", a.phone);
        u.put("new_game_user_regtime", a.regTime);
        return u;
    }

    // ---------------------------------------------------------------- 工具

    private String ok(Object d) {
        JSONObject r = obj("code", 200);
        r.put("msg", "success");
        r.put("data", d);
        return r.toJSONString();
    }

    private String fail(int code) {
        return fail(code, null, null);
    }

    private String fail(int code, String msg, Object d) {
        JSONObject r = obj("code", code);
        // Without a message, the text comes from data's messages under the code as a string key,
        // such as "403".
        r.put("msg", msg != null ? msg : data.getJSONObject("messages").getString(String.valueOf(code)));
        r.put("data", d);
        return r.toJSONString();
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private String token() {
        return md5(System.nanoTime() + ":" + random.nextLong());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String[]> parseQuery(String query) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            list.add(new String[]{URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")});
        }
        return list;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    // length < 0：读到流结束
    private static byte[] readAll(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((length < 0 || out.size() < length)
                && (n = in.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, length - out.size()))) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
