package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.ReplacementServer.Call;
import stubserver.ReplacementServer.Fail;

import static stubserver.ReplacementServer.ok;

/**
 * VIP 状态、商品、订单与支付通知、购买记录、激活码、积分排行、意见反馈、使用时长记录。
 */
class Store {
    static final long DAY = 86400000L;
    static final int RANK_PAGE = 10;

    private final ReplacementServer s;
    private final JSONObject config;
    final JSONArray orders = new JSONArray();
    final JSONArray records = new JSONArray();
    final JSONArray feedback = new JSONArray();
    final JSONArray behaviors = new JSONArray();
    /** 激活码 → {days, used} */
    private final JSONObject codes = new JSONObject();
    private int nextOrder = 1;

    Store(ReplacementServer s) {
        this.s = s;
        try {
            config = new JSONObject(ReplacementServer.data("store.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("store/fee/vip", true, this::vipStatus);
        s.route("store/goods/list", true, this::goods);
        s.route("store/alipay/create/order", true, this::aliPay);
        s.route("store/wechat/create/order", true, this::wechatPay);
        s.route("/pay/notify/alipay", false, this::aliNotify);
        s.route("store/goods-record/list", true, this::records);
        s.route("store/coupon/use", true, this::ticket);
        s.route("data/message/points/rank", true, this::rank);
        s.route("data/message/upload/file", true, this::upload);
        s.route("data/message/submit", true, this::message);
        s.route("data/behavior/submit", true, this::behavior);
    }

    // ---------------------------------------------------------------- VIP

    /** "0" 未开通，"1" 已购买，"2" 认证教师，"3" 体验；到期的 "1"/"3" 算作 "0" */
    static String vip(JSONObject a) {
        String v = a.optString("vip");
        if ((v.equals("1") || v.equals("3")) && a.optLong("vipEnd") < System.currentTimeMillis()) {
            return "0";
        }
        return v;
    }

    static String endTime(JSONObject a) {
        long end = a.optLong("vipEnd");
        return end == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(end));
    }

    static void addVip(JSONObject a, int days) throws Exception {
        long from = Math.max(System.currentTimeMillis(), a.optLong("vipEnd"));
        a.put("vipEnd", from + days * DAY);
        if (!a.getString("vip").equals("2")) {
            a.put("vip", "1");
        }
    }

    private JSONObject vipStatus(Call c) throws Exception {
        JSONObject a = c.account();
        String vip = vip(a);
        long left = a.optLong("vipEnd") - System.currentTimeMillis();
        JSONObject r = new JSONObject();
        r.put("endTime", endTime(a));
        r.put("vip", vip);
        r.put("days", vip.equals("0") || left <= 0 ? 0 : (left + DAY - 1) / DAY);
        r.put("share", false);
        r.put("feeList", vip.equals("0") ? new JSONArray() : new JSONArray().put("read"));
        return ok(r, "成功");
    }

    // ---------------------------------------------------------------- 商品与订单

    private JSONObject goods(Call c) throws Exception {
        JSONObject r = new JSONObject();
        r.put("goodsInfoList", config.getJSONArray("goods"));
        JSONArray pays = new JSONArray();
        JSONArray types = config.getJSONArray("payTypes");
        for (int i = 0; i < types.length(); i++) {
            pays.put(new JSONObject().put("payType", types.getInt(i)));
        }
        r.put("payTypeList", pays);
        r.put("defaultPay", config.getString("defaultPay"));
        r.put("defaultGoods", config.getString("defaultGoods"));
        return ok(r, "成功");
    }

    JSONArray goodsList() throws Exception {
        return config.getJSONArray("goods");
    }

    private JSONObject order(Call c, String payWay) throws Exception {
        JSONObject g = Accounts.find(config.getJSONArray("goods"), "goodsId", c.p("goodsId"));
        int number = c.p("number").matches("[1-9]\\d{0,2}") ? Integer.parseInt(c.p("number")) : 0;
        if (g == null || number == 0) {
            throw new Fail(201, "商品不存在");
        }
        JSONObject o = new JSONObject();
        o.put("no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++));
        o.put("uid", c.account().getString("uid"));
        o.put("goodsId", g.getString("goodsId"));
        o.put("number", number);
        o.put("amount", g.getInt("discountPrice") * number);
        o.put("payWay", payWay);
        o.put("status", "0");
        orders.put(o);
        return o;
    }

    /** 支付宝：订单串里写明通知地址，支付服务付款后向它发通知，订单才算付了 */
    private JSONObject aliPay(Call c) throws Exception {
        JSONObject o = order(c, "1");
        String info = "out_trade_no=" + o.getString("no")
                + "&total_amount=" + String.format("%d.%02d", o.getInt("amount") / 100, o.getInt("amount") % 100)
                + "&notify_url=" + URLEncoder.encode(s.base + "/pay/notify/alipay", "UTF-8");
        return ok(info, "成功");
    }

    private JSONObject wechatPay(Call c) throws Exception {
        JSONObject o = order(c, "0");
        JSONObject r = new JSONObject();
        r.put("appid", "wxtestbank0001");
        r.put("noncestr", ReplacementServer.hex(16));
        r.put("package", "Sign=WXPay");
        r.put("partnerid", "1900000109");
        r.put("prepayid", "wx" + o.getString("no"));
        r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String text = "appid=" + r.getString("appid") + "&noncestr=" + r.getString("noncestr") + "&package=Sign=WXPay"
                + "&partnerid=1900000109&prepayid=" + r.getString("prepayid") + "&timestamp=" + r.getString("timestamp")
                + "&key=testbankmerchantkey";
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(ReplacementServer.bytes(text))) {
            sign.append(String.format("%02X", b & 0xff));
        }
        r.put("sign", sign.toString());
        return ok(r, "成功");
    }

    /** 支付宝的异步通知：form 的 out_trade_no 与 trade_status；TRADE_SUCCESS 则加 VIP 天数并写购买记录 */
    private JSONObject aliNotify(Call c) throws Exception {
        JSONObject o = Accounts.find(orders, "no", c.p("out_trade_no"));
        if (o == null) {
            c.send(404, "text/plain", ReplacementServer.bytes("failure"));
            return null;
        }
        if (o.getString("status").equals("0") && "TRADE_SUCCESS".equals(c.p("trade_status"))) {
            o.put("status", "1");
            JSONObject g = Accounts.find(config.getJSONArray("goods"), "goodsId", o.getString("goodsId"));
            JSONObject a = null;
            for (JSONObject x : s.accounts.all) {
                if (x.getString("uid").equals(o.getString("uid"))) {
                    a = x;
                }
            }
            addVip(a, g.getInt("validTime") * o.getInt("number"));
            JSONObject r = new JSONObject();
            r.put("id", String.valueOf(records.length() + 1));
            r.put("uid", a.getString("uid"));
            r.put("price", String.valueOf(o.getInt("amount")));
            r.put("buyTime", String.valueOf(System.currentTimeMillis()));
            r.put("buyWay", o.getString("payWay"));
            r.put("goodsName", g.getString("name"));
            r.put("buyWayEnum", o.getString("payWay").equals("1") ? "支付宝支付" : "微信支付");
            records.put(r);
            System.out.println("[server] 订单 " + o.getString("no") + " 已支付");
        }
        c.send(200, "text/plain", ReplacementServer.bytes("success"));
        return null;
    }

    private JSONObject records(Call c) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = records.length() - 1; i >= 0; i--) {
            if (records.getJSONObject(i).getString("uid").equals(c.account().getString("uid"))) {
                r.put(records.getJSONObject(i));
            }
        }
        return ok(r, "成功");
    }

    // ---------------------------------------------------------------- 激活码

    private void putCode(String code, int days) throws Exception {
        codes.put(code, new JSONObject().put("days", days).put("used", false));
    }

    String issueCode(int days) {
        String code = ReplacementServer.hex(6).toUpperCase();
        try {
            putCode(code, days);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return code;
    }

    /** 兑换激活码：加 VIP 天数，result.type "1" 与新的到期日；无效或已用回 26 */
    private JSONObject ticket(Call c) throws Exception {
        JSONObject code = codes.optJSONObject(c.p("ticket").toUpperCase());
        if (code == null) {
            throw new Fail(26, "激活码无效，请检查后重新输入");
        }
        if (code.getBoolean("used")) {
            throw new Fail(26, "该激活码已被使用");
        }
        code.put("used", true);
        addVip(c.account(), code.getInt("days"));
        JSONObject r = new JSONObject();
        r.put("type", "1");
        r.put("msg", endTime(c.account()));
        return ok(r, "兑换成功");
    }

    // ---------------------------------------------------------------- 积分排行

    /** 所有账号按积分排名，每页 10 行；myRank 为本人 */
    private JSONObject rank(Call c) throws Exception {
        List<JSONObject> list = new ArrayList<>(s.accounts.all);
        Collections.sort(list, (x, y) -> y.optInt("points") != x.optInt("points")
                ? y.optInt("points") - x.optInt("points") : x.optString("uid").compareTo(y.optString("uid")));
        int page = c.p("pageNumber").matches("\\d+") ? Math.max(1, Integer.parseInt(c.p("pageNumber"))) : 1;
        JSONArray rows = new JSONArray();
        JSONObject mine = null;
        for (int i = 0; i < list.size(); i++) {
            JSONObject row = new JSONObject();
            row.put("nickName", list.get(i).getString("nickname"));
            row.put("sumPoints", String.valueOf(list.get(i).getInt("points")));
            row.put("ranking", i + 1);
            row.put("avatar", list.get(i).getString("avatar"));
            if (list.get(i) == c.account()) {
                mine = row;
            }
            if (i >= (page - 1) * RANK_PAGE && i < page * RANK_PAGE) {
                rows.put(row);
            }
        }
        JSONObject r = new JSONObject();
        r.put("myRank", mine);
        r.put("pointsLogs", rows);
        r.put("TotalCount", list.size());
        return ok(r, "成功");
    }

    // ---------------------------------------------------------------- 反馈与使用记录

    /** 反馈图片（multipart 字段 photo），明文回复，result 为文件编号 */
    private JSONObject upload(Call c) throws Exception {
        byte[] photo = c.parts.get("photo");
        if (photo == null || photo.length == 0) {
            throw new Fail(116, "请选择图片");
        }
        String name = "fb" + ReplacementServer.hex(6) + ".jpg";
        s.files.put(name, photo);
        return ok(name, "上传成功");
    }

    private JSONObject message(Call c) throws Exception {
        String files = c.p("msg").replace("[", "").replace("]", "");
        if (c.p("title").isEmpty() && files.isEmpty()) {
            throw new Fail(301, "请输入反馈内容");
        }
        JSONObject f = new JSONObject();
        f.put("uid", c.account().getString("uid"));
        f.put("title", c.p("title"));
        JSONArray list = new JSONArray();
        for (String name : files.split(",")) {
            if (!name.trim().isEmpty()) {
                list.put(name.trim());
            }
        }
        f.put("files", list);
        f.put("time", System.currentTimeMillis());
        feedback.put(f);
        return ok(null, "提交成功");
    }

    private JSONObject behavior(Call c) throws Exception {
        JSONArray rows = new JSONArray(c.p("data").isEmpty() ? "[]" : c.p("data"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            row.put("uid", c.account().getString("uid"));
            behaviors.put(row);
        }
        return ok(null, "成功");
    }
}
