/*
 * Callback that receives the clicked view and its position in a list.
 */
package com.zalrilio.testbank.question.listener;

import android.view.View;

public interface MyItemClickListener {
	public void onItemClick(View view,int postion);
}
