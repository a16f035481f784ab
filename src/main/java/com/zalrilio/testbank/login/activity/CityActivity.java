/*
 * Lists the cities of the province chosen earlier and opens DistrictActivity for the tapped one.
 * The province comes from the static ProvinceActivity.province, and the tapped city is published
 * through the static city field. When DistrictActivity returns 100, this screen sets 100 as its
 * own result and closes.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.CityAdapter;
import com.zalrilio.testbank.login.entity.CityEntity;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述  选择城市界面
 */

public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

    private static final int GET_CITYS = 1 ;
    private List<CityEntity> data = new ArrayList<CityEntity>();
    private ListView listview;
    private Context context;
    /**
     * Static, so it holds the last tapped city beyond this screen. The back key clears it; the
     * title's back button does not.
     */
    public static CityEntity city;
    private CityAdapter adapter;

    /**
     * Replaces data when a message with arg1 GET_CITYS arrives. It does not touch the adapter, so
     * the rows shown stay the same.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == GET_CITYS) {
                data = (List<CityEntity>) msg.obj;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        context=this;
        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        rlTitle.setBackgroundResource(R.color.transparent);
        TextView titleContent = (TextView) rlTitle.findViewById(R.id.text_title);
        titleContent.setText("选择城市");
        rlTitle.findViewById(R.id.rl_cancer).setOnClickListener(this);
        listview = (ListView)findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        getCityData();
    }

    private void getCityData() {
        showProgress();
        HashMap<String,String> map = new HashMap<String, String>();
        // ProvinceActivity.province must already be set; its code selects which cities are
        // requested.
        map.put("provId",ProvinceActivity.province.getCode());
        Dao.getData(this, 4001, RequestAddress.CITY, map, new BaseCallBack() {

            @Override
            public void success(Object response, int code) {
                // Progress is hidden for every success code before branching.
                stopProgress();
                switch (code) {
                    case 3001:// 获取城市成功
                        // The same list backs the adapter and onItemClick, so a tapped position
                        // indexes the row shown.
                        data = (List<CityEntity>) response;
                        adapter = new CityAdapter(CityActivity.this.context, data);
                        listview.setAdapter(adapter);
                        break;
                    case 3002:// 访问成功 失败
                        requestFaile((JSONObject) response);
                        break;
                }

            }

            @Override
            public void failed(int code) {
                switch (code) {
                    case 3003: // 访问失败
                        stopProgress();
                        break;
                    default:
                        requestCode(code);
                }
            }});
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        city = data.get(position);
        Intent intent = new Intent(this, DistrictActivity.class);
        // Request code 99 pairs with the check in onActivityResult.
        startActivityForResult(intent, 99);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 99){
            // Only result 100 is forwarded. Any other result, such as backing out of
            // DistrictActivity, leaves this list open for another choice.
            if(resultCode == 100){
                setResult(100);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Clearing city after finish still runs, because finish only schedules the close.
            city = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                finish();
                break;
        }
    }

}
