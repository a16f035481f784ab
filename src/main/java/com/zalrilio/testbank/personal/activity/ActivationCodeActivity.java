/*
 * Lets the user redeem an experience code or activation code. The confirm button reads the input
 * and, if it is not empty, getData shows a progress indicator and posts the code to the ticket
 * address. The callback picks its branch by result code: success refreshes VIP state and shows a
 * popup, a "code already used" reply shows its message in the same popup, and other error replies
 * go to the base class handlers. The popup's button dims nothing further: it restores the window
 * and then closes the whole screen.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码界面 体验码
 *
 */
public class ActivationCodeActivity extends BaseActivity implements View.OnClickListener {

    // 已使用过该码
    private static final int MSG_CODE = 26 ;
    /**
     * 返回
     */
    private TextView tvOption;

    /**
     * 请输入体验码或激活码
     */
    private EditText tvEditText;

    /**
     * 确认
     */
    private Button btConfirm;

    /**
     * 输入体验码/激活码的字符
     */
    private String ticket;

    /**
     * 上下文环境
     */
    private Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);

        context = this;

        initView();

    }

    /**
     * 初始化布局
     */
    private void initView() {
        tvOption = (TextView) findViewById(R.id.tv_option);
        tvEditText = (EditText) findViewById(R.id.et_input);

        tvOption.setOnClickListener(this);

        btConfirm = (Button) findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_option:  // 返回键
                finish();
                break;
            case R.id.bt_confirm:  // 确认
                // The text is not trimmed, so input of only spaces, such as "  ", counts as
                // non-empty and is sent to the server.
                ticket = tvEditText.getText().toString();
                if(TextUtils.isEmpty(ticket)){
                    Toast.makeText(this,"请输入体验码/激活码",Toast.LENGTH_SHORT).show();
                }else {
                    getData();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 向服务器提交激活码，并展示返回结果
     */
    public void getData() {
        showProgress();

        HashMap<String,String> params = new HashMap<>();
        params.put("ticket",ticket);   // 激活码或者体验码

        // 4001 is the request code handed to Dao for this call, and the only parameter is
        // "ticket". A result code other than 3001 or 3002 matches no case in success, so nothing
        // happens and the progress indicator is not stopped here.
        Dao.getData(context, 4001, RequestAddress.TICKET, params, new BaseCallBack() {
            @Override
            public void success(Object jsonResponse, int mCode) {

                switch (mCode) {
                    case 3001:
                        stopProgress();
                        Utils.upadateVip();
                        // On 3001 the response arrives as a map of strings, and the popup body is
                        // its "msgs" entry.
                        Map<String, String> map = (Map<String, String>) jsonResponse;
                        String msg = map.get("msgs");
                        showPopWindow("激活成功", msg);
                        break;
                    case 3002:

                        JSONObject object = (JSONObject) jsonResponse;
                        // 已使用过该码
                        try {
                            // On 3002 the response is a JSONObject. A server code equal to
                            // MSG_CODE (26) means the code was already used: its "msg" is shown in
                            // the popup. Any other code goes to requestFaile. If "code" is
                            // missing, getInt throws, the outer catch only prints the trace, and
                            // no message or popup appears.
                            if (object.getInt("code") == MSG_CODE) {
                                try {
                                    stopProgress();
                                    String msgs = object.getString("msg");
                                    showPopWindow("温馨提示", msgs);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                requestFaile((JSONObject) jsonResponse);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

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

    /**
     * 展示系统弹出框
     * @param text1
     */
    private void showPopWindow(String text1, String text2) {
        View view = View.inflate(this, R.layout.popu_work_ensure, null);
        final PopupWindow popupWindow = PopupWindowUtils.create(view, -1, -1, true);

        final Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
        btnConfirm.setText("确定");
        TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
        TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);

        tvWordSecond.setText(text1);
        tvWordThird.setText(text2);


        // Dims the activity window behind the popup. closePopupWindow clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside touches do not dismiss the popup, so the confirm button is the way to leave it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup is closed first so the window's dim and alpha are restored before the
                // screen finishes. Both the success popup and the used-code popup end the screen
                // this way.
                closePopupWindow(popupWindow);

                finish();  // 结束当前页面
            }
        });

    }

    private void closePopupWindow(PopupWindow popupWindow) {
        // Does nothing if the popup is null or already hidden. Otherwise it resets alpha to 1,
        // clears the dim flag and dismisses the popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns true to consume the key. All other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
