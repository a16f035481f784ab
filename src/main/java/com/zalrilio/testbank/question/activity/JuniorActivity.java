/*
 * Shows the junior-level home screen. It builds a four-column grid of study topics from
 * JuniorEnum, fills a header with the user's nickname, school and avatar from the "config"
 * preferences, and fetches VIP status on creation. A tap on a grid cell does one of three things:
 * it shows a VIP tips popup, requests the user's collected questions, or writes the isMultiScreen
 * and isWriting flags and opens QuestionBankActivity with the topic's unit id. The popup state is
 * shared with onBackPressed, which closes the popup before running a press-twice-to-exit check,
 * and isReqing stops collect requests from overlapping.
 */
package com.zalrilio.testbank.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.main.activity.PersonnalActivity;
import com.zalrilio.testbank.personal.SexImageHeadEnum;
import com.zalrilio.testbank.personal.entity.VipStatusEntity;
import com.zalrilio.testbank.personal.view.TipsPopupWindow;
import com.zalrilio.testbank.question.adapter.JuniorAdapter;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.StudyModel;
import com.zalrilio.testbank.question.entity.questionEnum.JuniorEnum;
import com.zalrilio.testbank.utils.CustomThreadPool;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorManager;
import com.zalrilio.testbank.utils.data.ContextUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.MyGridLayoutManager;
import com.zalrilio.testbank.view.modifyHeadImg.RoundImageView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JuniorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity; it is assigned first in onCreate and passed as the request context in
     * getVipStatus.
     */
    private Activity mContext;
    private RecyclerView mRecyclerView;
    private JuniorAdapter studyAdapter;
    /**
     * Topic cells for the grid; initData replaces this list with the enum's list and initView
     * hands it to the adapter, so initData must run first.
     */
    private List<StudyModel> studyModels = new ArrayList<>();
    private SharedPreferences sp;
    /**
     * A new popup is created on each locked tap; isShow is true while one is on screen, so the
     * back key dismisses it instead of counting toward exit.
     */
    TipsPopupWindow tipsPopupWindow;
    boolean isShow;
    /**
     * Value of the "is_perfrect" preference that means the profile is complete; any other value,
     * including the empty default, shows the complete-profile prompt.
     */
    public static final String IS_PERFECT = "1";
    private RoundImageView imgHead;
    private String sex;
    private TextView mNickName;
    private String localHeadImgPath;
    private RelativeLayout mGoBack;
    private TextView tvSchoolInfo;
    private List<QuestionBankModel> data = new ArrayList<QuestionBankModel>();
    List<QuestionBankModel> juniorData = new ArrayList<QuestionBankModel>();
    /**
     * True while the collected-questions request is in flight; it is set before initCollectData
     * and cleared in both callbacks, so repeated taps on position 18 send only one request.
     */
    boolean isReqing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_middle_school);
        // sp is read by initView and by the click handler, so it is opened before either runs.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // initData must come before initView because the adapter is constructed with studyModels.
        initData();
        initView();
        getVipStatus();
        // 到首页时上传积攒的使用时长（满 15 条或距上次上传两天）
        UserBehaviorManager.uploadBehaviorInfo(DataProvider.getInstance(), this);
    }

    /**
     * Fetches VIP state with request code 4002 and stores vip, vipEndTime and vipDays through
     * ContextUtils; any exception thrown while building the request is printed and swallowed.
     */
    public void getVipStatus() {
        try {
            HashMap<String, String> map = new HashMap<>();
            Dao.getData(mContext, 4002, RequestAddress.VIP_STATUS, map, new BaseCallBack() {

                @Override
                public void success(Object response, int requestCode) {
                    VipStatusEntity data;
                    // Only response code 3001 carries a VipStatusEntity; any other success code is
                    // ignored.
                    switch (requestCode) {
                        case 3001:
                            data = (VipStatusEntity) response;

                            ContextUtils.putValue("vip", String.valueOf(data.vip));

                            String endTime = data.endTime;
                            ContextUtils.putValue("vipEndTime", endTime);

                            ContextUtils.putValue("vipDays", String.valueOf(data.days));
                            break;
                    }
                }

                @Override
                public void failed(int requestCode) {
                    // Code 3003 only stops the progress indicator; every other failure code goes
                    // to the inherited requestCode handler.
                    switch (requestCode) {
                        case 3003:
                            stopProgress();
                            break;

                        default:
                            requestCode(requestCode);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Press-twice-to-exit flag: a first back press sets it and a posted runnable clears it after
     * 5000 ms, so a second press within five seconds exits.
     */
    boolean isExist = false;

    @Override
    public void onBackPressed() {
        if (isShow) {
            tipsPopupWindow.dismiss();
            isShow = false;
        } else {
            if (!isExist) {
                Toast.makeText(this, "再点一次退出程序", Toast.LENGTH_SHORT).show();
                isExist = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExist = false;
                    }
                }, 5000);
            } else {
                // On the second press inside the window, the app-level onTerminate runs before the
                // activity finishes.
                startApp.onTerminate();
                super.onBackPressed();
            }
        }
    }

    private void initData() {
        studyModels.clear();
        studyModels = JuniorEnum.getImgList4JuniorEnum();
    }

    private void initView() {
        mGoBack = (RelativeLayout) findViewById(R.id.rl_cancel);
        mGoBack.setOnClickListener(this);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        imgHead = (RoundImageView) findViewById(R.id.img_head);
        tvSchoolInfo = (TextView) findViewById(R.id.tv_school_Info);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Four columns per row; positions 0 to 3 fill the first row, and position 18 lands in the
        // fifth row, third column.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(JuniorActivity.this, 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        studyAdapter = new JuniorAdapter(studyModels);
        // Reads the profile-complete flag under the key "is_perfrect", spelled exactly so, and
        // fills the header before the grid is attached.
        String isPerfect = sp.getString("is_perfrect", "");
        isPerfectData(isPerfect);
        mRecyclerView.setAdapter(studyAdapter);
        studyAdapter.setOnItemClickListener(new JuniorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String vip = sp.getString("vip", "0");
                // Non-VIP users (vip "0", which is also the default when unset) can open only
                // position 0; every other cell, including 18, shows the tips popup, which a pool
                // task builds through runOnUiThread so it appears on the UI thread.
                if (position != 0 && TextUtils.equals(vip, "0")) {//非会员 第一项免费
                    CustomThreadPool.getInstance().startTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipsPopupWindow = new TipsPopupWindow(JuniorActivity.this);
                                        tipsPopupWindow.show();
                                        isShow = true;
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else if (position == 18) {
                    if (!isReqing) {
                        isReqing = true;
                        SpUtils.putBooeanValue(sp, "isWriting", false);
                        initCollectData();
                    }
                } else {
                    // Positions 14 and 15 set isMultiScreen and position 16 sets isWriting; both
                    // flags are rewritten on every tap, so a previous topic's values never carry
                    // over.
                    if (position == 14 || position == 15) {
                        SpUtils.putBooeanValue(sp, "isMultiScreen", true);
                    } else {
                        SpUtils.putBooeanValue(sp, "isMultiScreen", false);
                    }

                    if (position == 16) {
                        SpUtils.putBooeanValue(sp, "isWriting", true);
                    } else {
                        SpUtils.putBooeanValue(sp, "isWriting", false);
                    }

                    // The enum maps the grid position to a library type, which is sent as unit_id
                    // along with empty unit and unitTitle extras.
                    int libtype = JuniorEnum.getType4Position(position);
                    Intent mIntent = new Intent();
                    mIntent.setClass(JuniorActivity.this, QuestionBankActivity.class);
                    mIntent.putExtra("from", "question_bank");
                    mIntent.putExtra("type", "upScore");
                    mIntent.putExtra("enter", "junior");
                    mIntent.putExtra("unit_id", String.valueOf(libtype));
                    mIntent.putExtra("unit", "");
                    mIntent.putExtra("unitTitle", "");
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * Fills the header from preferences: when isPerfect is "1" it shows the name, school and
     * avatar, otherwise the default photo and the "完善资料" prompt. Whenever the avatar falls back to
     * the gender drawable, sex must hold an integer string, because Integer.parseInt throws on
     * anything else, including the empty default.
     */
    public void isPerfectData(String isPerfect) {
        localHeadImgPath = sp.getString("avatarLocal", "");
        sex = sp.getString("sex", "");
        if (IS_PERFECT.equals(isPerfect)) {
            mNickName.setText(sp.getString("userName", ""));
            String school = sp.getString("school", "");
            // A school name longer than five characters shows only its first six characters plus
            // "..."; an eight-character name is cut to six plus the ellipsis, while a
            // five-character name is shown whole.
            if (school.length() > 5)
                tvSchoolInfo.setText(school.substring(0, 6) + "...");
            else
                tvSchoolInfo.setText(school);
            localHeadImgPath = sp.getString("avatarLocal", "");
            // An empty path means there is no custom avatar, so a gender drawable is used:
            // GIRL_HEAD's index selects girl_head and any other number selects boy_head.
            if (StrUtil.isEmpty(localHeadImgPath) || localHeadImgPath.length() <= 0) {
                //根据sp获取性别，展示不同头像
                imgHead.setImageResource(Integer.parseInt(sex) == SexImageHeadEnum.GIRL_HEAD.getIndex() ?
                        R.drawable.girl_head : R.drawable.boy_head);
            } else {
                existsHeadImage();
            }
        } else {
            imgHead.setImageResource(R.drawable.user_photo);
            mNickName.setText("完善资料");
        }

    }

    /**
     * Uses the locally saved avatar when the file exists, keeping the current image if decoding
     * returns null; a missing file falls back to the gender drawable, with the same integer
     * requirement on sex.
     */
    private void existsHeadImage() {
        File file = new File(localHeadImgPath);
        if (file.exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(localHeadImgPath);
            if (null != mBitmap) {
                imgHead.setImageBitmap(mBitmap);
            }
        } else {
            imgHead.setImageResource(Integer.parseInt(sex) == SexImageHeadEnum.GIRL_HEAD.getIndex() ?
                    R.drawable.girl_head : R.drawable.boy_head);
        }
    }


    /**
     * Requests collected questions (type "1", null textbookId) with request code 4001; a non-empty
     * result opens QuestionBankActivity in collect mode and an empty one shows a toast.
     */
    public void initCollectData() {
        String url = RequestAddress.ALREADY_COLLECT_QUESTION;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("textbookId", null);
        params.put("type", "1");
        Dao.getData(this, 4001, url, params, new BaseCallBack() {

            @Override
            public void success(Object response, int requestCode) {
                // Cleared first, so every success path, including the early return on 3002, allows
                // the next tap.
                isReqing = false;
                if (requestCode == 3002) {
                    // On 3002 the response is a JSON object, which goes to the inherited
                    // requestFaile handler instead of being cast to a list.
                    requestFaile((JSONObject) response);
                    return;
                }

                // This local list shadows the data field, which stays unchanged.
                List<QuestionBankModel> data = (List<QuestionBankModel>) response;
                if (data.size() > 0) {//有值
                    Intent mIntent = new Intent();
                    // Launches only when no QuestionBankActivity instance exists; otherwise a
                    // non-empty result does nothing.
                    if (QuestionBankActivity.instance == null) {
                        mIntent.setClass(JuniorActivity.this, QuestionBankActivity.class);
                        mIntent.putExtra("from", "question_bank");
                        mIntent.putExtra("type", "collect");
                        mIntent.putExtra("enter", "junior");
                        startActivity(mIntent);
                    }
                } else {
                    showToast("您还没有收藏题目");
                }
            }

            @Override
            public void failed(int requestCode) {
                isReqing = false;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The view stored as mGoBack opens PersonnalActivity rather than closing this screen.
            case R.id.rl_cancel:
                Intent intent = new Intent(JuniorActivity.this, PersonnalActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
