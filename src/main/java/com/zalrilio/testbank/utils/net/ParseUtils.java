/*
 * Static parsers that turn server JSON responses (org.json objects) into hash maps, entity lists
 * or entity objects for the login, personal, question and payment screens. Most of them first read
 * the "result" member and copy named fields out of it. A JSONException is caught and printed, and
 * the method then returns whatever it had built, so callers get an empty or partly filled
 * container rather than an exception. Many return Object, so each caller must cast to the concrete
 * type that method builds. The parsers are independent, and none reads or writes the instance
 * field.
 */
package com.zalrilio.testbank.utils.net;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.entity.CityEntity;
import com.zalrilio.testbank.login.entity.DataEntity;
import com.zalrilio.testbank.login.entity.DistrictEntity;
import com.zalrilio.testbank.login.entity.SchoolEntity;
import com.zalrilio.testbank.personal.entity.AreaIdEntity;
import com.zalrilio.testbank.personal.entity.ClassEntity;
import com.zalrilio.testbank.personal.entity.GoodsEntity;
import com.zalrilio.testbank.personal.entity.PaymentEntity;
import com.zalrilio.testbank.personal.entity.PaymentEnum;
import com.zalrilio.testbank.personal.entity.PointsEntity;
import com.zalrilio.testbank.personal.entity.RecordEntity;
import com.zalrilio.testbank.personal.entity.VipEntity;
import com.zalrilio.testbank.personal.entity.VipStatusEntity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.RecomQuestionModel;
import com.zalrilio.testbank.utils.JacksonUtil;
import com.zalrilio.testbank.utils.data.GradeClassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {

    private SharedPreferences sp;

    /**
     * 解析版本更新的信息
     */
    public static HashMap<String, String> parseVersion(JSONObject jsonObject) {
        // A failure at any key keeps the keys put before it: a missing updateContent yields a map
        // with only app_url and upgrade, and a missing result yields an empty map.
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jo = jsonObject.getJSONObject("result");
            map.put("app_url", jo.getString("appUrl"));
            map.put("upgrade", jo.getString("upgrade"));
            map.put("updateContent", jo.getString("updateContent"));
            map.put("version", jo.getString("version"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 解析个人用户信息,用户登录成功后(包含班级信息)
     */
    public static HashMap<String, String> parseExtend(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jo = jsonObject.getJSONObject("result");
            map.put("city", jo.getString("city"));
            map.put("district", jo.getString("district"));
            map.put("province", jo.getString("province"));
            // optBoolean gives false when the key is absent or not a boolean, so "password" always
            // holds the text "true" or "false".
            map.put("password", String.valueOf(jo.optBoolean("password")));
            //标签
            JSONArray active = jo.optJSONArray("active");
            // The tags are stored as the array's JSON text, or as "0" when active is missing or
            // not an array, so readers must tell the two forms apart.
            if (active != null) {
                map.put("active", active.toString());
            } else {
                map.put("active", "0");
            }
            // getString throws when classInfoList is absent, which skips the student fields below
            // as well; an array value comes back as its JSON text (an empty array gives "[]",
            // which is not empty), so only an empty string value skips this block.
            if (!jo.getString("classInfoList").isEmpty()) {
                JSONArray classInfoList = jo.getJSONArray("classInfoList");
                // Only the first two classes are mapped, with the suffixes One and Two; a single
                // class fills only the One keys, and a third entry is ignored.
                if (classInfoList.length() >= 1) {
                    JSONObject classInfoOne = (JSONObject) classInfoList.get(0);
                    map.put("textVolumeOne", classInfoOne.getString("textVolume"));
                    map.put("gradeCodeOne", classInfoOne.getString("gradeCode"));
                    map.put("classCodeOne", classInfoOne.getString("classCode"));
                    map.put("classIdOne", classInfoOne.getString("classId"));
                    map.put("classNameOne", classInfoOne.getString("className"));
                    map.put("teacherSchoolNameOne", classInfoOne.getString("teacherSchoolName"));
                }
                if (classInfoList.length() >= 2) {
                    JSONObject classInfoTwo = (JSONObject) classInfoList.get(1);
                    map.put("textVolumeTwo", classInfoTwo.getString("textVolume"));
                    map.put("gradeCodeTwo", classInfoTwo.getString("gradeCode"));
                    map.put("classCodeTwo", classInfoTwo.getString("classCode"));
                    map.put("classIdTwo", classInfoTwo.getString("classId"));
                    map.put("classNameTwo", classInfoTwo.getString("className"));
                    map.put("teacherSchoolNameTwo", classInfoTwo.getString("teacherSchoolName"));
                }
            }
            // The student fields are read only after the class block succeeds, so an earlier
            // failure leaves all of them out of the map.
            JSONObject student = jo.getJSONObject("userStudentExt");
            // optString gives "" for missing points and integrity falls back to "0"; the getString
            // calls that follow throw at the first missing key, and the keys after it stay absent.
            map.put("points", student.optString("points"));
            map.put("integrity", student.optString("integrity", "0"));
            map.put("nickname", student.getString("nickname"));
            map.put("sex", student.getString("sex"));
            map.put("mobile", student.getString("mobile"));
            map.put("uid", student.getString("uid"));
            map.put("avatar", student.getString("avatar"));
            map.put("school", student.getString("schoolName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 注册城市数据解析(省)
     */
    public static List<DataEntity> parseProvinceData(JSONObject loginResponse) {
        List<DataEntity> data = new ArrayList<>();
        try {
            // The check searches the serialized text, so any key or value containing "result"
            // passes; if result is then missing or not an array, getJSONArray throws and the list
            // stays empty.
            if (loginResponse.toString().contains("result")) {
                JSONArray dataArr = loginResponse.getJSONArray("result");
                for (int i = 0; i < dataArr.length(); i++) {
                    // A bad element ends the loop, but the entities added for earlier indexes are
                    // kept.
                    JSONObject obj = (JSONObject) dataArr.get(i);
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.setId(obj.getString("id"));
                    dataEntity.setAbbr(obj.getString("abbr"));
                    dataEntity.setCode(obj.getString("code"));
                    dataEntity.setName(obj.getString("name"));
                    data.add(dataEntity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 注册城市数据解析(市)
     */
    public static List<CityEntity> parseCityData(JSONObject cityResponse) {
        List<CityEntity> cityList = new ArrayList<>();
        try {
            if (cityResponse.toString().contains("result")) {
                JSONArray cityArr = cityResponse.getJSONArray("result");
                // As with provinces, a failing element stops the loop and the cities parsed before
                // it are returned.
                for (int i = 0; i < cityArr.length(); i++) {
                    CityEntity city = new CityEntity();
                    JSONObject object = cityArr.getJSONObject(i);
                    city.setId(object.getString("id"));
                    city.setCityAbbr(object.getString("cityAbbr"));
                    city.setCityId(object.getString("cityId"));
                    city.setCityIdDistrict(object.getString("cityIdDistrict"));
                    city.setCityName(object.getString("cityName"));
                    city.setProvId(object.getString("provId"));
                    cityList.add(city);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityList;
    }


    /**
     * 注册城市数据解析(地区)
     */
    public static List<DistrictEntity> parseDistrictData(JSONObject districtResponse) {
        List<DistrictEntity> districList = new ArrayList<>();
        //  地区数据
        try {
            if (districtResponse.toString().contains("result")) {
                JSONArray districtArr = districtResponse.getJSONArray("result");
                // Each district keeps its cityId, copied as text just like the other fields.
                for (int i = 0; i < districtArr.length(); i++) {
                    JSONObject object = districtArr.getJSONObject(i);
                    DistrictEntity district = new DistrictEntity();
                    district.setCityId(object.getString("cityId"));
                    district.setId(object.getString("id"));
                    district.setDistrictAbbr(object.getString("districtAbbr"));
                    district.setDistrictId(object.getString("districtId"));
                    district.setDistrictIdDistrict(object.getString("districtIdDistrict"));
                    district.setDistrictName(object.getString("districtName"));
                    districList.add(district);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return districList;
    }

    /**
     * 注册城市数据解析(学校)
     */
    public static List<SchoolEntity> parseSchool(JSONObject cityResponse) {
        List<SchoolEntity> schoolList = new ArrayList<>();
        try {
            // getString throws when result is missing, so the list comes back empty; otherwise the
            // response text is searched for the text of its own result value.
            if (cityResponse.toString().contains(cityResponse.getString("result"))) {
                JSONArray schoolArr = cityResponse.getJSONArray("result");
                for (int i = 0; i < schoolArr.length(); i++) {
                    JSONObject object = schoolArr.getJSONObject(i);
                    SchoolEntity school = new SchoolEntity();
                    school.setId(object.getString("id"));
                    school.setCity(object.getString("city"));
                    school.setDistrict(object.getString("district"));
                    school.setLevel(object.getString("level"));
                    school.setName(object.getString("name"));
                    school.setProvince(object.getString("province"));
                    schoolList.add(school);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schoolList;
    }

    /**
     * 解析班级
     */
    public static ArrayList<ClassEntity> parseMobile(JSONObject mobileResponse) {
        ArrayList<ClassEntity> items = new ArrayList<>();
        try {
            // There is no text check here, so a missing or non-array result throws at once and the
            // returned list is empty.
            JSONArray classIfar = mobileResponse.getJSONArray("result");
            for (int i = 0; i < classIfar.length(); i++) {
                JSONObject classInfo = classIfar.getJSONObject(i);
                ClassEntity entity = new ClassEntity();
                entity.setId(classInfo.getString("id"));
                entity.setGradeCode(classInfo.getString("gradeCode"));
                entity.setClassCode(classInfo.getString("classCode"));
                entity.setTextVolume(classInfo.getString("textVolume"));
                entity.setSchoolName(classInfo.getString("teacherSchoolName"));
                // The class name is built rather than read: the gradeCode and classCode are each
                // converted by GradeClassUtils, and 年级 and 班 are appended to them.
                entity.setClassName(GradeClassUtils.gradeNum2Hans(entity.getGradeCode()) + "年级"
                        + GradeClassUtils.classNum2Hans(entity.getClassCode()) + "班");
                items.add(entity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 请求班级状态
     */
    public static Object parseClassStatus(JSONObject mobileResponse) {
        HashMap<String, Object> map = new HashMap<>();
        JSONArray classIfar;
        try {
            classIfar = mobileResponse.getJSONArray("result");
            // Exactly two entries fill both the One and Two keys. Any other count reads only index
            // 0, so three entries keep just the first, and an empty array throws at get(0) and
            // leaves the map empty.
            if (classIfar.length() == 2) {
                JSONObject classInfo = (JSONObject) classIfar.get(0);
                // get keeps the JSON value's own type (a number stays a number), which is why the
                // map holds Object values.
                map.put("classIdOne", classInfo.get("classId"));
                map.put("statusOne", classInfo.get("status"));
                JSONObject classInfo2 = (JSONObject) classIfar.get(1);
                map.put("classIdTwo", classInfo2.get("classId"));
                map.put("statusTwo", classInfo2.get("status"));
            } else {
                JSONObject classInfo = (JSONObject) classIfar.get(0);
                map.put("classIdOne", classInfo.get("classId"));
                map.put("statusOne", classInfo.get("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }



    /**
     * 解析任务详情题库数据
     */
    public static Object taskParseDetail(JSONObject response) {
        List<QuestionBankModel> data = new ArrayList<>();// 根据类型获取实体
        try {
            if (response.toString().contains("result")) {
                JSONArray arry = response.getJSONArray("result");
                if (null != arry && 0 != arry.length()) {
                    for (int i = 0; i < arry.length(); i++) {
                        // Each element becomes one model: its subType gives the type, and its
                        // whole JSON text is handed to JacksonUtil to build the QuestionsObject.
                        JSONObject obj = (JSONObject) arry.get(i);
                        QuestionBankModel question = new QuestionBankModel();
                        // getInt also accepts a numeric string such as "3"; a missing or
                        // non-numeric subType throws and ends the loop with the earlier items
                        // kept.
                        question.type = obj.getInt("subType");
                        question.object = JacksonUtil.readValue(obj.toString(), QuestionsObject.class);
                        data.add(question);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * 解析老师评语
     */
    public static Object parseTaskComment(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        String msg;
        try {
            // A missing msg leaves the map empty instead of putting a null value.
            msg = jsonObject.getString("msg");
            map.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 解析预习数据
     */
    public static Object parseLesson(JSONObject response) {
        JSONObject jsonObject = null;
        try {
            // The returned object is a separate instance parsed from the response's text; if
            // parsing fails, null is returned instead of an empty container.
            jsonObject = new JSONObject(response.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 解析分配chivox引擎
     */
    public static HashMap<String, String> parseChivox(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Each value is read from result again; the first missing key stops the copying, and
            // the keys before it stay in the map.
            map.put("serialNumber", object.getJSONObject("result").getString("serialNumber"));
            map.put("secretKey", object.getJSONObject("result").getString("secretKey"));
            map.put("appKey", object.getJSONObject("result").getString("appKey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 解析请求的支付密钥
     */
    public static HashMap<String, String> parsePayInfo(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // The whole result value is read as text, so an object or array comes back as its JSON
            // text; the handler catches any Exception, not just JSONException.
            map.put("nowPayKey", object.getString("result"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }



    /**
     * 解析网路数据
     */
    public static Object parseQuestions(JSONObject jsonObject) {
        List<QuestionBankModel> data = new ArrayList<>();
        // 根据类型获取实体
        try {
            if (jsonObject.toString().contains("result")) {
                // In this paged response the items sit under result.data, while the paging
                // counters sit directly under result.
                JSONArray arry = jsonObject.getJSONObject("result").getJSONArray("data");
                if (null != arry && 0 != arry.length()) {
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject obj = (JSONObject) arry.get(i);
                        QuestionBankModel question = new QuestionBankModel();
                        question.type = obj.getInt("subType");
                        // The counters are copied onto every item, read as text and then parsed,
                        // so numbers and numeric strings both work; pageNumber 2 and totalPage 5
                        // end up on each model of that page. A non-numeric counter throws
                        // NumberFormatException, which the JSONException handler does not catch,
                        // so it reaches the caller.
                        question.pageNumber = Integer.parseInt(jsonObject.getJSONObject("result").getString("pageNumber"));
                        question.pageCount = Integer.parseInt(jsonObject.getJSONObject("result").getString("pageCount"));
                        question.totalPage = Integer.parseInt(jsonObject.getJSONObject("result").getString("totalPage"));
                        question.totalCount = Integer.parseInt(jsonObject.getJSONObject("result").getString("totalCount"));
                        question.object = JacksonUtil.readValue(obj.toString(), QuestionsObject.class);
                        data.add(question);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 解析网路数据
     */
    public static Object parseRecomdData(JSONObject jsonObject) {
        RecomQuestionModel recomQuestionModel = new RecomQuestionModel();
        List<QuestionBankModel> data = new ArrayList<>();
        try {
            if (jsonObject.toString().contains("result")) {
                // optString gives "" for a missing url, title or description, so the header fields
                // never stop the parse.
                recomQuestionModel.url = jsonObject.getJSONObject("result").optString("url");
                recomQuestionModel.title = jsonObject.getJSONObject("result").optString("title");
                recomQuestionModel.description = jsonObject.getJSONObject("result").optString("description");
                // Here the nesting is one level deeper: the items are at result.data.data and the
                // paging counters at result.data.
                JSONObject jsonObject2 = jsonObject.getJSONObject("result").getJSONObject("data");
                JSONArray arry = jsonObject2.getJSONArray("data");
                if (null != arry && 0 != arry.length()) {
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject obj = (JSONObject) arry.get(i);
                        QuestionBankModel question = new QuestionBankModel();
                        question.type = obj.getInt("subType");
                        question.pageNumber = Integer.parseInt(jsonObject2.getString("pageNumber"));
                        question.pageCount = Integer.parseInt(jsonObject2.getString("pageCount"));
                        question.totalPage = Integer.parseInt(jsonObject2.getString("totalPage"));
                        question.totalCount = Integer.parseInt(jsonObject2.getString("totalCount"));
                        question.object = JacksonUtil.readValue(obj.toString(), QuestionsObject.class);
                        data.add(question);
                    }
                }
                // The list is assigned only after the whole loop has succeeded; a failure before
                // this point leaves the model's data as RecomQuestionModel sets it.
                recomQuestionModel.data = data;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recomQuestionModel;
    }

    /**
     * 收藏/取消收藏
     */
    public static Integer parseCollect(JSONObject jsonObject) {
        // optInt returns 0 when result is missing or not numeric, so that case cannot be told
        // apart from a real 0.
        int collect_code = jsonObject.optInt("result");
        return collect_code;
    }

    /**
     * 找回密码
     */
    public static Object parseForgetPassWord(JSONObject jsonObject) {
        // The response is passed back unchanged for the caller to read.
        return jsonObject;
    }

    /**
     * 解析微信支付参数
     */
    public static Object parseWxPay(JSONObject jsonObject) {
        // The seven payment fields are copied by name from result; the first missing one stops the
        // copying, and the fields before it stay in the map.
        HashMap<String, String> map = new HashMap<>();
        JSONObject object;
        try {
            object = jsonObject.getJSONObject("result");
            map.put("appid", object.getString("appid"));
            map.put("noncestr", object.getString("noncestr"));
            map.put("package", object.getString("package"));
            map.put("partnerid", object.getString("partnerid"));
            map.put("prepayid", object.getString("prepayid"));
            map.put("sign", object.getString("sign"));
            map.put("timestamp", object.getString("timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析支付宝支付参数
     */
    static Object parseAliPay(JSONObject jsonObject) {
        // On failure the empty string is returned, never null.
        String result = "";
        try {
            result = jsonObject.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析第三方登陆,绑定手机号的解析;
     */
    static Object parseThirdLoginAndBind(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object;
        try {
            // code and msg are read from inside result, not from the top level of the response.
            object = jsonObject.getJSONObject("result");
            map.put("code", object.getString("code"));
            map.put("msg", object.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析购买记录
     */
    public static List<RecordEntity> parseBuyRecord(JSONObject response) {
        List<RecordEntity> data = new ArrayList<>();
        try {
            if (response.toString().contains("result")) {
                JSONArray array = response.getJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    RecordEntity dataEntity = new RecordEntity();
                    dataEntity.setId(obj.getString("id"));
                    dataEntity.setPrice(obj.getString("price"));
                    dataEntity.setBuyTime(obj.getString("buyTime"));
                    dataEntity.setBuyWay(obj.getString("buyWay"));
                    dataEntity.setGoodsName(obj.getString("goodsName"));
                    // buyWayEnum is optional (missing gives ""), while every other field is
                    // required and a missing one ends the loop.
                    dataEntity.setBuyWayEnum(obj.optString("buyWayEnum"));

                    data.add(dataEntity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 解析兑换特权码
     */
    public static Object parseTicket(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object;
        String msg;
        String msgs;
        String type;
        try {
            object = jsonObject.getJSONObject("result");
            // Both msg and type must be present before a text is chosen; if either is missing, the
            // map stays empty.
            msg = object.getString("msg");
            type = object.getString("type");
            // type "1" uses msg as the expiry text, and type "3" uses it as a day count, so msg
            // "30" gives 恭喜您成功领取课本点读特权(30天); any other type ignores msg.
            if (type.equals("1")) {
                msgs = "恭喜您兑换VIP成功，有效期至" + msg + "\n畅享全部学习功能！";
            } else if (type.equals("3")) {
                msgs = "恭喜您成功领取课本点读特权(" + msg + "天)";

            } else {
                msgs = "恭喜您成功领取会员特权\n畅享全部学习功能";
            }

            map.put("msgs", msgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析积分排行
     */
    public static Object parsePointsRank(JSONObject response) {
        HashMap<String, List<PointsEntity>> map = new HashMap<>();
        List<PointsEntity> data = new ArrayList<>();
        List<PointsEntity> data2 = new ArrayList<>();
        try {
            if (response.toString().contains("result")) {
                JSONObject object = response.getJSONObject("result");
                // The user's own rank is required: if myRank is missing, the method throws before
                // the list is stored and the map stays empty.
                JSONObject myRank = object.getJSONObject("myRank");
                PointsEntity dataEntity = new PointsEntity();
                dataEntity.setNickName(myRank.getString("nickName"));
                dataEntity.setSumPoints(myRank.getString("sumPoints"));
                dataEntity.setRanking(myRank.getInt("ranking"));
                dataEntity.setAvatar(myRank.getString("avatar"));
                JSONArray array2 = object.getJSONArray("pointsLogs");
                // The key is TotalCount with a capital T; its value is set on every ranking entry
                // but not on the user's own entry.
                int totalCount = response.getJSONObject("result").getInt("TotalCount");

                for (int i = 0; i < array2.length(); i++) {
                    JSONObject obj = (JSONObject) array2.get(i);
                    PointsEntity dataEntity2 = new PointsEntity();
                    dataEntity2.setNickName(obj.getString("nickName"));
                    dataEntity2.setRanking(obj.getInt("ranking"));
                    dataEntity2.setSumPoints(obj.getString("sumPoints"));
                    dataEntity2.setAvatar(obj.getString("avatar"));
                    dataEntity2.setTotalCount(totalCount);
                    data2.add(dataEntity2);
                }
                // The user's own entry is inserted at index 0 after the loop, so index 0 is the
                // user and the ranking starts at 1; ten logs give a list of eleven. The list is
                // stored only if the whole parse succeeds.
                data2.add(0, dataEntity);
                map.put("pointsLogList", data2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析VIP商品
     */
    static VipEntity parseVipInfo(JSONObject response) {
        VipEntity vipEntity = new VipEntity();
        // Goods and payment entries are appended to the lists taken from the entity's getters.
        ArrayList<GoodsEntity> goodsArr = vipEntity.getGoodsArr();
        ArrayList<PaymentEntity> paymentArr = vipEntity.getPaymentArr();
        try {
            JSONObject object = response.getJSONObject("result");
            JSONArray goodsInfoList = object.getJSONArray("goodsInfoList");
            JSONArray payTypeList = object.getJSONArray("payTypeList");
            // Both defaults are read before the loops so that the goods matching defaultGoods can
            // be marked while it is built.
            String defaultPay = object.getString("defaultPay");
            String defaultGoods = object.getString("defaultGoods");
            vipEntity.setDefaultGoods(defaultGoods);
            vipEntity.setDefaultPay(defaultPay);

            for (int i = 0; i < goodsInfoList.length(); i++) {
                GoodsEntity goodsEntity = new GoodsEntity();
                JSONObject goodsJsonObject = (JSONObject)goodsInfoList.get(i);
                // 计算显示的折扣价,原价
                int discountPrice = goodsJsonObject.getInt("discountPrice") / 100;
                int price = goodsJsonObject.getInt("price") / 100;

                // 是否隐藏商品的原价
                goodsEntity.setPriceHide(discountPrice == price);

                // With discountPrice 1990 and validTime 30, the content reads "¥19 / 30天".
                goodsEntity.setContent("¥" + discountPrice + " / " + goodsJsonObject.getString("validTime") + "天");
                goodsEntity.setValidTime(goodsJsonObject.getString("validTime") + "天");
                goodsEntity.setGoodsId(goodsJsonObject.getString("goodsId"));
                goodsEntity.setPrice("原价" + price);
                goodsEntity.setDiscountPrice("¥" + discountPrice);

                // 是否隐藏商品的标签
                if (goodsJsonObject.getInt("type") == 1) {
                    goodsEntity.setTypeHide(false);
                } else {
                    goodsEntity.setTypeHide(true);
                }

                // 是否默认选中
                if (TextUtils.equals(defaultGoods, goodsEntity.getGoodsId())) {
                    goodsEntity.setSelect(true);
                }

                goodsArr.add(goodsEntity);
            }

            for (int i = 0; i < payTypeList.length(); i++) {
                PaymentEntity paymentEntity = new PaymentEntity();
                JSONObject paymentJsonObject = (JSONObject)payTypeList.get(i);

                // payType 0 maps to WeChat and is preselected, whatever defaultPay says; 1 maps to
                // Alipay. Any other value still appends an entry, but with none of these fields
                // set.
                switch (paymentJsonObject.getInt("payType")) {
                    case 0:
                        paymentEntity.setPayment(PaymentEnum.PAYMENT_ENUM_WECHAT);
                        paymentEntity.setPayType("微信支付");
                        paymentEntity.setIconImage(R.drawable.weixinzhifu);
                        paymentEntity.setSelect(true);
                        break;
                    case 1:
                        paymentEntity.setPayment(PaymentEnum.PAYMENT_ENUM_ALI);
                        paymentEntity.setPayType("支付宝支付");
                        paymentEntity.setIconImage(R.drawable.zhifubaozhifu);
                        break;
                    default: break;
                }

                paymentArr.add(paymentEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vipEntity;
    }

    /**
     * 解析签到情况
     */
    public static Object parseSign(JSONObject response) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // sumPoint is read from inside result; if it is missing, the map stays empty.
            map.put("sumPoint", response.getJSONObject("result").getString("sumPoint"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析签到信息
     */
    public static Object parseSignInfo(JSONObject response) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = response.getJSONObject("result");
            JSONObject signResult = object.getJSONObject("signResult");
            // The seven weekday flags are copied as text from result.signResult, while today,
            // sumPoint and addPoint come from result itself.
            map.put("monday", signResult.getString("monday"));
            map.put("tuesday", signResult.getString("tuesday"));
            map.put("wednesday", signResult.getString("wednesday"));
            map.put("thursday", signResult.getString("thursday"));
            map.put("friday", signResult.getString("friday"));
            map.put("saturday", signResult.getString("saturday"));
            map.put("sunday", signResult.getString("sunday"));
            map.put("today", object.getString("today"));
            map.put("sumPoint", object.getString("sumPoint"));
            map.put("addPoint", object.getString("addPoint"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析地址详细ID
     */
    public static Object parseAreaId(JSONObject response) {
        AreaIdEntity areaIdEntity = new AreaIdEntity();
        // A null response returns an entity with nothing set; optString gives "" for each missing
        // area field, and any Exception is caught.
        if (response != null) {
            try {
                JSONObject object = response.getJSONObject("result");
                String province = object.optString("province");
                String city = object.optString("city");
                String district = object.optString("district");
                areaIdEntity.province = province;
                areaIdEntity.city = city;
                areaIdEntity.district = district;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return areaIdEntity;
    }

    /**
     * 解析是否为VIP
     */
    public static Object parseVipStatus(JSONObject response) {
        VipStatusEntity vipEntity = new VipStatusEntity();
        try {
            JSONObject jsonObject = response.getJSONObject("result");
            // The opt readers fall back to "", 0 and false, so missing fields never throw; only a
            // missing result does.
            vipEntity.endTime = jsonObject.optString("endTime");
            vipEntity.vip = jsonObject.optInt("vip");
            vipEntity.days = jsonObject.optInt("days");
            vipEntity.share = jsonObject.optBoolean("share");
            JSONArray feeList = jsonObject.optJSONArray("feeList");
            if (feeList != null) {
                // An empty feeList returns early, which gives the same entity as falling through
                // the loop.
                if (feeList.length() == 0) {
                    return vipEntity;
                } else {
                    for (int i = 0; i < feeList.length(); i++) {
                        // optString gives "" for an entry that is not usable, so the comparison
                        // never sees null; read becomes "read" if any entry equals "read", and
                        // otherwise it keeps its initial value.
                        if (feeList.optString(i).equals("read")) {
                            vipEntity.read =  feeList.optString(i);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vipEntity;
    }

    /**
     * 返回message
     */
    public static Object parseMessage(JSONObject response) {
        // The response is returned unchanged.
        return response;
    }

    /**
     * 分享的地址解析
     */
    public static Object parseShareResult(JSONObject response) {
        String url = "";
        try {
            // If result or its url is missing, "" is returned.
            url = response.getJSONObject("result").getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 解析活动地址
     */
    public static Object parseActive(JSONObject response) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object;
        try {
            object = response.getJSONObject("result");
            map.put("uri", object.optString("uri"));
            // The response's image field is stored under the key image_url.
            map.put("image_url", object.optString("image"));
            map.put("title", object.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析领取积分
     */
    public static Object parseReceivePoint(JSONObject response) {
        HashMap<String, Integer> map = new HashMap<>();
        // optJSONObject and optInt never throw: a missing result gives an empty map, a missing
        // point or addPoint gives 0, and point is stored under the key "points".
        JSONObject point = response.optJSONObject("result");
        if (point == null) {
            return map;
        }
        int points = point.optInt("point");
        int addPoint = point.optInt("addPoint");
        map.put("points", points);
        map.put("addPoint", addPoint);
        return map;
    }

}
