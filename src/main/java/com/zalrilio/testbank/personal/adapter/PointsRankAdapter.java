/*
 * Shows a points ranking in a list view with two row layouts. Positions 1 to 3 use an image layout
 * whose rank is a medal drawable taken from images. Position 0 and positions 4 and up use a text
 * layout whose rank is written as a number. getItemViewType picks the layout and getViewTypeCount
 * reports both, so the list view only hands getView a recycled row of the same layout, and the
 * matching holder can be cast from its tag. updateData swaps the whole list and triggers a redraw.
 */
package com.zalrilio.testbank.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.entity.PointsEntity;
import com.zalrilio.testbank.utils.ImageUtils;
import com.zalrilio.testbank.utils.Utils;

import java.util.List;

public class PointsRankAdapter extends BaseAdapter {
	/**
	 * View type ids must lie in 0 to getViewTypeCount() - 1, which is why they are 0 and 1 with a
	 * count of 2.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private List<PointsEntity> list;
	private LayoutInflater inflate;
	private Context mContext;
	/**
	 * These positions are the only ones that get the medal layout; position 0 is not among them.
	 */
	private static final int POSITION_ONE = 1;
	private static final int POSITION_TWO = 2;
	private static final int POSITION_THREE = 3;
	/**
	 * Indexed by position - 1, so position 1 gets gold, 2 gets silver and 3 gets copper; only
	 * positions 1 to 3 may index it.
	 */
	int[] images = { R.drawable.gold, R.drawable.silver, R.drawable.copper };

	public PointsRankAdapter(Context mContext, List<PointsEntity> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.inflate = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces the list reference instead of copying it, then calls notifyDataSetChanged so the
	 * list view requeries the count and rebinds visible rows.
	 */
	public void updateData(List<PointsEntity> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for an item of a null list.
		return this.list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Examples: position 0 gives TYPE_2, position 2 gives TYPE_1, and position 4 gives TYPE_2.
		switch (position) {
		case POSITION_ONE:
		case POSITION_TWO:
		case POSITION_THREE:
			return TYPE_1;
		default:
			return TYPE_2;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// The type is computed before recycling is checked so that a recycled row's tag is cast to
		// the holder class that matches its layout.
		final int type = getItemViewType(position);
		PointsEntity record = list.get(position);
		if (convertView == null) {
			inflate = LayoutInflater.from(mContext);
			switch (type) {
			case TYPE_1:
				convertView = inflate.inflate(R.layout.item_points_rank_listview2, parent, false);
				holder1 = new ViewHolder1();
				holder1.tvRank = (ImageView) convertView.findViewById(R.id.tv_rank);
				holder1.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder1.tvPoints = (TextView) convertView.findViewById(R.id.tv_points);
				holder1.image = (ImageView) convertView.findViewById(R.id.image);
				// Resource id 0 clears any background on the avatar view.
				holder1.image.setBackgroundResource(0);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflate.inflate(R.layout.item_points_rank_listview1, parent, false);
				holder2 = new ViewHolder2();
				holder2.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
				holder2.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder2.tvPoints = (TextView) convertView.findViewById(R.id.tv_points);
				holder2.image = (ImageView) convertView.findViewById(R.id.image);
				holder2.image.setBackgroundResource(0);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			// For example, position 2 reads images[1] and shows the silver medal.
			holder1.tvRank.setBackgroundResource(images[position-1]);
			if(!TextUtils.isEmpty(record.nickName)){
				holder1.tvName.setText(record.nickName);
			}else{
				// A single space is written when the nickname is empty, so a recycled row does not
				// keep the previous player's name.
				holder1.tvName.setText(" ");
			}
			if(!TextUtils.isEmpty(record.sumPoints)){
				holder1.tvPoints.setText(record.sumPoints);
			}
			// A non-empty avatar that Utils.hasImage accepts is loaded from
			// RequestAddress.GET_QUESTION_RESOURCE plus the avatar path; otherwise the default
			// boy_head image is set.
			if(!TextUtils.isEmpty(record.avatar)){
				if (Utils.hasImage(record.avatar)) {
					ImageUtils.displayLocaleImage(RequestAddress.GET_QUESTION_RESOURCE +record.avatar, holder1.image);
				}else{
					holder1.image.setImageResource(R.drawable.boy_head);
				}
				
			}else{
				holder1.image.setImageResource(R.drawable.boy_head);
			}
			break;
		case TYPE_2:
			// Position 0 shows the record's own ranking field, while later text rows show their
			// position, so position 5 displays "5".
			if(position == 0){
				holder2.tvRank.setText(""+record.ranking);	
			}else{
				holder2.tvRank.setText(""+position);
			}
			
			if(!TextUtils.isEmpty(record.nickName)){
				holder2.tvName.setText(record.nickName);
			}else{
				holder2.tvName.setText(" ");
			}
			if(!TextUtils.isEmpty(record.sumPoints)){
				holder2.tvPoints.setText(record.sumPoints);
			}
			if(!TextUtils.isEmpty(record.avatar)){
				if (Utils.hasImage(record.avatar)) {
					ImageUtils.displayLocaleImage(RequestAddress.GET_QUESTION_RESOURCE +record.avatar, holder2.image);
				}else{
					holder2.image.setImageResource(R.drawable.boy_head);
				}
			}else{
				holder2.image.setImageResource(R.drawable.boy_head);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Holder for the medal layout, where the rank is an ImageView.
	 */
	public class ViewHolder1 {
		ImageView tvRank;
		ImageView image;
		TextView tvName;
		TextView tvPoints;
	}

	/**
	 * Holder for the numbered layout, where the rank is a TextView.
	 */
	public class ViewHolder2 {
		ImageView image;
		TextView tvRank;
		TextView tvName;
		TextView tvPoints;
	}

}
