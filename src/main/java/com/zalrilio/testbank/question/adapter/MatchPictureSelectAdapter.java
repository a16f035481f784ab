/*
 * Adds nothing to MatchPictureAdapter and passes its arguments straight through, giving the choice
 * grid its own type.
 */
package com.zalrilio.testbank.question.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 匹配题的图片选项格子（标 A、B、C…），样式与题干图片格子相同。
 */
public class MatchPictureSelectAdapter extends MatchPictureAdapter {

    public MatchPictureSelectAdapter(String[] labels, ArrayList<String> images, Context context) {
        super(labels, images, context);
    }
}
