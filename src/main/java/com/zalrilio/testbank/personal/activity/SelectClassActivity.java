/*
 * Lets the user pick one class from a list passed in by the caller and joins it on the server.
 * onCreate opens the "config" preferences, builds the views and then binds the list. A row tap
 * copies that entry's fields into the activity and calls changeBid, whose callback reads those
 * same fields. On a 3001 reply the class is stored in slot one, or in slot two if slot one already
 * holds a class, and the activity finishes with RESULT_CODE_200.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.adapter.SelectClassAdapter;
import com.zalrilio.testbank.personal.entity.ClassEntity;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Result code handed back to the caller once the class has been joined and stored.
     */
    private static final int RESULT_CODE_200 = 200;
    private RelativeLayout layoutCancer;
    private ListView lvClass;
    private ArrayList<ClassEntity> items = new ArrayList<>();
    /**
     * Opened on the "config" file in onCreate; holds the "One" and "Two" class slots that
     * changeBid writes.
     */
    private SharedPreferences sp;
    /**
     * Set from the tapped entry in onItemClick and read later inside the changeBid callback, so
     * they must be filled before the request is sent.
     */
    private String classId, grade;
    private String className, mTextVolume, schoolName;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        lvClass = (ListView) findViewById(R.id.lv_class);
        layoutCancer.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Replaces the empty starting list with the caller's "items" extra; the adapter and
        // onItemClick share this list, so a row position indexes the same entry in both.
        items = getIntent().getParcelableArrayListExtra("items");
        lvClass.setAdapter(new SelectClassAdapter(this, items));
        lvClass.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        classId = items.get(position).getId();
        className = items.get(position).getClassName();
        grade = items.get(position).getGradeCode();
        mTextVolume = items.get(position).getTextVolume();
        schoolName = items.get(position).getSchoolName();
        // Called only after all five fields are set, because changeBid sends classId and its
        // callback stores the rest.
        changeBid();
    }

    /**
     * 上传班级
     */
    public void changeBid() {
        // The progress shown here is hidden in the 3002 and 3003 branches; the 3001 branch hides
        // it just before finishing.
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("classId", classId);
        // Posts classId to RequestAddress.Join, and the callback code chooses the outcome: in
        // success, 3001 stores the class and 3002 passes the JSON reply to requestFaile; in
        // failed, 3003 only hides the progress and any other code goes to requestCode.
        Dao.getData(this, 4001,
                RequestAddress.Join, params, new BaseCallBack() {
                    @Override
                    public void success(Object response, int code) {
                        switch (code) {
                            case 3001:
                                // Slot one counts as taken when classIdOne is neither empty nor
                                // "0". For example, a classIdOne of "" or "0" puts the new class
                                // into the One keys, while "12" puts it into the Two keys.
                                if (sp.getString("classIdOne", "") != null &&
                                        !sp.getString("classIdOne", "").isEmpty() &&
                                        !sp.getString("classIdOne", "").equals("0")) {
                                    SpUtils.putStringValue(sp, "classIdTwo", classId);
                                    SpUtils.putStringValue(sp, "classnameTwo", className);
                                    SpUtils.putStringValue(sp, "volumeTwo", mTextVolume);
                                    String classId2 = sp.getString("gradeTwo", "");
                                    SpUtils.putStringValue(sp, "teacherSchoolNameTwo", schoolName);
                                    // gradeTwo is rewritten only when it differs from the new
                                    // grade; both branches leave isChangeGrade as "false".
                                    if (!grade.equals(classId2)) {
                                        SpUtils.putStringValue(sp, "isChangeGrade", "false");
                                        SpUtils.putStringValue(sp, "gradeTwo", grade);
                                    } else {
                                        SpUtils.putStringValue(sp, "isChangeGrade", "false");
                                    }
                                } else {
                                    SpUtils.putStringValue(sp, "classIdOne", classId);
                                    SpUtils.putStringValue(sp, "classnameOne", className);
                                    SpUtils.putStringValue(sp, "volumeOne", mTextVolume);
                                    String classId2 = sp.getString("gradeOne", "");
                                    SpUtils.putStringValue(sp, "teacherSchoolNameOne", schoolName);
                                    // Same rule for slot one: gradeOne is updated only when the
                                    // new grade differs from it.
                                    if (!grade.equals(classId2)) {
                                        SpUtils.putStringValue(sp, "isChangeGrade", "false");
                                        SpUtils.putStringValue(sp, "gradeOne", grade);
                                    } else {
                                        SpUtils.putStringValue(sp, "isChangeGrade", "false");
                                    }
                                }
                                stopProgress();
                                setResult(RESULT_CODE_200);
                                finish();
                                break;
                            case 3002:
                                stopProgress();
                                requestFaile((JSONObject) response);
                                break;
                        }
                    }

                    @Override
                    public void failed(int code) {
                        switch (code) {
                            case 3003:
                                stopProgress();
                                break;
                            default:
                                requestCode(code);
                                break;
                        }
                    }
                });
    }
}
