/*
 * Shows the VIP purchase screen, lets the user pick a plan and a payment method, starts the
 * payment and reports the result. onCreate runs initView, initData and init in that order: views
 * are looked up first, initData builds the adapter and starts the goods-list request, and init
 * attaches that adapter to the grid. When the goods list arrives, handleData flattens headers,
 * feature tiles, goods, payments and a web-view footer into one list. Item clicks record the
 * chosen goods and payment in fields that the pay button reads. A successful payment refreshes the
 * stored VIP status and shows a popup whose confirm button leads on to the question screen.
 */
package com.zalrilio.testbank.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.entity.ContentEntity;
import com.zalrilio.testbank.personal.entity.ContentVipEntity;
import com.zalrilio.testbank.personal.entity.GoodsEntity;
import com.zalrilio.testbank.personal.entity.HeaderEntity;
import com.zalrilio.testbank.personal.entity.PaymentEntity;
import com.zalrilio.testbank.personal.entity.PaymentEnum;
import com.zalrilio.testbank.personal.entity.VipEntity;
import com.zalrilio.testbank.personal.entity.VipStatusEntity;
import com.zalrilio.testbank.personal.entity.WebViewEntity;
import com.zalrilio.testbank.personal.view.adapter.BuyVipAdapter;
import com.zalrilio.testbank.personal.view.factory.ItemTypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.pay.PayCenter;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for the success popup's button, as the
 * adapter's item listener, and as the listener PayCenter reports payment results to.
 */
public class BuyVipActivity extends BaseActivity implements View.OnClickListener, BuyVipAdapter.OnItemClickListener,
        PayCenter.OnPayResultListener{
    private RecyclerView mRecyclerView;
    private Button mOpenVipButton;
    private BuyVipAdapter mAdapter;
    private RelativeLayout mCanncer;
    private TextView mBuyRecord;
    private TextView mTitleTv;
    /**
     * Sent with the goods-list request together with ANDROID_TYPE.
     */
    private static final String APPID = "123456";
    private static final String ANDROID_TYPE = "1";

    private ArrayList<HeaderEntity> mHeaderEntities;
    private ArrayList<ContentEntity> mContentEntities;
    private WebViewEntity mWebViewEntity;
    private ArrayList<ContentVipEntity> mContentVipEntities;
    private ArrayList<GoodsEntity> mGoodsArr;
    private ArrayList<PaymentEntity> mPaymentArr;
    /**
     * The flat list the adapter draws; getSource fills it through handleData, and onItemClick
     * reads it by position.
     */
    private ArrayList<Visitable> data;
    private ItemTypeFactory mItemTypeFactory;
    private PopupWindow mPopupWindow;
    /**
     * Payment chosen for checkout; init sets it to PAYMENT_ENUM_UNKNOW, and the pay button refuses
     * to proceed while it has that value.
     */
    private PaymentEnum mPayment;
    /**
     * Validity text of the chosen goods, shown in the success popup.
     */
    private String mValidTime;
    private boolean mIsVip;
    /**
     * Id of the chosen goods; while it is empty the pay button only shows a toast.
     */
    private String mGoodsId;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyvip);

        // initData must run before init, because init attaches mAdapter to the RecyclerView and
        // initData is where mAdapter is created.
        initView();
        initData();
        init();
    }

    private void init() {
        // handleData and onItemClick read the header, tile and factory objects built here.
        mPayment = PaymentEnum.PAYMENT_ENUM_UNKNOW;

        mHeaderEntities = new ArrayList<>();
        mHeaderEntities.add(new HeaderEntity("学习巩固 教材配套"));
        mHeaderEntities.add(new HeaderEntity("练习提高  提分神器"));
        mHeaderEntities.add(new HeaderEntity("选择会员套餐"));
        mHeaderEntities.add(new HeaderEntity("选择支付方式"));
        mHeaderEntities.add(new HeaderEntity("会员特权介绍"));

        mContentEntities = new ArrayList<>();
        mContentEntities.add(new ContentEntity(R.drawable.sst_vip, "随身听"));
        mContentEntities.add(new ContentEntity(R.drawable.dcb_vip, "单词表"));
        mContentEntities.add(new ContentEntity(R.drawable.jfzy_vip, "教辅资源"));
        mContentEntities.add(new ContentEntity(R.drawable.kbdd_vip, "电子课本"));
        mContentEntities.add(new ContentEntity(R.drawable.bkw_vip, "背课文"));

        mContentVipEntities = new ArrayList<>();
        mContentVipEntities.add(new ContentVipEntity(R.drawable.xsc_vip, R.drawable.xsc_vip_dark, R.drawable.huangguan, R.drawable.lock, "小升初"));
        mContentVipEntities.add(new ContentVipEntity(R.drawable.tfb_vip, R.drawable.tfb_vip_dark, R.drawable.huangguan, R.drawable.lock, "提分宝"));
        mContentVipEntities.add(new ContentVipEntity(R.drawable.wkt_vip, R.drawable.wkt_vip_dark, R.drawable.huangguan, R.drawable.lock, "微课堂"));
        mContentVipEntities.add(new ContentVipEntity(R.drawable.xdc_vip, R.drawable.xdc_vip_dark, R.drawable.huangguan, R.drawable.lock, "学单词"));
        mContentVipEntities.add(new ContentVipEntity(R.drawable.ltl_vip, R.drawable.ltl_vip_dark, R.drawable.huangguan, R.drawable.lock, "练听力"));
        mContentVipEntities.add(new ContentVipEntity(R.drawable.lky_vip, R.drawable.lky_vip_dark, R.drawable.huangguan, R.drawable.lock, "练口语"));

        mWebViewEntity = new WebViewEntity();

        // The grid is six columns wide; how many of them each item spans is left to the adapter.
        GridLayoutManager manager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        mItemTypeFactory = new ItemTypeFactory();
    }

    private void initData() {
        data = new ArrayList<>();
        // The adapter holds this same list object, so appending to data and then calling
        // notifyDataSetChanged is enough to refresh the grid.
        mAdapter = new BuyVipAdapter(data);

        mOpenVipButton.setOnClickListener(this);
        mCanncer.setOnClickListener(this);
        mBuyRecord.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);

        PayCenter.setmOnPayResultListener(this);

        // Sets the title from the stored VIP status before any request returns; mTitleTv and
        // mAdapter both already exist at this point.
        handleVipEndTime();
        getSource();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mOpenVipButton = (Button) findViewById(R.id.tv_open_vip);
        mCanncer = (RelativeLayout) findViewById(R.id.rl_cancer);
        mBuyRecord = (TextView) findViewById(R.id.tv_buy_record);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                SystemUtils.hideKeyboard(this);
                finish();
                break;

            // The confirm button lives in the success popup built by showPop, which registers this
            // activity as its listener.
            case R.id.bt_confirm:
                dismissPop();
                startActivity(new Intent(BuyVipActivity.this, JuniorActivity.class));
                finish();
                break;

            case R.id.tv_buy_record:
                startActivity(new Intent(BuyVipActivity.this, BuyRecordActivity.class));
                break;

            case R.id.tv_open_vip:
                // Goods are checked before payment, so when neither has been chosen only the goods
                // toast appears.
                if (TextUtils.isEmpty(mGoodsId)) {
                    Toast.makeText(this, "请选择您需要的商品", Toast.LENGTH_SHORT).show();
                    break;
                } else if (PaymentEnum.PAYMENT_ENUM_UNKNOW == mPayment) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    break;
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("goodsId", mGoodsId);
                params.put("number", "1");

                // Only the WeChat and Alipay values start a payment; any other payment value falls
                // through and nothing happens.
                switch (mPayment) {
                    case PAYMENT_ENUM_WECHAT:
                        PayCenter.weChatPay(this, params);
                        break;

                    case PAYMENT_ENUM_ALI:
                        PayCenter.aliPay(this, params);
                        break;
                }
                break;
        }
    }


    /**
     * Request code passed to Dao for the goods list; getVipInfo uses 4002 for the status request.
     */
    private static final int REQUEST_VIP_INFO = 4001;
    public void getSource() {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", APPID);
        params.put("type", ANDROID_TYPE);
        Dao.getData(this, REQUEST_VIP_INFO, RequestAddress.GOODS_LIST, params, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                // 3001 carries the parsed VipEntity and 3002 a JSON error body; any other code is
                // ignored.
                switch (code) {
                    case 3001:
                        VipEntity vipEntity = (VipEntity) response;

                        mGoodsArr = vipEntity.getGoodsArr();
                        mPaymentArr = vipEntity.getPaymentArr();
                        // Lays out the list before the footer is attached and the adapter is
                        // notified.
                        handleData(mGoodsArr, mPaymentArr);

                        handleWebView();

                        mAdapter.notifyDataSetChanged();

                        // Picks the server's default goods as the initial choice; if several
                        // entries match, the last one wins, and if none matches, mGoodsId stays
                        // empty and the button keeps its text.
                        for (GoodsEntity entity : mGoodsArr) {
                            if (TextUtils.equals(entity.getGoodsId(), vipEntity.getDefaultGoods())) {
                                mGoodsId = entity.getGoodsId();
                                mValidTime = entity.getValidTime();
                                mOpenVipButton.setText("(" + entity.getDiscountPrice() + ")立即支付");
                            }
                        }

                        // Pre-selects the payment whose pay sign equals the server's default, so
                        // the user may pay without tapping a payment item.
                        for (PaymentEntity entity : mPaymentArr) {
                            if (TextUtils.equals(entity.getPayment().getPaySign(), vipEntity.getDefaultPay())) {
                                mPayment = entity.getPayment();
                            }
                        }
                        stopProgress();
                        break;

                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                }
            }

            @Override
            public void failed(int code) {
                switch (code) {
                    // 3003 only hides the progress indicator; every other failure code is passed
                    // to requestCode.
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

    @SuppressLint("SetJavaScriptEnabled")
    private void handleWebView() {
        // Inflated against mRecyclerView without attaching it, so the layout parameters fit the
        // list; the adapter then places it as the footer.
        View footer = LayoutInflater.from(this).inflate(R.layout.item_vip_webview, mRecyclerView, false);
        mWebView = (WebView) footer.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(RequestAddress.PAY_WEBVIEW);
        // A plain WebViewClient keeps page navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());

        mAdapter.seFooterView(footer);
    }

    /**
     * Appends without clearing data, so each call adds another full set of sections. With 5 tiles
     * and 6 VIP tiles, the goods start at index 14; with 3 goods, header 3 sits at 17 and the
     * payments start at 18.
     */
    private void handleData(ArrayList<GoodsEntity> goodsArr, ArrayList<PaymentEntity> paymentArr) {
        data.add(mHeaderEntities.get(0));
        data.addAll(mContentEntities);

        data.add(mHeaderEntities.get(1));
        data.addAll(mContentVipEntities);

        data.add(mHeaderEntities.get(2));
        data.addAll(goodsArr);

        data.add(mHeaderEntities.get(3));
        data.addAll(paymentArr);

        data.add(mHeaderEntities.get(4));
        // mWebViewEntity is the final item, after the last header.
        data.add(mWebViewEntity);
    }


    @SuppressLint("SetTextI18n") @Override
    public void onItemClick(int position) {
        // The item type is the layout id the factory returns, which tells goods and payment rows
        // apart; other rows fall through and do nothing.
        switch (data.get(position).type(mItemTypeFactory)) {
            case R.layout.item_vip_goods:
                // data holds the same objects as mGoodsArr because handleData added mGoodsArr
                // itself, so the identity check below finds the tapped item.
                GoodsEntity goodsEntity = (GoodsEntity) data.get(position);
                mGoodsId = goodsEntity.getGoodsId();
                mValidTime = goodsEntity.getValidTime();
                mOpenVipButton.setText("(" + goodsEntity.getDiscountPrice() + ")立即支付");

                // Exactly one goods item ends up selected; its price also goes on the pay button.
                for (GoodsEntity entity : mGoodsArr) {
                    if (entity == goodsEntity) {
                        entity.setSelect(true);
                    } else {
                        entity.setSelect(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.layout.item_vip_payment:
                PaymentEntity paymentEntity = (PaymentEntity) data.get(position);
                mPayment = paymentEntity.getPayment();

                // Same single-choice rule for payment methods; the chosen enum is read when the
                // pay button is pressed.
                for (PaymentEntity entity : mPaymentArr) {
                    if (entity == paymentEntity) {
                        entity.setSelect(true);
                    } else {
                        entity.setSelect(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Refreshes the stored VIP status from the server, then shows the success popup at once,
        // without waiting for that request.
        getVipInfo();
        Utils.upadateVip();
        showPop();
    }

    private void showPop() {
        // Closes any popup already showing so two never stack.
        dismissPop();
        View view = View.inflate(this, R.layout.popu_vip_success, null);

        // 显示支付成功和有效期
        TextView wordTv = (TextView) view.findViewById(R.id.tv_word_second);
        // Matches each run of ASCII parentheses with its contents. The message holds one such
        // pair, so only the validity part turns red; for example, with mValidTime "12个月" the span
        // covers "(12个月)", brackets included.
        Pattern pattern = Pattern.compile("\\([^\\)]+\\)",Pattern.CASE_INSENSITIVE);
        String msg = "恭喜你成功开通VIP服务(" + mValidTime + ")\n畅享全部学习功能";
        Matcher matcher = pattern.matcher(msg);
        SpannableStringBuilder spannableStringBuilder= new SpannableStringBuilder(msg);
        while (matcher.find()) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF0000);
            spannableStringBuilder.setSpan(foregroundColorSpan, matcher.start(0), matcher.end(0), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        wordTv.setText(spannableStringBuilder);

        Button button = (Button) view.findViewById(R.id.bt_confirm);
        button.setOnClickListener(this);

        // Full-screen and focusable, so taps outside the content go to the popup rather than to
        // the activity.
        mPopupWindow = PopupWindowUtils.create(view, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        PopupWindowUtils.restoreWindowOnDismiss(this, mPopupWindow);

        //设置背景
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity to 30% alpha behind the popup; restoreWindowOnDismiss is registered
        // first so it can act on this window when the popup closes.
        params.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void dismissPop() {
        // The field is cleared only when a showing popup is closed; a popup that is already gone
        // keeps its reference until showPop replaces it.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private void getVipInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Sends an empty parameter map; the status request needs no arguments here.
        Dao.getData(this, 4002, RequestAddress.VIP_STATUS, map, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        VipStatusEntity data = (VipStatusEntity) response;
                        int vipStatus = data.vip;
                        // All values are stored as strings, because handleVipEndTime reads "vip"
                        // and "vipEndTime" back with getString.
                        SpUtils.putStringValue(sp, "vip", String.valueOf(vipStatus));
                        String endTime = data.endTime;
                        SpUtils.putStringValue(sp, "vipEndTime", endTime);
                        int vipDays = data.days;
                        SpUtils.putStringValue(sp, "vipDays", String.valueOf(vipDays));
                        String vipRead = data.read;
                        SpUtils.putStringValue(sp, "read", vipRead);
                        // Runs after the new values are written, so the title and adapter show the
                        // refreshed status.
                        handleVipEndTime();
                        break;

                    case 3002:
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

    @SuppressLint("SetTextI18n")
    private void handleVipEndTime() {
        // The defaults of "0" mean that when nothing is stored yet, the non-member title is shown.
        String vipStatus = sp.getString("vip", "0");
        String endTime = sp.getString("vipEndTime", "0");

        // Status 0 is non-member; 1, 2 and 3 all count as VIP. Any other value leaves the title
        // and mIsVip as they were, and mIsVip starts out false.
        if (vipStatus.equals("0")) {
            mTitleTv.setText("开通VIP，畅享全部学习服务");
            mIsVip = false;
        } else if (vipStatus.equals("1")) {
            mTitleTv.setText("您已开通会员，有效期至" + endTime);
            mIsVip = true;
        } else if (vipStatus.equals("2")) {
            mTitleTv.setText("认证教师免费");
            mIsVip = true;
        } else if (vipStatus.equals("3")) {
            mTitleTv.setText("您已开通体验会员，有效期至" + endTime);
            mIsVip = true;
        }

        // The adapter receives the flag and redraws, so the member-only tiles can change how they
        // look.
        mAdapter.setVip(mIsVip);
        mAdapter.notifyDataSetChanged();
    }
}
