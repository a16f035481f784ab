/*
 * Shows a swipeable guide of three images with a row of dot indicators, plus login and register
 * buttons that leave it. initViewPager builds one ImageView page and one dot per entry in images,
 * wraps the pages in WelcomePagerAdapter and registers this activity for page changes.
 * onPageSelected then restyles the dots so only the current page's dot is large and yellow. Either
 * button saves is_first_enter as "1", starts its screen and finishes.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.base.adapter.WelcomePagerAdapter;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private PagerAdapter pagerAdapter;
	private ViewPager viewpager;
	private TextView btnLogin;
	private TextView btnRegister;
	/**
	 * Holds this activity and serves as the context for the views created in code.
	 */
	private Context context;
	private LinearLayout indicatorLayout;
	/**
	 * One dot per guide image, kept so onPageSelected can restyle them; each dot's index matches
	 * its page index.
	 */
	private ImageView[] indicators = null;
	private int[] images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		images = new int[] { R.drawable.guide01, R.drawable.guide02,
				R.drawable.guide03 };
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		btnLogin = (TextView) findViewById(R.id.btn_login);
		btnRegister = (TextView) findViewById(R.id.btn_register);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_point);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		initViewPager();
	}

	private void initViewPager() {
		List<View> views = new ArrayList<View>();

		indicators = new ImageView[images.length];
		for (int i = 0; i < images.length; i++) {
			ImageView v = new ImageView(context);
			v.setBackgroundResource(images[i]);
			views.add(v);

			// Plain dots are 8dp square and the selected dot is 10dp, both with 8dp margins on
			// every side.
			int dp10 = SystemUtils.dip2px(this, 10);
			int dp8 = SystemUtils.dip2px(this, 8);
			indicators[i] = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp8, dp8);
			lp.setMargins(dp8, dp8, dp8, dp8);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dp10, dp10);
			lp2.setMargins(dp8, dp8, dp8, dp8);
			// Page 0 is shown first, so its dot starts in the selected style.
			if (i == 0) {
				indicators[i].setLayoutParams(lp2);
				indicators[i].setBackgroundResource(R.drawable.yellow_point_bg);
			} else {
				indicators[i].setLayoutParams(lp);
				indicators[i].setBackgroundResource(R.drawable.dot_grey);
			}
			indicatorLayout.addView(indicators[i]);
		}
		pagerAdapter = new WelcomePagerAdapter(views);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_login:
			// Both buttons save the same flag before choosing their target screen.
			DataProvider.getInstance().saveSettings("is_first_enter", "1");
			intent.setClass(this, PasswordLoginActivity.class);
			break;
		case R.id.btn_register:
			DataProvider.getInstance().saveSettings("is_first_enter", "1");
			intent.setClass(this, RegisterMobileActivity.class);
			break;
		}

		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Fresh LayoutParams are built on each call. The dot at the selected index gets the 10dp
		// yellow style, and every other dot goes back to the 8dp grey style.
		int dp10 = SystemUtils.dip2px(this, 10);
		int dp8 = SystemUtils.dip2px(this, 8);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp8, dp8);
		lp.setMargins(dp8, dp8, dp8, dp8);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dp10, dp10);
		lp2.setMargins(dp8, dp8, dp8, dp8);
		for (int i = 0; i < indicators.length; i++) {
			if (i == arg0) {
				indicators[i].setLayoutParams(lp2);
				indicators[i]
						.setBackgroundResource(R.drawable.yellow_point_bg);
			} else {
				indicators[i].setLayoutParams(lp);
				indicators[i].setBackgroundResource(R.drawable.dot_grey);
			}
		}
	}
}
