/*
 * Lays out a matching question as rows of left and right items, taken from listA and listB at the
 * same position. The first character of each string is a label, and the rest is shown as an image
 * from the question resource server or as plain text. Taps on either side are passed to the
 * Callback with the side's view as argument, tagged with its position on the left and listA.size()
 * plus its position on the right, so one handler can tell the two columns apart. Rows themselves
 * are disabled, and checkAnswer makes both sides unclickable.
 */
package com.zalrilio.testbank.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.entity.Picture;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<String> listA;
    private ArrayList<String> listB;
    private Callback mCallback;
    private boolean checkAnswer;
    private List<Picture> pictures;
    /**
     * Only stored and exposed through the getter and setter; nothing in this adapter reads it.
     */
    private boolean isFirst = true;
    private LayoutInflater inflater;
    /**
     * Circled letters used as right-column labels; a row's label is set only when the first
     * character of its listB entry is one of these.
     */
    private String[] optionArrayR = {"Ⓐ", "Ⓑ", "Ⓒ", "Ⓓ", "Ⓔ", "Ⓕ", "Ⓖ", "Ⓗ", "Ⓘ", "Ⓙ", "Ⓚ", "Ⓛ"};
    private final Context context;

    public LineAdapter(Context context, ArrayList<String> listA, ArrayList<String> listB , boolean checkAnswer, Callback callback){
        this.context = context;
        this.listA = listA;
        this.listB = listB;
        this.mCallback = callback;
        this.checkAnswer = checkAnswer;
        inflater = LayoutInflater.from(context);
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public int getCount() {
        // The count comes from listA alone, so listB needs at least as many entries or getView
        // fails.
        return listA != null?listA.size():0;
    }

    @Override
    public Object getItem(int position) {
        return listA.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String s = listA.get(position);
        String b = listB.get(position);
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_line,null);

            holder = new ViewHolder();
            holder.left = (LinearLayout) convertView.findViewById(R.id.ll_text_left);
            holder.right= (LinearLayout) convertView.findViewById(R.id.ll_text_right);
            holder.numLeft=(TextView) convertView.findViewById(R.id.num_option_left);
            holder.numRight=(TextView) convertView.findViewById(R.id.num_option_right);
            holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_text_left);
            holder.tvRight = (TextView) convertView.findViewById(R.id.tv_text_right);
            // llLeft and llRight are looked up with the same ids as left and right, so they refer
            // to the same views.
            holder.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_text_left);
            holder.llRight = (LinearLayout) convertView.findViewById(R.id.ll_text_right);
            holder.ivLeft = (CustomImageViewGroup) convertView.findViewById(R.id.iv_left);
            holder.ivRight = (CustomImageViewGroup) convertView.findViewById(R.id.iv_right);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Left items are numbered from 1 regardless of their own first character.
        holder.numLeft.setText(String.valueOf(position +1));
        for (int i = 0; i < optionArrayR.length; i++){
            if(optionArrayR[i].equals(b.substring(0, 1))){
                holder.numRight.setText(optionArrayR[i]);
            }
        }

        // The first character is the label and is dropped; the remainder decides between image and
        // text.
        String strA = listA.get(position).substring(1);
        if (Utils.hasImage(strA)){
            holder.ivLeft.setVisibility(View.VISIBLE);
            // The image URL is the question resource base followed by the trimmed remainder.
            String url = RequestAddress.GET_QUESTION_RESOURCE + strA.trim();
            holder.ivLeft.setUrl(url);
            holder.ivLeft.loadImage(url);
            // The tag set here is what the Callback uses to identify the tapped left item.
            holder.left.setOnClickListener(this);
            holder.left.setTag(position);
            // The clickable flag is cleared after the listener is set, because setOnClickListener
            // makes the view clickable again.
            if (checkAnswer) {
                holder.left.setClickable(false);
            }
        }else {
            holder.ivLeft.setVisibility(View.GONE);
            holder.tvLeft.setVisibility(View.VISIBLE);
            holder.tvLeft.setText(strA);
            holder.left.setOnClickListener(this);
            holder.left.setTag(position);
            if (checkAnswer) {
                holder.left.setClickable(false);
            }
        }

        String strB = listB.get(position).substring(1);
        if (Utils.hasImage(strB)){
            holder.ivRight.setVisibility(View.VISIBLE);
            String url = RequestAddress.GET_QUESTION_RESOURCE + strB.trim();
            holder.ivRight.setUrl(url);
            holder.ivRight.loadImage(url);
            holder.right.setOnClickListener(this);
            // Right-hand tags are offset by listA.size(); with 4 rows, the right item of row 1 is
            // tagged 5.
            holder.right.setTag(listA.size()+position);
            if (checkAnswer) {
                holder.right.setClickable(false);
            }
        }else {
            holder.ivRight.setVisibility(View.GONE);
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvRight.setText(strB);
            holder.right.setOnClickListener(this);
            holder.right.setTag(listA.size()+position);
            if (checkAnswer) {
                holder.right.setClickable(false);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position){
        return false;
    }

    @Override
    public void onClick(View v) {
        // All taps go to the single callback, which reads the view's tag to tell which side was
        // hit.
        mCallback.click(v);
    }

    /**
     * The flag is read only in getView, so it takes effect for rows bound after the change.
     */
    public void setCheckAnswer(boolean checkAnswer) {
        this.checkAnswer = checkAnswer;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder{
        public LinearLayout left;
        public LinearLayout right;
        public TextView numLeft;
        public TextView numRight;
        public LinearLayout llLeft;
        public LinearLayout llRight;
        public TextView tvLeft;
        public TextView tvRight;
        public CustomImageViewGroup ivLeft;
        public CustomImageViewGroup ivRight;
    }
    /**
     * Receives the tapped left or right view of a row.
     */
    public interface Callback{
        void click(View v);
    }
}
