/*
 * Pages a points ranking from the server into a pull-to-refresh list. The page number num starts
 * at 1: pulling from the start resets it, clears the list and reloads, while pulling from the end
 * increments it, and getData posts it as "pageNumber" and merges the reply. Each reply's first
 * entry is treated as a leading entry: page 1 keeps it and saves its sumPoints as "score", and
 * later pages drop it before appending. Leaving by the close button or the back key sets result
 * 200.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.adapter.PointsRankAdapter;
import com.zalrilio.testbank.personal.entity.PointsEntity;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PointsRankingActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RelativeLayout rlCancle;
	private TextView tvPointsDetail;
	private List<PointsEntity> list;
	private PullToRefreshListView lvTask;
	private ListView listView;
	private PointsRankAdapter adapter;
	/**
	 * Taken from the second entry of each page; the list counts as complete when it holds
	 * totalCount + 1 items, the leading entry plus every row.
	 */
	private int totalCount;
	/**
	 * One-based page number; the failure paths decrement it so a retry requests the same page
	 * again.
	 */
	private int num = 1;
	/**
	 * Static, but reassigned on every onCreate before any request uses it.
	 */
	private static SharedPreferences sp;
	private Context context;
	private static final int POST_DELAYED_TIME = 300;//延迟300毫秒 
	/**
	 * Becomes false once every row is loaded; after that a pull from the end re-requests the same
	 * page without incrementing.
	 */
	private boolean isPullFromEnd = true; // 是否上拉加载 
	private static final int RESULT_CODE_200 = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_ranking);
		context = this;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
		initListener();
		initData();
		setRefreshList();
	}

	public void setRefreshList() {
		// Both pull directions are enabled, but custom labels are set only for the pull from the
		// end.
		lvTask.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout endLabel = lvTask.getLoadingLayoutProxy(false,true);
		endLabel.setPullLabel("上拉加载...");// 刚上拉时，显示的提示   
		endLabel.setReleaseLabel("放开加载更多...");// 上拉到一定距离时，显示的提示   
		endLabel.setRefreshingLabel("正在载入...");// 刷新时   
        
		lvTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 canRefresh();   
			}

		});
	}

	public void initView() {
		rlCancle = (RelativeLayout) findViewById(R.id.rl_cancer);
		tvPointsDetail = (TextView) findViewById(R.id.tv_points_detail);
		list = new ArrayList<PointsEntity>();
		lvTask = (PullToRefreshListView) findViewById(R.id.lv_task);
		listView = lvTask.getRefreshableView();
		adapter = new PointsRankAdapter(this, list);
		listView.setAdapter(adapter);
	}

	public void initListener() {
		rlCancle.setOnClickListener(this);
		tvPointsDetail.setOnClickListener(this);
	}

	public void initData() {
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancer:
			setResult(RESULT_CODE_200);
			finish(); 
			break;
		default:
			break;
		}
	}

	private void canRefresh() {  
        // Pulling from the start restarts paging: page 1, empty list and loading re-enabled, with
        // the adapter told at once so the old rows disappear before the reply.
        if (lvTask.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉刷新的操作 
             num = 1;
             list.clear();
             isPullFromEnd = true;
             adapter.notifyDataSetChanged();
        }  
        else if (isPullFromEnd) {  // 上拉加载更多的操作  
        	 num++;
        }  
        getData();
   }  
	
	private void stopRefresh() {
		// The refresh header is closed after a 300 ms delay instead of immediately.
		lvTask.postDelayed(new Runnable() { 
            @Override 
            public void run() { 
            	 
                lvTask.onRefreshComplete(); 

            } 
        }, POST_DELAYED_TIME);	
	}

	public void getData() {
		showProgress();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNumber", "" + num);
		Dao.getData(context, 4001, RequestAddress.POINTSRANK, 
				params, new BaseCallBack() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response, int code) {
				switch (code) {
				case 3001: {
					stopProgress();
				
					// The reply is expected to be a map whose "pointsLogList" entry is the list of
					// PointsEntity rows for this page.
					List<PointsEntity> record = (List<PointsEntity>) ((HashMap<String, Object>) response)
							.get("pointsLogList");
					 

					// A page with no rows (only the leading entry) ends here, leaving the list, num and
					// isPullFromEnd unchanged.
					if (record == null || record.size() <= 1) {
						showToast("已经没有更多数据了");
						stopRefresh();
						return;
					}
					
					// For example, totalCount 25 means the list is complete at 26 entries.
					totalCount = record.get(1).getTotalCount();

					// Page 1 keeps the whole reply, leading entry included, and stores that
					// entry's sum of points under "score".
					if (num == 1) {
						list.addAll(record);
						SpUtils.putStringValue(sp, "score", list.get(0).getSumPoints());
					} else {
						// On later pages, rows are appended only while the list is short of
						// totalCount + 1, after removing the leading entry so it appears just
						// once.
						if (list.size() < (totalCount + 1)) {
							record.remove(0);
							list.addAll(record);
						} else {
							showToast("已经没有更多数据了");
						}
					}
					
					// This is an exact equality check: if the list grows past totalCount + 1, the
					// flag stays true.
					if (list.size() == totalCount + 1) {
						// 设置成禁止上拉加载功能  
						isPullFromEnd = false; 
					} 
					 
					adapter.notifyDataSetChanged();
					stopRefresh();

					break;
				}
				case 3002:
					// Undoes the increment from canRefresh so the page that failed is the one
					// requested next time.
					if (num > 1) num--;
					stopRefresh();
					requestFaile((JSONObject)response); 
					break;
				default:
					break;
				}
			}

			@Override
			public void failed(int code) {
				// The decrement happens before the switch, so it also covers the 3003 branch.
				if (num > 1) num--;
				switch (code) {
				case 3003: 
					stopProgress();
					stopRefresh();
					break;
				default:
					requestCode(code);
					stopRefresh();
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also reports result 200 before closing; other keys keep the default
		// handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CODE_200);
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
