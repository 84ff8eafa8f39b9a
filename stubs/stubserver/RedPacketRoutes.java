// Stand-in for the gift module's server (taiji.rp.server / taiji.rp.web): wallets, packets, transfers, cards and bills in StubServer's store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static stubserver.StubServer.*;

class RedPacketRoutes {
    interface RpHandler {
        Object handle(Q q) throws Exception;
    }

    /** a request (form/query params), the wallet of its x-auth-token and its device-id */
    static class Q extends Req {
        JSONObject w;
        String device;
    }

    /** an answer with a code other than "0000" */
    static class E extends RuntimeException {
        final String code;

        E(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final Map<String, RpHandler> MAP = new HashMap<>();
    static final String H = "/api/hongbao", P = H + "/payment";
    static final double SINGLE_MAX = 200, MIN = 0.01, NO_PWD = 200, DAY_MAX = 2000, TRANS_MIN = 0.01, TRANS_MAX = 5000,
            WITHDRAW_MIN = 1, WITHDRAW_MAX = 2000, RECHARGE_MAX = 5000;
    static final long EXPIRES = 24 * 3600 * 1000L;
    static final String[][] BINS = {{"622202", "工商银行", "19", "102"}, {"621700", "建设银行", "19", "105"},
            {"622848", "农业银行", "19", "103"}, {"621661", "中国银行", "19", "104"}, {"622588", "招商银行", "16", "308"}};
    static final String[][] PROVINCES = {{"北京", "11"}, {"上海", "31"}, {"河南", "41"}, {"广东", "44"}};
    static final String[][] CITIES = {{"11", "北京", "1100"}, {"31", "上海", "2900"}, {"41", "郑州", "4910"}, {"41", "焦作", "5010"},
            {"44", "广州", "5810"}, {"44", "深圳", "5840"}};

    static void register(HttpServer s) {
        for (String c : new String[]{H + "/", "/api/bank/", "/log", "/app/"}) {
            s.createContext(c, RedPacketRoutes::serve);
        }
    }

    static void serve(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath(), type = "application/json;charset=utf-8";
            Object out;
            Q q = new Q();
            form(x.getRequestURI().getRawQuery(), q.params);
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), body = new String(read(x.getRequestBody()), UTF_8);
            if (!ct.contains("json")) {
                form(body, q.params);
            }
            q.device = String.valueOf(x.getRequestHeaders().getFirst("device-id"));
            synchronized (StubServer.class) {
                String uid = tokens.get(String.valueOf(x.getRequestHeaders().getFirst("x-auth-token")));
                q.w = uid == null ? null : wallet(uid);
                if (path.startsWith("/app/")) {
                    out = page(path, q);
                    type = "text/html;charset=utf-8";
                } else if (path.startsWith("/api/bank/")) {
                    out = bank(path, q);
                } else if (path.equals("/log")) {
                    add("rplogs", o("Duid", uid, "Body", body));
                    out = envelope("0000", "ok", new JSONObject());
                } else {
                    RpHandler h = MAP.get(path);
                    try {
                        if (h == null) {
                            throw new E("404", "no such API");
                        }
                        if (q.w == null && !path.equals(H + "/token")) {
                            throw new E("1002", "令牌无效，请重新登录");
                        }
                        out = envelope("0000", "成功", h.handle(q));
                    } catch (E e) {
                        out = envelope(e.code, e.getMessage(), null);
                    }
                }
            }
            respond(x, 200, type, out.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            x.close();
        }
    }

    static JSONObject envelope(String code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("message", msg).putOpt("data", data);
    }

    static void put(String path, RpHandler h) {
        MAP.put(path, h);
    }

    // ---- store ----
    static JSONObject wallet(String uid) throws Exception {
        JSONObject w = find("rpwallets", "Duid", uid);
        return w != null ? w : add("rpwallets", o("Duid", uid, "Balance", 0.0, "PayPwd", "", "Device", "", "Cert", 0));
    }

    static String me(Q q) {
        return q.w.optString("Duid");
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static List<JSONObject> cards(Q q) {
        return rows("rpcards", c -> eq(c, "Duid", me(q)));
    }

    static JSONObject card(Q q, String id) {
        JSONObject c = find("rpcards", "CardId", id);
        if (c == null || !eq(c, "Duid", me(q))) {
            throw new E("3022", "银行卡不存在");
        }
        return c;
    }

    static String[] bin(String cardNo) {
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) {
                return b;
            }
        }
        throw new E("3021", "暂不支持该银行卡");
    }

    /** the user's phone in the app's store */
    static String phone(Q q) {
        return who(me(q)).optString("Phone");
    }

    /** the name the module sent, else the user's name in the app's store */
    static String nick(Q q, String k) {
        return s(q, k).isEmpty() ? name(who(me(q))) : s(q, k);
    }

    static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** a bill with an SMS code sent to the phone (StubServer.codes "rpsms" + phone) */
    static JSONObject bill(Q q, String kind, String phone) throws Exception {
        String c = code(100000, 900000);
        codes.put("rpsms" + phone, c);
        return add("rpbills", o("BillRef", "b" + next(), "Duid", me(q), "Kind", kind, "Captcha", c, "Amount", d(q, "Amount")));
    }

    static JSONObject checkBill(Q q) {
        JSONObject b = find("rpbills", "BillRef", s(q, "BillRef"));
        if (b == null || !eq(b, "Duid", me(q))) {
            throw new E("3028", "订单不存在");
        }
        if (!eq(b, "Captcha", s(q, "Captcha"))) {
            throw new E("3025", "验证码错误");
        }
        return b;
    }

    /** adds amount to the wallet's change and records it; a payment beyond the change is refused */
    static void move(JSONObject w, double amount, String title) throws Exception {
        if (-amount > w.optDouble("Balance")) {
            throw new E("3006", "零钱余额不足");
        }
        w.put("Balance", round(w.optDouble("Balance") + amount));
        add("rpflows", o("Duid", w.optString("Duid"), "Amount", amount, "Title", title, "DateTime", now(T), "Day", now("yyyy-MM-dd")));
    }

    /** what the user paid today, of the given titles */
    static double today(Q q, String... titles) {
        double sum = 0;
        for (JSONObject f : rows("rpflows", f -> eq(f, "Duid", me(q)) && eq(f, "Day", now("yyyy-MM-dd")))) {
            for (String t : titles) {
                sum -= eq(f, "Title", t) ? f.optDouble("Amount") : 0;
            }
        }
        return sum;
    }

    static void device(Q q) throws Exception {
        if (q.w.optString("Device").isEmpty()) {
            q.w.put("Device", q.device);
        } else if (!eq(q.w, "Device", q.device)) {
            throw new E("101", "您在新设备上支付，需验证手机号");
        }
    }

    static void checkPwd(Q q) throws Exception {
        if (q.w.optInt("PwdErrors") >= 3) {
            throw new E("3005", "支付密码错误次数过多，请找回密码");
        }
        if (!eq(q.w, "PayPwd", s(q, "PayPwd"))) {
            q.w.put("PwdErrors", q.w.optInt("PwdErrors") + 1);
            throw new E(q.w.optInt("PwdErrors") >= 3 ? "3005" : "3003",
                    q.w.optInt("PwdErrors") >= 3 ? "支付密码错误次数过多，请找回密码" : "支付密码错误，请重试");
        }
        q.w.put("PwdErrors", 0);
    }

    /** pays amount from a paid bill (BillRef) or from the change balance */
    static void pay(Q q, double a, String title) throws Exception {
        device(q);
        if (!s(q, "BillRef").isEmpty()) {
            JSONObject b = find("rpbills", "BillRef", s(q, "BillRef"));
            if (b == null || !b.optBoolean("Paid") || b.optBoolean("Used")) {
                throw new E("3020", "支付未完成");
            }
            b.put("Used", true);
            return;
        }
        if (q.w.optString("PayPwd").isEmpty()) {
            if (a > NO_PWD - today(q, "红包", "转账")) {
                throw new E("3004", "超出免密支付额度");
            }
        } else {
            checkPwd(q);
        }
        move(q.w, -a, title);
    }

    static JSONObject packet(String id) {
        JSONObject p = find("rppackets", "ID", id);
        if (p == null) {
            throw new E("3012", "红包不存在");
        }
        return p;
    }

    /** a gift expires a day after it is sent; an ad gift stays open until its shares are taken */
    static boolean expired(JSONObject p) throws Exception {
        return !eq(p, "Type", "ad") && System.currentTimeMillis() - new SimpleDateFormat(T).parse(p.optString("DateTime")).getTime() > EXPIRES;
    }

    static JSONObject taken(JSONObject p, String uid) {
        return findIn(p.optJSONArray("Recipients"), "UserId", uid);
    }

    static int status(JSONObject p) throws Exception {
        return p.getJSONArray("Recipients").length() >= p.optInt("Count") ? 1 : expired(p) ? -1 : 0;
    }

    static JSONObject quota(double total, double remain, String msg) throws Exception {
        return o("Total", money(total), "Remain", money(Math.max(0, remain)), "Message", msg);
    }

    static {
        put(H + "/token", q -> {
            String uid = s(q, "userName");
            if (uid.isEmpty() || !uid.equals(tokens.get(s(q, "imToken")))) {
                throw new E("1001", "身份验证失败");
            }
            wallet(uid);
            return o("token", token(uid), "expiresIn", 7200);
        });
        put(H + "/settings", q -> o("Greetings", new JSONArray().put("恭喜发财，大吉大利！").put("以武会友，红包传情").put("太极拳友，新年快乐"),
                "ConstGreetings", new JSONArray().put(o("Amount", "6.66", "Message", "六六大顺"))
                        .put(o("Amount", "8.88", "Message", "恭喜发财")).put(o("Amount", "1.68", "Message", "一路发")),
                "HbImageOpen", o("1x", base + "/files/rp_open.png"), "HbImageView", o("1x", base + "/files/rp_view.png"),
                "SingleHbQuota", money(SINGLE_MAX), "MinMoney", money(MIN), "OwnerName", "太极零钱", "IsSetPasswordSha256", 1,
                "WithdrawMinMoney", money(WITHDRAW_MIN), "WithdrawMaxMoney", money(WITHDRAW_MAX), "TransMinMoney", money(TRANS_MIN),
                "TransMaxMoney", money(TRANS_MAX), "JdSingleRechargeMax", money(RECHARGE_MAX), "InsuranceDes", "资金安全由太极零钱保障",
                "MaxCountForGroup", 100));
        put(P + "/wallet", q -> {
            JSONArray cs = new JSONArray();
            for (JSONObject c : cards(q)) {
                cs.put(o("BankName", c.optString("BankName"), "CardSuffix", suffix(c), "Telephone", mask(c.optString("Telephone")),
                        "CardId", c.optString("CardId"), "JdQuotaSingleItem", money(RECHARGE_MAX), "JdQuotaBalance", money(RECHARGE_MAX)));
            }
            double day = today(q, "红包", "转账");
            return o("Balance", money(q.w.optDouble("Balance")), "HasPayPwd", !q.w.optString("PayPwd").isEmpty(),
                    "NoPwdQuota", quota(NO_PWD, NO_PWD - day, "免密支付每日限额" + money(NO_PWD) + "元"),
                    "JdQuota", quota(RECHARGE_MAX, RECHARGE_MAX, "银行卡单笔限额" + money(RECHARGE_MAX) + "元"),
                    "SingleDayQuota", quota(DAY_MAX, DAY_MAX - day, "每日限额" + money(DAY_MAX) + "元"),
                    "singleTransDayQuota", quota(TRANS_MAX, TRANS_MAX - today(q, "转账"), "转账每日限额" + money(TRANS_MAX) + "元"),
                    "PayModels", o("JdPay", true, "AliPay", true, "WxPay", true),
                    "AlipayQuota", quota(DAY_MAX, DAY_MAX, "支付宝每日限额" + money(DAY_MAX) + "元"),
                    "WxPayQuota", quota(DAY_MAX, DAY_MAX, "微信每日限额" + money(DAY_MAX) + "元"),
                    "PayModeList", new JSONArray().put("JdPay").put("AliPay").put("WxPay"), "BankCards", cs);
        });
        put(P + "/balance", q -> o("IsPwd", q.w.optString("PayPwd").isEmpty() ? 0 : 1, "Balance", money(q.w.optDouble("Balance")),
                "IsBindCard", cards(q).isEmpty() ? 0 : 1, "CertificationStatus", q.w.optInt("Cert"),
                "CertificationMessage", q.w.optString("CertMessage")));
        put(H + "/id", q -> o("ID", "rp" + next()));
        put(H + "/transfer/id", q -> o("ID", "tf" + next()));
        put(H + "/send", q -> {
            if (find("rppackets", "ID", s(q, "ID")) != null) {
                return o("ID", s(q, "ID"));
            }
            double a = d(q, "Amount");
            int n = Math.max(1, (int) d(q, "Count"));
            String type = s(q, "Type");
            if (a < MIN * n || a > (s(q, "GroupId").isEmpty() ? SINGLE_MAX : SINGLE_MAX * n)) {
                throw new E("3001", "红包金额超出限制");
            }
            if (a > DAY_MAX - today(q, "红包", "转账")) {
                throw new E("3002", "超出今日发红包限额");
            }
            pay(q, a, "红包");
            JSONArray shares = new JSONArray();
            long cents = Math.round(a * 100);
            for (int k = n; k > 0; k--) {
                long c = k == 1 ? cents : type.equals("rand") ? Math.min(cents - k + 1, 1 + RND.nextInt((int) Math.max(1, cents * 2 / k - 1))) : cents / k;
                shares.put(c / 100.0);
                cents -= c;
            }
            add("rppackets", o("ID", s(q, "ID"), "Type", type, "SenderDuid", me(q), "ReceiverDuid", s(q, "ReceiverDuid"),
                    "GroupId", s(q, "GroupId"), "Amount", round(a), "Count", n, "Message", s(q, "Message"),
                    "SenderNickname", nick(q, "SenderNickname"), "SenderAvatar", s(q, "SenderAvatar"), "DateTime", now(T),
                    "Shares", shares, "Recipients", new JSONArray()));
            return o("ID", s(q, "ID"));
        });
        put(H + "/transfer", q -> {
            double a = d(q, "Amount");
            if (a < TRANS_MIN || a > TRANS_MAX) {
                throw new E("3001", "转账金额超出限制");
            }
            if (a > TRANS_MAX - today(q, "转账")) {
                throw new E("3002", "超出今日转账限额");
            }
            JSONObject to = find("users", "ID", s(q, "ReceiverDuid"));
            if (to == null || s(q, "ReceiverDuid").equals(me(q))) {
                throw new E("3008", "收款人不存在");
            }
            pay(q, a, "转账");
            move(wallet(s(q, "ReceiverDuid")), a, "收到转账");
            String time = now(T);
            add("rptransfers", o("ID", s(q, "ID"), "SenderDuid", me(q), "ReceiverDuid", s(q, "ReceiverDuid"), "Amount", a, "DateTime", time));
            return o("DateTime", time);
        });
        put(H + "/receive", q -> {
            JSONObject p = packet(s(q, "ID"));
            if (!p.optString("ReceiverDuid").isEmpty() && !eq(p, "ReceiverDuid", me(q))) {
                throw new E("3015", "该红包不是发给你的");
            }
            if (taken(p, me(q)) != null) {
                throw new E("3014", "你已领取过该红包");
            }
            int status = status(p);
            if (status == -1) {
                throw new E("3016", "该红包已过期");
            }
            if (status == 1) {
                throw new E("3013", "手慢了，红包派完了");
            }
            JSONArray r = p.getJSONArray("Recipients");
            double m = p.getJSONArray("Shares").getDouble(r.length());
            r.put(o("UserId", me(q), "Nickname", nick(q, "Nickname"), "Avatar", s(q, "Avatar").equals("none") ? "" : s(q, "Avatar"),
                    "Money", m, "DateTime", now(T)));
            move(q.w, m, "收到红包");
            return o("ID", p.optString("ID"), "MyAmount", money(m), "LandingPage", p.optString("LandingPage"));
        });
        put(H + "/detail", q -> {
            JSONObject p = packet(s(q, "ID")), mine = taken(p, me(q));
            JSONArray r = p.getJSONArray("Recipients"), list = new JSONArray();
            int status = status(p);
            double takenAmount = 0, best = 0;
            for (int k = 0; k < r.length(); k++) {
                takenAmount += r.getJSONObject(k).optDouble("Money");
                best = Math.max(best, r.getJSONObject(k).optDouble("Money"));
            }
            int from = (int) d(q, "Offset"), len = (int) d(q, "Length");
            for (int k = from; k < r.length() && k < from + len; k++) {
                JSONObject x = r.getJSONObject(k);
                list.put(o("UserId", x.optString("UserId"), "Nickname", x.optString("Nickname"), "Money", money(x.optDouble("Money")),
                        "DateTime", x.optString("DateTime"), "Avatar", x.optString("Avatar"),
                        "IsMaxAmount", status == 1 && p.optString("Type").equals("rand") && x.optDouble("Money") == best));
            }
            String time = "";
            if (status == 1) {
                SimpleDateFormat f = new SimpleDateFormat(T);
                long s = (f.parse(r.getJSONObject(r.length() - 1).optString("DateTime")).getTime()
                        - f.parse(p.optString("DateTime")).getTime()) / 1000;
                time = s < 60 ? s + "秒" : s / 60 + "分钟";
            }
            return o("Status", status, "Info", o("ID", p.optString("ID"), "Message", p.optString("Message"),
                    "SenderDuid", p.optString("SenderDuid"), "ReceiverDuid", p.optString("ReceiverDuid"),
                    "SenderNickname", p.optString("SenderNickname"), "SenderAvatar", p.optString("SenderAvatar"),
                    "Type", p.optString("Type"), "Statistics", o("Taken", r.length(), "Total", p.optInt("Count"),
                            "Amount", money(p.optDouble("Amount")), "TakenAmount", money(takenAmount),
                            "MyAmount", mine == null ? "" : money(mine.optDouble("Money")), "TimeLength", time)),
                    "RecipientsGroup", o("Offset", from, "Length", len, "List", list));
        });
        put(H + "/ad/detail", q -> {
            JSONObject p = packet(s(q, "ID")), mine = taken(p, me(q));
            return o("Info", new JSONObject(p, new String[]{"ID", "Message", "OwnerName", "BannerURL1X", "BannerURL2X", "BannerURL3X",
                    "LogoURL", "LandingPage", "BackgroundColor", "ShareMessage", "ShareUrl", "CampaignCode"})
                    .put("Amount", money(p.optDouble("Amount"))).put("MyAmount", mine == null ? "" : money(mine.optDouble("Money")))
                    .put("Status", mine != null ? 1 : status(p) == 0 ? 0 : -1).put("TimeLength", ""));
        });
        put(H + "/record/sent", q -> records(q, false));
        put(H + "/record/received", q -> records(q, true));
        put(P + "/card-info", q -> {
            List<JSONObject> cs = cards(q);
            if (cs.isEmpty()) {
                return new JSONObject();
            }
            JSONObject c = cs.get(0);
            return o("CardId", c.optString("CardId"), "PayPwd", q.w.optString("PayPwd").isEmpty() ? "0" : "1",
                    "CardNo", c.optString("CardNo"), "BankNo", c.optString("BankNo"), "BankName", c.optString("BankName"),
                    "Province", c.optString("Province"), "City", c.optString("City"),
                    "BankBranchName", c.optString("BankBranchName"), "BankBranchCode", c.optString("BankBranchCode"));
        });
        put(P + "/cards", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : cards(q)) {
                a.put(o("CardId", c.optString("CardId"), "Suffix", suffix(c), "BankName", c.optString("BankName"),
                        "QuotaSingleDay", money(RECHARGE_MAX), "QuotaSingleItem", money(RECHARGE_MAX), "Color", "#D94B4B"));
            }
            return o("Cards", a);
        });
        put(P + "/remove-card", q -> {
            rowsOf("rpcards").remove(card(q, s(q, "CardId")));
            return new JSONObject();
        });
        put(P + "/card-bin", q -> {
            String[] b = bin(s(q, "CardNo"));
            return o("BankName", b[1], "CardNoLen", Integer.parseInt(b[2]));
        });
        put(H + "/realname/info", q -> q.w.optString("RealName").isEmpty() ? new JSONObject()
                : o("RealName", q.w.optString("RealName"), "IDCard", q.w.optString("IDCard")));
        put(P + "/bindcard-request", q -> {
            String[] b = bin(s(q, "CardNo"));
            if (s(q, "CardNo").length() != Integer.parseInt(b[2])) {
                throw new E("3021", "银行卡号有误");
            }
            if (!q.w.optString("RealName").isEmpty() && !eq(q.w, "IDCard", s(q, "IDCard"))) {
                throw new E("3024", "持卡人须与实名信息一致");
            }
            JSONObject bill = bill(q, "bind", s(q, "Telephone"));
            for (String k : new String[]{"CardNo", "IDCard", "Realname", "Telephone"}) {
                bill.put(k, s(q, k));
            }
            return o("BillRef", bill.optString("BillRef"));
        });
        put(P + "/bindcard-verify", q -> {
            JSONObject b = checkBill(q);
            String[] bin = bin(b.optString("CardNo"));
            if (find("rpcards", "CardNo", b.optString("CardNo")) == null) {
                add("rpcards", o("CardId", "c" + next(), "Duid", me(q), "CardNo", b.optString("CardNo"), "BankName", bin[1],
                        "BankNo", bin[3], "Telephone", b.optString("Telephone")));
            }
            String ticket = "p" + next() + code(1000, 9000);
            q.w.put("RealName", b.optString("Realname")).put("IDCard", b.optString("IDCard")).put("PwdTicket", ticket);
            return o("Captcha", ticket);
        });
        put(P + "/reset-paypwd", q -> {
            if (q.w.optString("PwdTicket").isEmpty() || !eq(q.w, "PwdTicket", s(q, "Captcha"))) {
                throw new E("3026", "验证已失效，请重新验证银行卡");
            }
            q.w.put("PayPwd", s(q, "PayPwd")).put("PwdTicket", "").put("PwdErrors", 0).put("Device", q.device);
            return new JSONObject();
        });
        put(P + "/recharge-request", q -> {
            if (d(q, "Amount") <= 0 || d(q, "Amount") > RECHARGE_MAX) {
                throw new E("3001", "充值金额超出限制");
            }
            String tel = s(q, "CardId").isEmpty() ? s(q, "Telephone") : card(q, s(q, "CardId")).optString("Telephone");
            return o("BillRef", bill(q, "recharge", tel).optString("BillRef"));
        });
        // card payments are billing: the code is checked, the payment stays unpaid
        put(P + "/recharge-verify", q -> {
            checkBill(q);
            throw new E("3030", "银行卡支付未开通，支付未完成");
        });
        put(P + "/alipay/order", q -> {
            JSONObject b = bill(q, "alipay", "");
            return o("OrderInfo", "out_trade_no=" + b.optString("BillRef") + "&total_fee=" + money(d(q, "Amount")), "BillRef", b.optString("BillRef"));
        });
        put(P + "/wechat/order", q -> {
            JSONObject b = bill(q, "wxpay", "");
            return o("OrderInfo", o("appid", "", "partnerid", "", "prepayid", b.optString("BillRef"), "noncestr", code(1000, 9000),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", ""),
                    "BillRef", b.optString("BillRef"));
        });
        put(P + "/change-device-request", q -> {
            JSONObject b = bill(q, "device", phone(q));
            return o("BillRef", b.optString("BillRef"), "TelSuffix", mask(phone(q)));
        });
        put(P + "/change-device-verify", q -> {
            checkBill(q);
            q.w.put("Device", q.device);
            return new JSONObject();
        });
        put(H + "/id-photo", q -> {
            for (String k : new String[]{"pic_1", "pic_2"}) {
                int n;
                try {
                    n = read(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s(q, k))))).length;
                } catch (Exception e) {
                    n = 0;
                }
                if (n == 0) {
                    throw new E("3027", "请上传身份证正反面照片");
                }
            }
            q.w.put("Cert", 3).put("CertMessage", "身份信息审核中");
            return new JSONObject();
        });
        put(P + "/withdraw", q -> {
            JSONObject c = card(q, s(q, "CardId"));
            double a = d(q, "Amount");
            checkPwd(q);
            if (c.optString("BankBranchCode").isEmpty()) {
                throw new E("3009", "请先完善开户行信息");
            }
            if (a < WITHDRAW_MIN || a > WITHDRAW_MAX) {
                throw new E("3007", "提现金额超出限制");
            }
            move(q.w, -a, "提现");
            return new JSONObject();
        });
        put(P + "/update-card-info", q -> {
            JSONObject c = card(q, s(q, "CardId"));
            for (String k : new String[]{"Province", "City", "BankBranchName", "BankBranchCode"}) {
                c.put(k, s(q, k));
            }
            return new JSONObject();
        });
    }

    static String suffix(JSONObject c) {
        String n = c.optString("CardNo");
        return n.substring(Math.max(0, n.length() - 4));
    }

    /** the user's sent packets, or the packets the user took, newest first, one page */
    static JSONObject records(Q q, boolean received) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        double total = 0;
        int best = 0;
        for (JSONObject p : rowsOf("rppackets")) {
            JSONObject mine = taken(p, me(q));
            if (received ? mine != null : eq(p, "SenderDuid", me(q))) {
                double m = received ? mine.optDouble("Money") : p.optDouble("Amount");
                total += m;
                JSONArray r = p.getJSONArray("Recipients");
                boolean max = received && status(p) == 1 && r.length() > 1;
                for (int k = 0; max && k < r.length(); k++) {
                    max = r.getJSONObject(k).optDouble("Money") <= m;
                }
                best += max ? 1 : 0;
                l.add(received ? o("Avatar", p.optString("SenderAvatar"), "Nickname", p.optString("SenderNickname"), "Money", money(m),
                        "DateTime", mine.optString("DateTime"), "ProductName", p.optString("Message"), "Type", p.optString("Type"))
                        : o("Type", p.optString("Type"), "Money", money(m), "DateTime", p.optString("DateTime"),
                        "TotalCount", p.optInt("Count"), "TakenCount", r.length(), "ProductName", p.optString("Message")));
            }
        }
        Collections.reverse(l);
        int from = (int) d(q, "Offset"), len = (int) d(q, "Length");
        return o("Offset", from, "Length", len, "RedpacketCount", l.size(), "TotalAmount", money(total),
                "MaxRedpacketCount", best, "List", new JSONArray(slice(l, from, len)));
    }

    /** bare arrays: provinces, a province's cities, a bank's branches in a city */
    static JSONArray bank(String path, Q q) throws Exception {
        JSONArray a = new JSONArray();
        if (path.endsWith("/provinces")) {
            for (String[] p : PROVINCES) {
                a.put(o("pname", p[0], "pno", p[1]));
            }
        } else if (path.endsWith("/cities")) {
            for (String[] c : CITIES) {
                if (c[0].equals(s(q, "pno"))) {
                    a.put(o("cname", c[1], "cno", c[2]));
                }
            }
        } else if (path.endsWith("/branches")) {
            for (String[] c : CITIES) {
                if (c[2].equals(s(q, "cno")) && !s(q, "bankName").isEmpty()) {
                    a.put(o("sbname", s(q, "bankName") + c[1] + "分行营业部", "sbno", s(q, "bankNo") + c[2] + "001"));
                    a.put(o("sbname", s(q, "bankName") + c[1] + "人民路支行", "sbno", s(q, "bankNo") + c[2] + "002"));
                }
            }
        }
        return a;
    }

    /** the four web pages; the bills page lists the user's change flows */
    static String page(String path, Q q) {
        StringBuilder b = new StringBuilder("<html><body><h3>");
        b.append(path.endsWith("/qa") ? "常见问题" : path.endsWith("/bills") ? "零钱明细"
                : path.contains("insurance") ? "资金安全保障协议" : "用户服务协议").append("</h3>");
        for (JSONObject f : q.w == null || !path.endsWith("/bills") ? new ArrayList<JSONObject>() : rows("rpflows", f -> eq(f, "Duid", me(q)))) {
            b.append("<p>").append(f.optString("DateTime")).append(' ').append(f.optString("Title")).append(' ')
                    .append(money(f.optDouble("Amount"))).append("</p>");
        }
        return b.append("</body></html>").toString();
    }
}
