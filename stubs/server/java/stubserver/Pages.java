package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ReplacementServer.Call;
import stubserver.ReplacementServer.Session;

/**
 * App 打开的网页：服务协议、帮助、功能介绍、开通 VIP（调 App 的 JavaScript 接口 android.Pay /
 * android.ToCodeWeb）、支付说明、积分商城、和包 VIP、练习报告。页面模板在 data/pages，${名字} 处填值。
 */
class Pages {
    private final ReplacementServer s;

    Pages(ReplacementServer s) {
        this.s = s;
        s.route("page/agreement", false, c -> fixed(c, "agreement.html"));
        s.route("term/index", false, c -> fixed(c, "help.html"));
        s.route("page/features", false, c -> fixed(c, "features.html"));
        s.route("share/pay", false, c -> fixed(c, "pay-notes.html"));
        s.route("pay/index", false, this::buyVip);
        s.route("pay/vip-time", true, this::vipTime);
        s.route("page/points-shop", false, this::pointsShop);
        s.route("page/cmcc", false, this::cmcc);
        s.route("page/report", false, this::report);
    }

    private JSONObject fixed(Call c, String file) throws Exception {
        c.html(ReplacementServer.data("pages/" + file));
        return null;
    }

    private static String fill(String file, String... kv) {
        String page = ReplacementServer.data("pages/" + file);
        for (int i = 0; i < kv.length; i += 2) {
            page = page.replace("${" + kv[i] + "}", kv[i + 1]);
        }
        return page;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Cookie 里的登录有效时的账号，否则 null */
    private static JSONObject who(Call c) {
        Session x = c.session;
        return x == null || x.replaced || x.expires < System.currentTimeMillis() ? null : x.account;
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** 开通 VIP：被别处登录顶掉时标题含 "loggedIn"（App 据此退出登录），未登录时提示登录 */
    private JSONObject buyVip(Call c) throws Exception {
        if (c.session != null && c.session.replaced) {
            c.html(fill("message.html", "title", "loggedIn", "text", "你的账号已在另一台设备登录"));
            return null;
        }
        JSONObject a = who(c);
        if (a == null) {
            c.html(fill("message.html", "title", "开通VIP", "text", "登录已过期，请重新登录后再开通"));
            return null;
        }
        StringBuilder rows = new StringBuilder();
        JSONArray goods = s.store.goodsList();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            String id = g.getString("goodsId");
            rows.append("<div class=\"goods\"><b>").append(esc(g.getString("name"))).append("</b> ￥")
                    .append(yuan(g.getInt("discountPrice")));
            if (g.getInt("price") != g.getInt("discountPrice")) {
                rows.append(" <s>￥").append(yuan(g.getInt("price"))).append("</s>");
            }
            rows.append(" / ").append(g.getInt("validTime")).append("天<br>")
                    .append("<button id=\"wx").append(id).append("\" onclick=\"android.Pay('").append(id).append("','0','1')\">微信支付</button> ")
                    .append("<button id=\"ali").append(id).append("\" onclick=\"android.Pay('").append(id).append("','1','1')\">支付宝支付</button></div>\n");
        }
        String vip = Store.vip(a);
        String state = vip.equals("0") ? "未开通VIP" : vip.equals("2") ? "认证教师免费使用" : "VIP有效期至" + Store.endTime(a);
        c.html(fill("buyvip.html", "state", state, "goods", rows.toString()));
        return null;
    }

    /** 开通成功后页面的 getVipTime() 同步取这里：VIP 到期日 */
    private JSONObject vipTime(Call c) throws Exception {
        c.send(200, "text/plain; charset=utf-8", ReplacementServer.bytes("有效期至" + Store.endTime(c.account())));
        return null;
    }

    private JSONObject pointsShop(Call c) throws Exception {
        JSONObject a = who(c);
        c.html(fill("points-shop.html", "points", a == null ? "--" : String.valueOf(a.getInt("points")),
                "name", a == null ? "未登录" : esc(a.getString("nickname"))));
        return null;
    }

    private JSONObject cmcc(Call c) throws Exception {
        String m = c.p("mobile");
        String shown = m.matches("\\d{11}") ? m.substring(0, 3) + "****" + m.substring(7) : "未绑定手机号";
        c.html(fill("cmcc.html", "mobile", shown));
        return null;
    }

    /** 练习报告：本人的一次交卷的成绩 */
    private JSONObject report(Call c) throws Exception {
        JSONObject a = who(c);
        JSONObject sub = null;
        for (int i = 0; a != null && i < s.bank.submissions.length(); i++) {
            JSONObject x = s.bank.submissions.getJSONObject(i);
            if (String.valueOf(x.getInt("id")).equals(c.p("id")) && x.getString("uid").equals(a.getString("uid"))) {
                sub = x;
            }
        }
        if (sub == null) {
            c.html(fill("message.html", "title", "练习分析报告", "text", "没有找到这份报告"));
            return null;
        }
        int total = sub.getInt("total");
        c.html(fill("report.html", "total", String.valueOf(total), "right", String.valueOf(sub.getInt("right")),
                "wrong", String.valueOf(sub.getInt("wrong")), "times", esc(sub.getString("times")),
                "rate", total == 0 ? "0" : String.valueOf(sub.getInt("right") * 100 / total),
                "path", "/api/page/report?id=" + sub.getInt("id")));
        return null;
    }
}
