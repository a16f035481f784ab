/*
 * Binds a list of cache-clearing entries to a list view: each row shows a label, a formatted size
 * and a button background that reflects whether the entry is checked. getView recycles rows
 * through a ViewHolder stored as the row's tag, so child views are looked up only when a row is
 * first inflated. Every bound field is set on both branches of its condition, so a recycled row
 * never keeps a previous entry's label, title visibility or button state. The list given to the
 * constructor is kept by reference, not copied.
 */
package com.zalrilio.testbank.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.ClearCacheEntity;
import com.zalrilio.testbank.utils.CliearCachUtils;
import com.zalrilio.testbank.utils.data.TextbookEnum;

import java.util.List;

public class ClearCacheAdapter extends BaseAdapter {

    private Context mContext;
    private List<ClearCacheEntity> mItems;
    /**
     * Holds the entity of whichever row getView bound most recently; it is overwritten on every
     * call and is only meaningful inside that call.
     */
    private ClearCacheEntity item;

    public ClearCacheAdapter(Context context, List<ClearCacheEntity> clearCacheBeans) {
        this.mContext = context;
        this.mItems = clearCacheBeans;

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the row id, so ids are not stable if entries are inserted or
        // removed.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = mItems.get(position);
            ViewHolder holder;
            // Inflates and tags a new row only when the list view has no recycled one; otherwise
            // the holder saved in the tag is reused.
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.item_cache_cliear, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The literal unit "录音缓存" is shown as it is, while any other unit is passed through
            // TextbookEnum.nameOf to get its display text.
            if(TextUtils.equals(item.getUnit(),"录音缓存")) {
                holder.tvUnit.setText(item.getUnit());
            }else{
                holder.tvUnit.setText(TextbookEnum.nameOf(item.getUnit()));
            }

            // INVISIBLE hides the title but keeps its space in the layout, so that row's layout
            // does not shift.
            if(item.getUnit().equals("录音缓存")){
                holder.tvCacheTitle.setVisibility(View.INVISIBLE);
            }else{
                holder.tvCacheTitle.setVisibility(View.VISIBLE);
            }
            // The size string must be a decimal integer; Long.valueOf throws NumberFormatException
            // on null or non-numeric text, and the parsed value is formatted by
            // CliearCachUtils.getFormatSize.
            long size = Long.valueOf(item.getSize()).longValue();
            holder.tvSize.setText(CliearCachUtils.getFormatSize(size));
            // Only a string that Boolean.parseBoolean reads as true (case-insensitive "true")
            // selects clearbutton; null or any other text selects clearbutton1.
            if(item.getIsChecked() != null) {
                if (Boolean.parseBoolean(item.getIsChecked())) {
                    holder.imgClear.setBackgroundResource(R.drawable.clearbutton);
                } else {
                    holder.imgClear.setBackgroundResource(R.drawable.clearbutton1);
                }
            }else{
                holder.imgClear.setBackgroundResource(R.drawable.clearbutton1);
            }

        return convertView;
    }

    /**
     * Caches the four child views of one inflated row so that rebinding a recycled row needs no
     * further findViewById calls.
     */
    public class ViewHolder{
        private ImageView imgClear;
        private TextView tvUnit;
        private TextView tvSize;
        private TextView tvCacheTitle;

        public ViewHolder(View convertView) {
            imgClear = (ImageView) convertView.findViewById(R.id.img_clear);
            tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
            tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            tvCacheTitle = (TextView) convertView.findViewById(R.id.tv_cache_title);
        }
    }

}
