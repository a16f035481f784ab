/*
 * Builds a fill-in-the-blank sentence out of views. The content string becomes rows of horizontal
 * LinearLayouts added to the given container: plain words become TextViews, words marked with "<"
 * and ">" become underlined TextViews, and each word containing "_" becomes a MyEditText blank.
 * The constructor does all the layout at once through initData, which tracks the pixels used in
 * the current row and starts a new row when the next view would not fit the reduced width. Later
 * calls find the blanks by walking the container's rows in reading order, so getEditTextInput,
 * setEditTextInput, setEditTextBackground and isFinish all see them in the same order. Every edit
 * in a blank posts message 1 to the handler when all blanks hold text, and 0 otherwise.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.view.MyEditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineView {

    private Context context;
    /**
     * The blank-walking methods cast every child of this container to LinearLayout, so it must
     * hold only the rows built here.
     */
    private LinearLayout linearLayout;
    private int screenWidth;
    private String content;
    private Handler mHandler;

    public LineView(Context context, LinearLayout linearLayout, int screenWidth, String content, Handler mHandler) {
        this.context = context;
        this.linearLayout = linearLayout;
        this.screenWidth = screenWidth;
        this.content = content;
        this.mHandler = mHandler;
        initData();
    }

    /**
     * Pixels already used in the current row. It is reset for each content segment and when a row
     * is started, and it is compared with screenWidth before each view is placed.
     */
    private int lineWidth = 0;

    public void initData() {
        // The usable width is the given width minus 20dp and another 20px. Calling initData a
        // second time would subtract this again and append a second set of rows to the container.
        screenWidth = screenWidth - SystemUtils.dip2px(context, 20) - 20;
        // Splits at the first "(" so the bracketed part starts its own line, e.g. "go home (to
        // school)" becomes "go home \n(to school)". Everything from the first "(" on is kept.
        if (content.contains("(")) {
            int idx = content.indexOf("(");
            content = content.substring(0, idx) + "\n" + content.substring(idx);
        }
        // Each segment gets its own row. Tokens inside a segment are split on single spaces, so
        // two spaces in a row give an empty token, which is handled as an ordinary word.
        String[] mArry = content.split("\n");
        // Buffers consecutive plain words so they are added as one TextView. It is flushed when a
        // marked token arrives, when the row overflows, or at the segment's last token.
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < mArry.length; i++) {
            creatLinearLayout(linearLayout);
            lineWidth = 0;
            String[] mLineArry = mArry[i].split(" ");
            for (int j = 0; j < mLineArry.length; j++) {
                TextView mTv;
                if (mLineArry[j].contains("<") || mLineArry[j].contains(">") || mLineArry[j].contains("_")) {
                    mTv = creatTextView(sb.toString());
                    // A marked token first flushes the buffered words, even when the buffer is
                    // empty. The flush is underlined while ifLine is still on from an earlier "<".
                    // For "<a b c>", the "<" branch underlines "a ", then "b " waits in sb, then
                    // the flush before "c>" underlines it, and "c>" turns ifLine off.
                    if (ifLine)
                        mTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

                    LinearLayout mll = getLinearLayout();
                    mll.addView(mTv);
                    lineWidth = lineWidth + mearsureTvWidth(mTv);
                    sb = new StringBuilder("");

                } else {
                    // The fit test measures the buffered words plus the new word written twice and
                    // a space, using a throwaway TextView, and adds the row's used width. If the
                    // result passes screenWidth, the buffer goes into the current row and the word
                    // starts a new row.
                    if (mearsureTvWidth(sb.toString() + mLineArry[j] + mLineArry[j] + " ") + lineWidth > screenWidth) {
                        mTv = creatTextView(sb.toString());
                        LinearLayout mll = getLinearLayout();
                        mll.addView(mTv);
                        creatLinearLayout(linearLayout);
                        sb = new StringBuilder(mLineArry[j] + " ");
                        mTv = creatTextView(sb.toString());
                        mll = getLinearLayout();
                        lineWidth = mearsureTvWidth(mTv);
                        // Unless this is the segment's last token, the carried word stays in sb
                        // rather than being added now.
                        if (j == mLineArry.length - 1) {
                            mll.addView(mTv);
                            lineWidth = 0;
                            sb = new StringBuilder("");
                        }
                    } else {
                        sb = sb.append(mLineArry[j] + " ");
                        // At the segment's last token the buffer is written out and reset, so no
                        // words carry into the next segment's row.
                        if (j == mLineArry.length - 1) {
                            mTv = creatTextView(sb.toString());
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv);
                            lineWidth = 0;
                            sb = new StringBuilder("");
                        }
                    }
                }
                // This runs after the flush above. A "<" turns ifLine on and a ">" turns it off,
                // so a token with both ends with it off.
                if (mLineArry[j].contains("<") || mLineArry[j].contains(">")) {

                    if (mLineArry[j].contains("<"))
                        ifLine = true;
                    if (mLineArry[j].contains(">"))
                        ifLine = false;
                    // Splitting on ">" separates the marked word from text stuck after it.
                    // "<cat>s" gives ["<cat", "s"], so "cat " is underlined and "s " follows as
                    // plain text. "<cat>" alone gives a single piece because split drops trailing
                    // empty strings, and three or more pieces also take the else branch, which
                    // strips the brackets and underlines the whole token.
                    String[] mArray = mLineArry[j].split(">");
                    if (mArray.length == 2) {
                        mArray[0] = mArray[0].replace("<", "");
                        mArray[0] = mArray[0].replace(">", "");
                        mTv = creatTextView(mArray[0] + " ");
                        mTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                        if (mearsureTvWidth(mLineArry[j] + " ") + lineWidth > screenWidth) {
                            creatLinearLayout(linearLayout);
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv);
                            lineWidth = mearsureTvWidth(mTv);
                        } else {
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv);
                            lineWidth = lineWidth + mearsureTvWidth(mTv);
                        }
                        TextView mTv2 = creatTextView(mArray[1] + " ");
                        if (mearsureTvWidth(mArray[1] + " ") + lineWidth > screenWidth) {
                            creatLinearLayout(linearLayout);
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv2);
                            lineWidth = mearsureTvWidth(mTv2);
                        } else {
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv2);
                            lineWidth = lineWidth + mearsureTvWidth(mTv2);
                        }
                    } else {
                        mLineArry[j] = mLineArry[j].replace("<", "");
                        mLineArry[j] = mLineArry[j].replace(">", "");
                        mTv = creatTextView(mLineArry[j] + " ");
                        mTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                        if (mearsureTvWidth(mLineArry[j] + " ") + lineWidth > screenWidth) {
                            creatLinearLayout(linearLayout);
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv);
                            lineWidth = mearsureTvWidth(mTv);
                        } else {
                            LinearLayout mll = getLinearLayout();
                            mll.addView(mTv);
                            lineWidth = lineWidth + mearsureTvWidth(mTv);
                        }
                    }

                }
                // A token containing "_" becomes a blank, sized from sample text: the token up to
                // its last "_" plus five more underscores. "ab_c" is measured as "ab______" and
                // leaves "c " in sb to follow the blank. A token ending in "_" is measured whole,
                // and only a space goes to sb.
                if (mLineArry[j].contains("_")) {
                    MyEditText mEt = creatEditText();
                    if (mLineArry[j].endsWith("_")) {
                        mEt.setText(mLineArry[j] + "_____");
                        sb.append(" ");
                    } else {
                        int index = mLineArry[j].lastIndexOf("_");
                        String s1 = mLineArry[j].substring(0, index + 1);
                        String s2 = mLineArry[j].substring(index + 1, mLineArry[j].length());
                        mEt.setText(s1 + "_____");
                        sb.append(s2 + " ");
                    }

                    // setWidth pins the measured width so the blank keeps its size after the
                    // sample text is cleared below.
                    int mWidth = mearsureEtWidth(mEt);
                    mEt.setWidth(mWidth);
                    if (lineWidth + mWidth > screenWidth) {
                        creatLinearLayout(linearLayout);
                        LinearLayout mll = getLinearLayout();
                        mll.addView(mEt);
                        lineWidth = mWidth;
                    } else {
                        LinearLayout mll = getLinearLayout();
                        mll.addView(mEt);
                        lineWidth = lineWidth + mWidth;
                    }
                    // When the blank is the segment's last token, the text after its last "_" is
                    // written out now. Otherwise it stays in sb and joins the following words.
                    if (j == mLineArry.length - 1 && !sb.toString().isEmpty()) {
                        TextView mTvNew = creatTextView(sb.toString());
                        LinearLayout mll = getLinearLayout();
                        mll.addView(mTvNew);
                        lineWidth = lineWidth + mearsureTvWidth(mTvNew);
                        sb = new StringBuilder("");
                    }
                    // The sample text is cleared before the watcher is attached, so this clearing
                    // posts no message.
                    mEt.setText("");
                    mEt.setBackgroundResource(R.drawable.btn_white_round_5);
                    mEt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit in any blank checks all the blanks, not just this one.
                            // What 1 means every blank has non-blank text, and 0 means at least
                            // one is still empty or holds only whitespace.
                            if (isFinish()) {
                                Message message = mHandler.obtainMessage();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = mHandler.obtainMessage();
                                message.what = 0;
                                mHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Underline state carried from token to token. It is not reset between segments, so an
     * unclosed "<" keeps underlining flushed text in later rows.
     */
    private boolean ifLine; //下划线

    /**
     * Returns the row most recently appended by creatLinearLayout, or null when the container has
     * no children. initData creates a row before placing any view, so it gets a row there.
     */
    private LinearLayout getLinearLayout() {
        return linearLayout.getChildCount() > 0 ? (LinearLayout) linearLayout.getChildAt(linearLayout.getChildCount() - 1) : null;
    }


    private MyEditText creatEditText() {
        MyEditText mEt = new MyEditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mEt.setPadding(10, 10, 10, 10);
        mEt.setTextSize(16);
        mEt.setGravity(Gravity.CENTER);
        mEt.setTextColor(Color.WHITE);
        mEt.setBackgroundResource(R.drawable.btn_white_round_5);
        mEt.setSingleLine(true);
        mEt.setLayoutParams(lp);
        return mEt;
    }

    private TextView creatTextView(String str) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);

        // The pattern is anchored at both ends, so find() succeeds only when the whole string is
        // digits. "12" gets the white-on-circle style, while "12 " with a trailing space does not.
        String rex = "^[0-9]+$";
        Pattern p = Pattern.compile(rex);
        Matcher m = p.matcher(str);
        boolean isNum = m.find();
        if (isNum) {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.circle_blue);
        }

        tv.setTextSize(18);
        tv.setText(str);
        tv.setGravity(Gravity.LEFT);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * View.MeasureSpec.getMode(0) is 0, i.e. UNSPECIFIED, and the spec 0 is UNSPECIFIED too, so
     * the view reports its natural content width with no limit.
     */
    private int mearsureEtWidth(EditText et) {
        et.measure(View.MeasureSpec.getMode(0), 0);
        int width = et.getMeasuredWidth();
        return width;
    }

    /**
     * Measures with a new TextView at the platform's default text size, not the 18 set by
     * creatTextView.
     */
    private int mearsureTvWidth(String str) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.measure(View.MeasureSpec.getMode(0), 0);
        int width = textView.getMeasuredWidth();
        return width;
    }

    private int mearsureTvWidth(TextView textView) {
        textView.measure(View.MeasureSpec.getMode(0), 0);
        int width = textView.getMeasuredWidth();
        return width;
    }

    /**
     * Each row is horizontal, fills the width and has 10px top and bottom margins. Because it is
     * appended last, it is the row getLinearLayout returns.
     */
    private void creatLinearLayout(LinearLayout parent) {
        LinearLayout llChild = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 10, 0, 10);
        llChild.setOrientation(LinearLayout.HORIZONTAL);
        llChild.setLayoutParams(params);
        parent.addView(llChild);
    }

    /**
     * Returns one trimmed string per blank in reading order. A blank that was never typed into
     * gives an empty string.
     */
    public ArrayList<String> getEditTextInput() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout mllLine = (LinearLayout) linearLayout.getChildAt(i);
            for (int j = 0; j < mllLine.getChildCount(); j++) {
                if (mllLine.getChildAt(j) instanceof EditText) {
                    MyEditText mEt = (MyEditText) mllLine.getChildAt(j);
                    result.add(mEt.getText().toString().trim());
                }

            }
        }
        return result;
    }

    /**
     * Fills blanks in reading order by taking and removing the list's first entry each time, so
     * the caller's list loses one entry per blank. The list must hold at least that many entries
     * or get(0) throws IndexOutOfBoundsException, and any extra entries remain.
     */
    public void setEditTextInput(ArrayList<String> array) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout mllLine = (LinearLayout) linearLayout.getChildAt(i);
            for (int j = 0; j < mllLine.getChildCount(); j++) {
                if (mllLine.getChildAt(j) instanceof EditText) {
                    MyEditText mEt = (MyEditText) mllLine.getChildAt(j);
                    mEt.setText(array.get(0));
                    array.remove(0);
                }

            }
        }
    }

    /**
     * Removing the key listener stops keyboard input into each blank. The returned list is never
     * filled.
     */
    public ArrayList<String> setEditTextClickable() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout mllLine = (LinearLayout) linearLayout.getChildAt(i);
            for (int j = 0; j < mllLine.getChildCount(); j++) {
                if (mllLine.getChildAt(j) instanceof EditText) {
                    MyEditText mEt = (MyEditText) mllLine.getChildAt(j);
                    mEt.setKeyListener(null);

                }

            }
        }
        return result;
    }

    /**
     * Consumes the list from the front in reading order, with the same size rule as
     * setEditTextInput. A true entry makes the blank green and a false entry makes it red.
     */
    public void setEditTextBackground(ArrayList<Boolean> array) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout mllLine = (LinearLayout) linearLayout.getChildAt(i);
            for (int j = 0; j < mllLine.getChildCount(); j++) {
                if (mllLine.getChildAt(j) instanceof EditText) {
                    MyEditText mEt = (MyEditText) mllLine.getChildAt(j);
                    mEt.setFocusable(false);//设置editText不可获取焦点
                    mEt.setFocusableInTouchMode(false);//设置editText不可获取焦点
                    if (array.get(0)) {
                        mEt.setBackgroundResource(R.drawable.btn_green_round_5);
                    } else {
                        mEt.setBackgroundResource(R.drawable.btn_red_round_5);
                    }
                    array.remove(0);
                }

            }
        }
    }

    /**
     * Returns false at the first blank whose trimmed text StrUtil.isEmpty reports as empty. It
     * returns true when every blank has text, and also when there are no blanks.
     */
    private boolean isFinish() {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout mllLine = (LinearLayout) linearLayout.getChildAt(i);
            for (int j = 0; j < mllLine.getChildCount(); j++) {
                if (mllLine.getChildAt(j) instanceof EditText) {
                    MyEditText mEt = (MyEditText) mllLine.getChildAt(j);
                    if (StrUtil.isEmpty(mEt.getText().toString().trim())) {
                        return false;
                    }
                }

            }
        }
        return true;
    }
}
