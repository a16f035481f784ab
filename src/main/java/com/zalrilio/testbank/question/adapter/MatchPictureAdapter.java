/*
 * Backs a grid of picture cells. For each position i it loads the image named images.get(i) from
 * the question resource address and writes labels[i] under it. A recycled cell is reused when one
 * is supplied, so only its label and image URL change per position.
 */
package com.zalrilio.testbank.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.view.CustomImageViewGroup;

import java.util.ArrayList;

/**
 * 匹配题、情景题题干的图片格子：第 i 张图片 images[i]（题目资源文件名），下面标 labels[i]。
 */
public class MatchPictureAdapter extends BaseAdapter {
    private final String[] labels;
    private final ArrayList<String> images;
    private final Context context;

    public MatchPictureAdapter(String[] labels, ArrayList<String> images, Context context) {
        this.labels = labels;
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows images alone, so labels needs at least as many entries, or getView
        // throws ArrayIndexOutOfBoundsException.
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_match_picture, viewGroup, false);
        }
        CustomImageViewGroup ivPicture = (CustomImageViewGroup) view.findViewById(R.id.iv_match_picture);
        TextView tvLabel = (TextView) view.findViewById(R.id.tv_match_label);
        tvLabel.setText(labels[i]);
        // The stored file name is appended to RequestAddress.GET_QUESTION_RESOURCE to form the
        // full URL, which is both recorded on the view and used to start the load.
        String url = RequestAddress.GET_QUESTION_RESOURCE + images.get(i);
        ivPicture.setUrl(url);
        ivPicture.loadImage(url);
        return view;
    }
}
