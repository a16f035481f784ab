package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer.Call;
import stubserver.ReplacementServer.Fail;

import static stubserver.ReplacementServer.ok;

/**
 * 账号、短信验证码、第三方身份、个人资料、地区与学校、班级、版本检查。
 */
class Accounts {
    static final long SMS_LIFE = 10 * 60 * 1000;

    private final ReplacementServer s;
    /**
     * Accounts live only in memory and are rebuilt from accounts.json at each start, so
     * registrations and profile changes are lost when this server stops.
     */
    final List<JSONObject> all = new ArrayList<>();
    private final JSONArray provinces = new JSONArray();
    private final JSONArray cities = new JSONArray();
    private final JSONArray districts = new JSONArray();
    private final JSONArray schools;
    private final JSONArray classes;
    /** 手机号 → {code, time, used} */
    private final Map<String, JSONObject> sms = new HashMap<>();
    /** 微信授权 code → unionid（一次性） */
    private final Map<String, String> wechatCodes = new HashMap<>();
    /** 登录过但还没绑定手机的第三方身份：unionid → loginType（"3" 微信，"4" QQ） */
    private final Map<String, String> pending = new HashMap<>();
    private int nextUid = 20001;
    String upgrade = "0";

    Accounts(ReplacementServer s) {
        this.s = s;
        try {
            JSONObject seed = new JSONObject(ReplacementServer.data("accounts.json"));
            JSONArray list = seed.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = blank(list.getJSONObject(i).getString("uid"), list.getJSONObject(i).getString("mobile"));
                JSONObject from = list.getJSONObject(i);
                for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
                    String k = it.next();
                    a.put(k, from.get(k));
                }
                all.add(a);
            }
            classes = seed.getJSONArray("classes");
            JSONObject areas = new JSONObject(ReplacementServer.data("areas.json"));
            JSONArray ps = areas.getJSONArray("provinces");
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                JSONArray cs = (JSONArray) p.remove("cities");
                provinces.put(p);
                for (int j = 0; j < cs.length(); j++) {
                    JSONObject c = cs.getJSONObject(j);
                    JSONArray ds = (JSONArray) c.remove("districts");
                    c.put("cityIdDistrict", c.getString("cityId"));
                    c.put("provId", p.getString("code"));
                    cities.put(c);
                    for (int k = 0; k < ds.length(); k++) {
                        JSONObject d = ds.getJSONObject(k);
                        d.put("cityId", c.getString("cityId"));
                        d.put("districtId", d.getString("id"));
                        d.put("districtIdDistrict", d.getString("id"));
                        districts.put(d);
                    }
                }
            }
            schools = areas.getJSONArray("schools");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("user/login", false, this::passwordLogin);
        s.route("user/login/code", false, this::codeLogin);
        s.route("user/register", false, this::register);
        s.route("user/login/wechat", false, this::wechatLogin);
        s.route("user/login/qq", false, this::qqLogin);
        s.route("user/bind/sns", false, this::bindSns);
        s.route("data/mobile/code", false, this::sendSms);
        s.route("student/register/info", false, this::isRegistered);
        s.route("student/password/find", false, this::findPassword);
        s.route("data/version", false, this::version);
        s.route("/apk/testbank.apk", false, this::apk);
        s.route("file/", false, this::download);
        s.route("user/logout", true, this::logout);
        s.route("user/extend", true, this::extend);
        s.route("student/password/change", true, this::changePassword);
        s.route("student/mobile/change", true, this::changeMobile);
        s.route("student/profile", true, this::perfect);
        s.route("student/profile/nickname", true, this::nickname);
        s.route("student/profile/sex", true, this::sex);
        s.route("student/profile/school", true, this::school);
        s.route("student/profile/avatar", true, this::avatar);
        s.route("resource/province", true, c -> ok(provinces, "成功"));
        s.route("resource/city", true, c -> ok(filter(cities, "provId", c.p("provId")), "成功"));
        s.route("resource/district", true, c -> ok(filter(districts, "cityId", c.p("cityId")), "成功"));
        s.route("resource/school", true, this::schools);
        s.route("resource/school/search", true, this::schools);
        s.route("resource/area/id", true, this::areaId);
        s.route("data/relation/class-student/join", true, this::joinClass);
    }

    private JSONObject blank(String uid, String mobile) throws Exception {
        JSONObject a = new JSONObject();
        a.put("uid", uid);
        a.put("mobile", mobile);
        a.put("password", "");
        a.put("nickname", "");
        a.put("sex", "0");
        a.put("province", "");
        a.put("city", "");
        a.put("district", "");
        a.put("school", "");
        a.put("schoolName", "");
        a.put("avatar", "");
        a.put("integrity", "0");
        a.put("points", 0);
        a.put("vip", "0");
        a.put("vipEnd", 0L);
        a.put("wechat", "");
        a.put("qq", "");
        a.put("classes", new JSONArray());
        a.put("collects", new JSONObject());
        return a;
    }

    JSONObject byMobile(String mobile) {
        for (JSONObject a : all) {
            if (a.optString("mobile").equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject create(String mobile, String password) throws Exception {
        JSONObject a = blank(String.valueOf(nextUid++), mobile);
        a.put("password", password);
        all.add(a);
        return a;
    }

    // ---------------------------------------------------------------- 短信

    String lastSmsCode(String mobile) {
        JSONObject m = sms.get(mobile);
        return m == null ? null : m.optString("code");
    }

    private JSONObject sendSms(Call c) throws Exception {
        String mobile = mobile(c.p("mobile"));
        String code = String.format("%06d", ReplacementServer.RANDOM.nextInt(1000000));
        JSONObject m = new JSONObject();
        m.put("code", code);
        m.put("time", System.currentTimeMillis());
        sms.put(mobile, m);
        // No text message is sent: the code is only printed on the console, and lastSmsCode hands
        // it to callers in the same process.
        System.out.println("[server] 短信 " + mobile + " 验证码 " + code);
        return ok(null, "验证码已发送");
    }

    /** 验证码对且未过期、未用过；consume 时作废 */
    private void checkSms(String mobile, String code, boolean consume) throws Fail {
        JSONObject m = sms.get(mobile);
        if (m == null || m.optBoolean("used") || !m.optString("code").equals(code)
                || System.currentTimeMillis() - m.optLong("time") > SMS_LIFE) {
            throw new Fail(107, "验证码错误或已失效");
        }
        if (consume) {
            try {
                m.put("used", true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String mobile(String mobile) throws Fail {
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw new Fail(101, "请输入正确的手机号");
        }
        return mobile;
    }

    private static String password(String password) throws Fail {
        if (password.length() < 6 || password.length() > 16) {
            throw new Fail(108, "密码长度为6-16位");
        }
        return password;
    }

    // ---------------------------------------------------------------- 登录与注册

    private JSONObject passwordLogin(Call c) throws Exception {
        JSONObject a = byMobile(c.p("username"));
        if (a == null) {
            throw new Fail(104, "该手机号尚未注册");
        }
        if (a.getString("password").isEmpty()) {
            throw new Fail(102, "该账号没有设置密码");
        }
        if (!a.getString("password").equals(c.p("password"))) {
            throw new Fail(105, "密码错误");
        }
        return ok(s.login(c, a), "登录成功");
    }

    private JSONObject codeLogin(Call c) throws Exception {
        String mobile = mobile(c.p("username"));
        JSONObject a = byMobile(mobile);
        if (a == null) {
            throw new Fail(104, "该手机号尚未注册");
        }
        checkSms(mobile, c.p("captcha"), true);
        return ok(s.login(c, a), "登录成功");
    }

    private JSONObject register(Call c) throws Exception {
        String mobile = mobile(c.p("username"));
        if (byMobile(mobile) != null) {
            throw new Fail(106, "该手机号已注册");
        }
        String pwd = password(c.p("password"));
        checkSms(mobile, c.p("captcha"), true);
        JSONObject a = create(mobile, pwd);
        a.put("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
        return ok(s.login(c, a), "注册成功");
    }

    private JSONObject isRegistered(Call c) throws Exception {
        return ok(byMobile(mobile(c.p("mobile"))) == null ? 0 : 1, "成功");
    }

    private JSONObject findPassword(Call c) throws Exception {
        String mobile = mobile(c.p("mobile"));
        JSONObject a = byMobile(mobile);
        if (a == null) {
            throw new Fail(104, "该手机号尚未注册");
        }
        String pwd = password(c.p("password"));
        checkSms(mobile, c.p("code"), true);
        a.put("password", pwd);
        return ok(null, "密码重置成功");
    }

    private JSONObject logout(Call c) throws Exception {
        s.logout(c.session);
        c.encrypt = false;
        return ok(null, "退出成功");
    }

    // ---------------------------------------------------------------- 第三方登录与绑定

    String issueWechatCode(String unionid) {
        // WeChat is never contacted: a code is accepted only if this method made it, and
        // wechatLogin removes it on use, so each code works once.
        String code = ReplacementServer.hex(8);
        wechatCodes.put(code, unionid);
        return code;
    }

    private JSONObject wechatLogin(Call c) throws Exception {
        String unionid = wechatCodes.remove(c.p("code"));
        if (unionid == null) {
            throw new Fail(110, "微信授权失败，请重试");
        }
        return third(c, "wechat", "3", unionid);
    }

    private JSONObject qqLogin(Call c) throws Exception {
        // QQ is never asked to check the openid or openKey; any non-empty pair is accepted and the
        // openid is taken as the identity.
        if (c.p("openid").isEmpty() || c.p("openKey").isEmpty()) {
            throw new Fail(111, "QQ授权失败，请重试");
        }
        return third(c, "qq", "4", c.p("openid"));
    }

    /** 已绑定账号：登录，内层 code 0 带密钥；未绑定：内层 code 1 带 unionid，待绑定手机 */
    private JSONObject third(Call c, String field, String loginType, String unionid) throws Exception {
        JSONObject inner = new JSONObject();
        for (JSONObject a : all) {
            if (a.getString(field).equals(unionid)) {
                inner.put("code", 0);
                inner.put("msg", s.login(c, a));
                return ok(inner, "登录成功");
            }
        }
        pending.put(unionid, loginType);
        inner.put("code", 1);
        inner.put("msg", unionid);
        return ok(inner, "请绑定手机号");
    }

    /**
     * 第三方身份绑定手机号并登录（与第三方登录同形的回复：result 为 {code 0, msg 密钥}）。该手机号的账号已绑定另一个同类身份时，
     * bindIgnore "0" 回 103（result 带回验证码供改绑再用），"1" 改绑到这个身份。
     */
    private JSONObject bindSns(Call c) throws Exception {
        String mobile = mobile(c.p("username"));
        String unionid = c.p("unionid");
        String loginType = c.p("loginType");
        if (!loginType.equals(pending.get(unionid))) {
            throw new Fail(109, "授权已失效，请重新登录");
        }
        String field = loginType.equals("3") ? "wechat" : "qq";
        checkSms(mobile, c.p("captcha"), false);
        JSONObject a = byMobile(mobile);
        if (a != null && !a.getString(field).isEmpty() && !a.getString(field).equals(unionid)
                && !c.p("bindIgnore").equals("1")) {
            throw new Fail(103, "该手机号已绑定其他" + (field.equals("wechat") ? "微信" : "QQ")
                    + "账号，是否更换绑定？", c.p("captcha"));
        }
        checkSms(mobile, c.p("captcha"), true);
        if (a == null) {
            a = create(mobile, "");
            a.put("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
        }
        a.put(field, unionid);
        pending.remove(unionid);
        JSONObject inner = new JSONObject();
        inner.put("code", 0);
        inner.put("msg", s.login(c, a));
        return ok(inner, "绑定成功");
    }

    // ---------------------------------------------------------------- 资料

    private JSONObject extend(Call c) throws Exception {
        JSONObject a = c.account();
        JSONObject r = new JSONObject();
        r.put("province", name(provinces, "code", a.getString("province"), "name"));
        r.put("city", name(cities, "cityId", a.getString("city"), "cityName"));
        r.put("district", name(districts, "id", a.getString("district"), "districtName"));
        r.put("password", !a.getString("password").isEmpty());
        r.put("active", new JSONArray());
        JSONArray list = new JSONArray();
        JSONArray joined = a.getJSONArray("classes");
        for (int i = 0; i < joined.length(); i++) {
            JSONObject k = find(classes, "id", joined.getString(i));
            JSONObject o = new JSONObject();
            o.put("textVolume", k.getString("textVolume"));
            o.put("gradeCode", k.getString("gradeCode"));
            o.put("classCode", k.getString("classCode"));
            o.put("classId", k.getString("id"));
            o.put("className", hans(k.getString("gradeCode")) + "年级" + hans(k.getString("classCode")) + "班");
            o.put("teacherSchoolName", k.getString("teacherSchoolName"));
            list.put(o);
        }
        r.put("classInfoList", list);
        JSONObject ext = new JSONObject();
        ext.put("points", a.getInt("points"));
        ext.put("integrity", a.getString("integrity"));
        ext.put("nickname", a.getString("nickname"));
        ext.put("sex", a.getString("sex"));
        ext.put("mobile", a.getString("mobile"));
        ext.put("uid", a.getString("uid"));
        ext.put("avatar", a.getString("avatar"));
        ext.put("schoolName", a.getString("schoolName"));
        r.put("userStudentExt", ext);
        return ok(r, "成功");
    }

    private JSONObject changePassword(Call c) throws Exception {
        JSONObject a = c.account();
        String pwd = password(c.p("password"));
        checkSms(a.getString("mobile"), c.p("code"), true);
        a.put("password", pwd);
        return ok(null, "密码修改成功");
    }

    private JSONObject changeMobile(Call c) throws Exception {
        String mobile = mobile(c.p("newMobile"));
        if (byMobile(mobile) != null) {
            throw new Fail(106, "该手机号已注册");
        }
        checkSms(mobile, c.p("code"), true);
        c.account().put("mobile", mobile);
        return ok(null, "手机号修改成功");
    }

    /** 完善资料：性别、地区、昵称、学校 */
    private JSONObject perfect(Call c) throws Exception {
        JSONObject a = c.account();
        String nick = nick(c.p("nickname"));
        String sex = sex(c.p("sex"));
        setSchool(c, a);
        a.put("nickname", nick);
        a.put("sex", sex);
        a.put("integrity", "1");
        return ok(null, "资料已保存");
    }

    private JSONObject nickname(Call c) throws Exception {
        c.account().put("nickname", nick(c.p("nickname")));
        return ok(null, "昵称修改成功");
    }

    private JSONObject sex(Call c) throws Exception {
        c.account().put("sex", sex(c.p("sex")));
        return ok(null, "性别修改成功");
    }

    private JSONObject school(Call c) throws Exception {
        setSchool(c, c.account());
        c.account().put("integrity", "1");
        return ok(null, "学校修改成功");
    }

    private static String hans(String n) {
        return n.length() == 1 && Character.isDigit(n.charAt(0)) ? String.valueOf("〇一二三四五六七八九".charAt(n.charAt(0) - '0')) : n;
    }

    private static String nick(String nick) throws Fail {
        if (nick.isEmpty() || nick.length() > 20) {
            throw new Fail(112, "请输入正确用户名");
        }
        return nick;
    }

    private static String sex(String sex) throws Fail {
        if (!sex.equals("1") && !sex.equals("2")) {
            throw new Fail(113, "请选择性别");
        }
        return sex;
    }

    /** 地区三级编号须相符；学校编号未知而给了名称时，在该区新增这所学校 */
    private void setSchool(Call c, JSONObject a) throws Exception {
        JSONObject d = find(districts, "id", c.p("district"));
        JSONObject city = find(cities, "cityId", c.p("city"));
        if (d == null || city == null || !d.getString("cityId").equals(c.p("city"))
                || !city.getString("provId").equals(c.p("province"))) {
            throw new Fail(114, "请选择所在地区");
        }
        JSONObject school = find(schools, "id", c.p("school"));
        if (school == null || !school.getString("district").equals(c.p("district"))) {
            if (c.p("schoolName").isEmpty()) {
                throw new Fail(115, "请选择学校");
            }
            school = new JSONObject();
            school.put("id", String.valueOf(schools.length() + 1));
            school.put("name", c.p("schoolName"));
            school.put("level", "1");
            school.put("province", c.p("province"));
            school.put("city", c.p("city"));
            school.put("district", c.p("district"));
            schools.put(school);
        }
        a.put("province", c.p("province"));
        a.put("city", c.p("city"));
        a.put("district", c.p("district"));
        a.put("school", school.getString("id"));
        a.put("schoolName", school.getString("name"));
    }

    /** 头像上传（multipart 字段 photo），回复走信封，result 为文件名 */
    private JSONObject avatar(Call c) throws Exception {
        c.encrypt = true;
        byte[] photo = c.parts.get("photo");
        if (photo == null || photo.length == 0) {
            throw new Fail(116, "请选择图片");
        }
        String name = c.account().getString("uid") + "_" + ReplacementServer.hex(4) + ".jpg";
        s.files.put(name, photo);
        c.account().put("avatar", name);
        return ok(name, "上传成功");
    }

    private JSONObject download(Call c) throws Exception {
        String path = c.ex.getRequestURI().getPath();
        byte[] data = s.files.get(path.substring(path.lastIndexOf('/') + 1));
        if (data == null) {
            c.send(404, "text/plain", ReplacementServer.bytes("not found"));
        } else {
            c.send(200, "image/jpeg", data);
        }
        return null;
    }

    private JSONObject joinClass(Call c) throws Exception {
        JSONObject k = find(classes, "id", c.p("classId"));
        if (k == null) {
            throw new Fail(117, "班级不存在");
        }
        JSONArray joined = c.account().getJSONArray("classes");
        for (int i = 0; i < joined.length(); i++) {
            if (joined.getString(i).equals(k.getString("id"))) {
                throw new Fail(118, "你已在该班级中");
            }
        }
        if (joined.length() >= 2) {
            throw new Fail(119, "最多加入两个班级");
        }
        joined.put(k.getString("id"));
        return ok(null, "加入班级成功");
    }

    // ---------------------------------------------------------------- 地区与学校

    private JSONObject schools(Call c) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = 0; i < schools.length(); i++) {
            JSONObject o = schools.getJSONObject(i);
            if (o.getString("province").equals(c.p("province")) && o.getString("city").equals(c.p("city"))
                    && o.getString("district").equals(c.p("district")) && o.getString("name").contains(c.p("name"))) {
                r.put(o);
            }
        }
        return ok(r, "成功");
    }

    /** 由定位得到的省、市、区名称查编号 */
    private JSONObject areaId(Call c) throws Exception {
        JSONObject p = find(provinces, "name", c.p("province"));
        JSONObject city = find(cities, "cityName", c.p("city"));
        JSONObject d = null;
        for (int i = 0; city != null && i < districts.length(); i++) {
            JSONObject o = districts.getJSONObject(i);
            if (o.getString("districtName").equals(c.p("district")) && o.getString("cityId").equals(city.getString("cityId"))) {
                d = o;
            }
        }
        if (p == null || d == null || !city.getString("provId").equals(p.getString("code"))) {
            throw new Fail(114, "暂不支持该地区");
        }
        JSONObject r = new JSONObject();
        r.put("province", p.getString("code"));
        r.put("city", city.getString("cityId"));
        r.put("district", d.getString("id"));
        return ok(r, "成功");
    }

    private static JSONArray filter(JSONArray list, String key, String value) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                r.put(list.getJSONObject(i));
            }
        }
        return r;
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static String name(JSONArray list, String key, String value, String field) throws Exception {
        JSONObject o = find(list, key, value);
        return o == null ? "" : o.getString(field);
    }

    // ---------------------------------------------------------------- 版本与安装包

    private JSONObject version(Call c) throws Exception {
        JSONObject r = new JSONObject();
        r.put("appUrl", s.base + "/apk/testbank.apk");
        r.put("upgrade", upgrade);
        r.put("updateContent", "1.新增题目收藏\n2.修复已知问题");
        r.put("version", "2.0.0");
        return ok(r, "成功");
    }

    /** 安装包：一个很小的 zip（不是可安装的 App，App 装前的包名与签名检查会拒绝它） */
    private JSONObject apk(Call c) throws Exception {
        c.send(200, "application/vnd.android.package-archive",
                Bank.zip(new String[]{"README.txt"}, new byte[][]{ReplacementServer.bytes("testbank 2.0.0 placeholder package\n")}));
        return null;
    }
}
