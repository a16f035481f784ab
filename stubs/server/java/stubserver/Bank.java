/*
 * Loads questions.json once into a map keyed by id (a parse failure throws IllegalStateException)
 * and registers its handlers on the ReplacementServer in the constructor. Listing handlers pick
 * questions by lib entry or by comma-separated ids; page() then cuts 20 per page, and out() drops
 * "lib" and sets collect from the account's collects object, which the collect handlers also read
 * and edit. commit counts the answers, appends a record to submissions and recommends at most 10
 * questions not in the submitted status. Media and resource replies are built per request: a
 * coloured PNG, MP3 frames with only headers set, and a zip with a fixed timestamp.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ReplacementServer.Call;
import stubserver.ReplacementServer.Fail;

import static stubserver.ReplacementServer.ok;

/**
 * 题库：按 libType 出题、收藏、交卷后的推荐与报告、题目图片与音频、单元资源包。
 * 题目在 questions.json 里，字段就是 App 读的样子；"lib" 是服务器自己用的分类（libType 列表）。
 */
class Bank {
    static final int PAGE = 20;
    static final String[] BOOKS = {"31", "32", "41", "42", "51", "52", "61", "62"};

    private final ReplacementServer s;
    private final Map<Integer, JSONObject> questions = new LinkedHashMap<>();
    private final String bankText;
    /** 交卷记录，报告页按编号显示 */
    final JSONArray submissions = new JSONArray();

    Bank(ReplacementServer s) {
        this.s = s;
        bankText = ReplacementServer.data("questions.json");
        try {
            JSONArray list = new JSONArray(bankText);
            for (int i = 0; i < list.length(); i++) {
                questions.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("resource/textbook/test-bank/junior", true, this::byLib);
        s.route("resource/textbook/test-bank", true, this::byLib);
        s.route("resource/textbook/test-bank/test/ids", true, this::test);
        s.route("data/test-bank/collect", true, this::collected);
        s.route("data/test-bank/collect/addordelete", true, this::collect);
        s.route("data/raise-mark/commit", true, this::commit);
        s.route("resource/test-bank/file/", false, this::media);
        s.route("/resource/", true, this::resource);
    }

    // ---------------------------------------------------------------- 出题

    /** 题目的回复形式：去掉服务器自用的 lib，带上本人的收藏状态 */
    private JSONObject out(JSONObject q, JSONObject account) throws Exception {
        JSONObject o = ReplacementServer.copy(q);
        o.remove("lib");
        o.put("collect", account.getJSONObject("collects").has(q.getString("id")) ? 1 : 0);
        return o;
    }

    private JSONObject page(List<JSONObject> list, Call c) throws Exception {
        int page = c.p("pageNumber").matches("\\d+") ? Math.max(1, Integer.parseInt(c.p("pageNumber"))) : 1;
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
            data.put(out(list.get(i), c.account()));
        }
        JSONObject r = new JSONObject();
        r.put("pageNumber", String.valueOf(page));
        r.put("pageCount", String.valueOf(data.length()));
        r.put("totalPage", String.valueOf(Math.max(1, (list.size() + PAGE - 1) / PAGE)));
        r.put("totalCount", String.valueOf(list.size()));
        r.put("data", data);
        return r;
    }

    private List<JSONObject> lib(String libType) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject q : questions.values()) {
            JSONArray lib = q.getJSONArray("lib");
            for (int i = 0; i < lib.length(); i++) {
                if (lib.getString(i).equals(libType)) {
                    r.add(q);
                }
            }
        }
        return r;
    }

    /** 同步练习（各语法格子的 libType）、提分（3）、听力增强（5） */
    private JSONObject byLib(Call c) throws Exception {
        return ok(page(lib(c.p("libType")), c), "成功");
    }

    /** 课后测试：按 ids（逗号分隔）出题，没给 ids 时出 libType 2 的题 */
    private JSONObject test(Call c) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String id : c.p("ids").split(",")) {
            JSONObject q = id.trim().matches("\\d+") ? questions.get(Integer.parseInt(id.trim())) : null;
            if (q != null) {
                list.add(q);
            }
        }
        return ok(page(list.isEmpty() ? lib("2") : list, c), "成功");
    }

    // ---------------------------------------------------------------- 收藏

    /** 收藏的题，type "1" 为同步练习里收藏的，"0" 为其他 */
    private JSONObject collected(Call c) throws Exception {
        JSONObject mine = c.account().getJSONObject("collects");
        String type = c.p("type").isEmpty() ? "1" : c.p("type");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : questions.values()) {
            if (type.equals(mine.optString(q.getString("id"), null))) {
                list.add(q);
            }
        }
        return ok(page(list, c), "成功");
    }

    /** collect 是 App 显示的当前状态：1 则取消收藏，否则收藏；result 为新状态 */
    private JSONObject collect(Call c) throws Exception {
        if (!c.p("id").matches("\\d+") || !questions.containsKey(Integer.parseInt(c.p("id")))) {
            throw new Fail(401, "题目不存在");
        }
        JSONObject mine = c.account().getJSONObject("collects");
        if (c.p("collect").equals("1")) {
            mine.remove(c.p("id"));
            return ok(0, "已取消收藏");
        }
        mine.put(c.p("id"), c.p("type").isEmpty() ? "1" : c.p("type"));
        return ok(1, "已收藏");
    }

    // ---------------------------------------------------------------- 交卷与推荐

    /**
     * 交卷：status 为 [{id, num, res}]，res 0 对、1 错、2 未答。记下成绩，推荐与做错（或未答）的题
     * 同题型、其次同一分类的其他题，并给出报告页地址。
     */
    private JSONObject commit(Call c) throws Exception {
        JSONArray status = new JSONArray(c.p("status").isEmpty() ? "[]" : c.p("status"));
        List<String> done = new ArrayList<>();
        List<JSONObject> missed = new ArrayList<>();
        int right = 0;
        int wrong = 0;
        for (int i = 0; i < status.length(); i++) {
            JSONObject e = status.getJSONObject(i);
            done.add(e.optString("id"));
            if (e.optInt("res") == 0) {
                right++;
            } else {
                wrong++;
                JSONObject q = e.optString("id").matches("\\d+") ? questions.get(Integer.parseInt(e.optString("id"))) : null;
                if (q != null && !missed.contains(q)) {
                    missed.add(q);
                }
            }
        }
        List<JSONObject> recom = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (JSONObject m : missed) {
                for (JSONObject q : questions.values()) {
                    boolean similar = pass == 0
                            ? q.getInt("subType") == m.getInt("subType") && q.optInt("thirdType") == m.optInt("thirdType")
                            : shareLib(q, m);
                    if (similar && !done.contains(q.getString("id")) && !recom.contains(q) && recom.size() < 10) {
                        recom.add(q);
                    }
                }
            }
        }
        JSONObject sub = new JSONObject();
        sub.put("id", submissions.length() + 1);
        sub.put("uid", c.account().getString("uid"));
        sub.put("dataId", c.p("dataId"));
        sub.put("total", status.length());
        sub.put("right", right);
        sub.put("wrong", wrong);
        sub.put("times", c.p("times"));
        sub.put("status", status);
        sub.put("time", System.currentTimeMillis());
        submissions.put(sub);
        JSONObject r = new JSONObject();
        r.put("url", s.base + "/api/page/report?id=" + sub.getInt("id"));
        r.put("title", "练习分析报告");
        r.put("description", "共" + status.length() + "题，答对" + right + "题，用时" + c.p("times") + "秒");
        r.put("data", page(recom, c));
        return ok(r, "成功");
    }

    /** 同属一个语法格子（2 测试、3 提分、5 听力是混合的分类，不算） */
    private static boolean shareLib(JSONObject a, JSONObject b) throws Exception {
        JSONArray x = a.getJSONArray("lib");
        String y = b.getJSONArray("lib").toString();
        for (int i = 0; i < x.length(); i++) {
            if (!x.getString(i).matches("[235]") && y.contains("\"" + x.getString(i) + "\"")) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- 图片、音频与资源包

    /** 题目里写到的图片（PNG）与音频（MP3）文件，按名字当场生成 */
    private JSONObject media(Call c) throws Exception {
        String path = c.ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || !bankText.contains(name)) {
            c.send(404, "text/plain", ReplacementServer.bytes("not found"));
        } else if (name.endsWith(".mp3")) {
            c.send(200, "audio/mpeg", mp3());
        } else {
            c.send(200, "image/png", png(name.hashCode()));
        }
        return null;
    }

    /** 资源包：/resource/{down|words|vclass}/<年级><册>/<名称>.zip 与 .txt（zip 的 SHA-256） */
    private JSONObject resource(Call c) throws Exception {
        String[] p = c.ex.getRequestURI().getPath().split("/");
        boolean ok = p.length == 5 && java.util.Arrays.asList(BOOKS).contains(p[3]) && p[4].matches("(words_)?unit([1-9]|1[0-2])\\.(zip|txt)");
        boolean words = ok && p[4].startsWith("words_");
        if (!ok || !(p[2].equals("vclass") || p[2].equals("words") && words || p[2].equals("down") && !words)) {
            c.send(404, "text/plain", ReplacementServer.bytes("not found"));
            return null;
        }
        String unit = p[4].substring(0, p[4].length() - 4);
        byte[] zip = zip(new String[]{unit + "/info.txt", unit + "/picture.png", unit + "/audio.mp3"},
                new byte[][]{ReplacementServer.bytes("英语题库 " + p[2] + " " + p[3] + " " + unit + "\n"), png(unit.hashCode()), mp3()});
        if (p[4].endsWith(".zip")) {
            c.send(200, "application/zip", zip);
        } else {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(zip)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            c.send(200, "text/plain", ReplacementServer.bytes(hex.toString()));
        }
        return null;
    }

    /** 内容固定（时间戳固定）的 zip，同一名称每次生成的字节相同 */
    static byte[] zip(String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        String dir = names[0].contains("/") ? names[0].substring(0, names[0].indexOf('/') + 1) : null;
        if (dir != null) {
            ZipEntry e = new ZipEntry(dir);
            e.setTime(946684800000L);
            z.putNextEntry(e);
            z.closeEntry();
        }
        for (int i = 0; i < names.length; i++) {
            ZipEntry e = new ZipEntry(names[i]);
            e.setTime(946684800000L);
            z.putNextEntry(e);
            z.write(contents[i]);
            z.closeEntry();
        }
        z.close();
        return out.toByteArray();
    }

    /** 120x90 的纯色 PNG 占位图（带深色边框），颜色由 seed 决定 */
    static byte[] png(int seed) throws Exception {
        int w = 120;
        int h = 90;
        int r = 90 + (seed & 0x7f);
        int g = 90 + ((seed >> 8) & 0x7f);
        int b = 90 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean edge = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                raw.write(edge ? r / 3 : r);
                raw.write(edge ? g / 3 : g);
                raw.write(edge ? b / 3 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[65536];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = ReplacementServer.bytes(type);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** 约半秒的静音 MP3：MPEG-1 Layer III、128 kbps、44.1 kHz、单声道，每帧 417 字节，主数据为空 */
    static byte[] mp3() {
        byte[] out = new byte[417 * 20];
        for (int f = 0; f < 20; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }
}
