/*
 * EditText subclass that adds nothing; its two constructors let it be created in code or inflated
 * from XML.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 题目中填空用的输入框，行为与 EditText 相同。
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
