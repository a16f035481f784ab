/*
 * Loads the user's purchase records from the server and lists them. initView sets up the title bar
 * and attaches an adapter over an empty list, then calls getData once. The success callback either
 * shows the no-data layout or hands the received list to the adapter. Error replies and failures
 * go to the base class handlers.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.adapter.RecordAdapter;
import com.zalrilio.testbank.personal.entity.RecordEntity;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 购买记录
 *
 */
public class BuyRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 获取sp
     */
    private SharedPreferences sp;
    /**
     *标题
     */
    private TextView tvTitle;
    /**
     *无数据时的布局
     */
    private RelativeLayout layoutNoData;
    /**
     *展示ListView
     */
    private ListView listview;
    /**
     *数据源
     */
    private List<RecordEntity> list;
    /**
     *适配器
     */
    private RecordAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_record);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        initView();
    }

    private void initView() {

        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // Makes the shared title bar transparent on this screen and titles it "购买记录".
        rlTitle.setBackgroundColor(getResources().getColor(R.color.transparent));

        tvTitle = (TextView) rlTitle.findViewById(R.id.text_title);
        tvTitle.setText("购买记录");
        layoutNoData = (RelativeLayout) findViewById(R.id.rl_nodata);

        // The back view is looked up inside the title bar layout, and its click is handled by
        // onClick.
        rlTitle.findViewById(R.id.rl_cancer).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        list = new ArrayList<>();
        // The adapter is attached to an empty list before the request, so the ListView shows no
        // rows until data arrives.
        adapter = new RecordAdapter(this, list);
        listview.setAdapter(adapter);

        // Records are requested only here, once per activity creation. There is no reload.
        getData();
    }


    /**
     * 从服务器获取该记录数据
     */
    private void getData() {
        showProgress();
        // The map is empty, so the request sends no fields of its own. 4002 is the request code
        // handed to Dao.
        HashMap<String, String> params = new HashMap<>();

        Dao.getData(this, 4002, RequestAddress.BUY_RECORD, params, new BaseCallBack() {
            @Override
            public void success(Object jsonResponse, int mCode) {

                switch (mCode) {
                    case 3001:
                        stopProgress();
                        // On 3001 the response is a list of RecordEntity. The list field is
                        // replaced with it, so the adapter only sees the new rows through
                        // updateData.
                        list = (List<RecordEntity>) jsonResponse;
                        // A null or empty list shows the no-data layout and hides the ListView.
                        // The adapter is not updated in that case.
                        if (list == null || list.size() == 0) {
                            layoutNoData.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        } else {
                            layoutNoData.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            // Data arrived, so the list view is shown and the no-data layout
                            // hidden before the new rows are passed to the adapter.
                            adapter.updateData(list);
                        }
                        break;
                    case 3002:
                        // On 3002 the response is a JSONObject that requestFaile handles.
                        // stopProgress is not called in this branch here.
                        requestFaile((JSONObject) jsonResponse);
                        break;
                }

            }

            @Override
            public void failed(int errorCode) {
               // A transport-level failure passes its error code to the base class handler.
               requestCode(errorCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The only id handled is the title bar's back view, which closes the screen.
            case R.id.rl_cancer:  // 返回键
                finish();
                break;
            default:
                break;
        }

    }
}
