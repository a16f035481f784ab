/*
 * TextView that, once laid out, reports where each image span in its text is drawn so the page can
 * place overlay views there. setMText only sets the text. getListMap reads the current Layout,
 * orders the spans by start offset and converts each into a left and top pixel position inside the
 * view.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示带空格图片（ImageSpan）的题干，并报告每个空格图片画在哪里，
 * 页面据此把输入框/序号盖到空格上（放在与本 View 左上角对齐的 RelativeLayout 里）。
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置要显示的文字，自动换行；ImageSpan 按图片画出。
     */
    public void setMText(CharSequence text) {
        setText(text);
    }

    /**
     * 每个 ImageSpan 在本 View 内的位置：key 为 0..n-1（按在文字中的先后），
     * value 为 [left, top] 像素。取的是当前排版的结果，所以要在 setMText 之后、
     * 排版完成（页面里延时 50–500 ms）再调用；还没排版时为空。
     */
    public Map<Integer, List<Integer>> getListMap() {
        Map<Integer, List<Integer>> map = new HashMap<>();
        Layout layout = getLayout();
        // Before the first layout, or with plain text, there is nothing to measure and the map is
        // empty.
        if (layout == null || !(getText() instanceof Spanned)) {
            return map;
        }
        final Spanned text = (Spanned) getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // Sorting by start offset makes key i the i-th image in reading order.
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        for (int i = 0; i < spans.length; i++) {
            int start = text.getSpanStart(spans[i]);
            int line = layout.getLineForOffset(start);
            // The horizontal offset is relative to the text layout, so the left padding is added
            // to get view coordinates.
            int left = (int) layout.getPrimaryHorizontal(start) + getTotalPaddingLeft();
            // ImageSpan 默认底部对齐行底；按基线对齐时底部在基线
            int bottom = spans[i].getVerticalAlignment() == DynamicDrawableSpan.ALIGN_BASELINE
                    ? layout.getLineBaseline(line) : layout.getLineBottom(line);
            // For example, a line bottom of 80 px, a 40 px image and 10 px top padding give a top
            // of 80 − 40 + 10 = 50.
            int top = bottom - spans[i].getDrawable().getBounds().height() + getTotalPaddingTop();
            List<Integer> position = new ArrayList<>();
            position.add(left);
            position.add(top);
            map.put(i, position);
        }
        return map;
    }
}
