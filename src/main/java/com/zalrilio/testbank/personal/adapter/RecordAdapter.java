/*
 * Lists purchase records in a list view, showing each record's goods name, purchase date, payment
 * method and price. Every getView call inflates a fresh row and fills it straight from the record.
 * updateData replaces the list and asks the view to redraw, and a null list counts as empty.
 */
package com.zalrilio.testbank.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.RecordEntity;
import com.zalrilio.testbank.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<RecordEntity> list;
	private LayoutInflater infalte;

	public RecordAdapter(Context mContext, List<RecordEntity> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.infalte = LayoutInflater.from(mContext);
	}

	public void updateData(List<RecordEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing carries over
		// from a recycled row.
		View view = infalte.inflate(R.layout.record_listview_item, null, false);
		RecordEntity record = list.get(position);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		TextView tvPay = (TextView) view.findViewById(R.id.tv_pay);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);

		if (!TextUtils.isEmpty(record.goodsName)) {
			tvName.setText(record.goodsName);
		}
		// buyTime is converted by DateUtil.timeStamp2Date using the pattern "yyyy-MM-dd".
		if (!TextUtils.isEmpty(record.buyTime)) {
			String date = DateUtil.timeStamp2Date(record.buyTime,
					"yyyy-MM-dd");
			tvDate.setText(date);
		}
		if (!TextUtils.isEmpty(record.buyWayEnum)) {
			tvPay.setText(record.buyWayEnum);
		}
		if (!TextUtils.isEmpty(record.price)) {
			// The price is an integer count of hundredths and Integer.parseInt throws on
			// non-numeric text; for example "1999" becomes 19.99 and is shown as "￥19.99".
			int recordPrice = Integer.parseInt(record.price);
			float num = (float) ((float) recordPrice / 100);
			DecimalFormat df   = new DecimalFormat("0.00");
			String price = df.format(num);
			tvPrice.setText("￥" + price);
		}
		return view;
	}

}
