/*
 * Binds `ResultModel` entries to numbered circular cells in a RecyclerView, colouring each by its
 * `isAnswer` string and passing taps to a `MyItemClickListener`. `type` picks result colouring or
 * answer-sheet colouring, and `from`/`enter` refine the answer-sheet case.
 */
package com.zalrilio.testbank.question.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.listener.MyItemClickListener;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

    private MyItemClickListener myItemClickListener;
    public List<ResultModel> list;
    private String type;
    /**
     * 题库来源
     */
    private String from;
    /**
     * 习题入口
     */
    private String enter;

    public static final String ANSWER_SHEET_TYPE = "answer_sheet";
    public static final String RESULT_TYPE = "result";

    /**
     * `list` and `type` must be non-null: `getItemCount` calls `list.size()` and binding calls
     * `type.equals`.
     */
    public ResultAdapter(List<ResultModel> list, MyItemClickListener listener, String type, String from, String enter) {
        this.list = list;
        this.myItemClickListener = listener;
        this.type = type;
        this.from = from;
        this.enter = enter;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_result_circle, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Reset on every bind because holders are recycled between positions.
        viewHolder.rootView.setBackgroundColor(Color.parseColor("#00000000"));

        // In error analysis the label is `position` + `index` + 1 from the model, e.g. 3 + 2 + 1 =
        // "6". Otherwise it is the adapter position + 1.
        if (TextUtils.equals(enter, "errors_analysis")) {
            viewHolder.tvCatName.setText("" + (list.get(position).position +
                    list.get(position).index + 1));
        } else {
            viewHolder.tvCatName.setText("" + (position + 1));
        }
        //字体颜色
        viewHolder.tvCatName.setTextColor(Color.WHITE);


        // Result colours: "false" red, "true" green, "0" gray, "1" blue, any other value gray.
        // `isAnswer` must be non-null.
        if (type.equals(RESULT_TYPE)) {
            if (list.get(position).isAnswer.equals("false")) {
                viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_red);
            } else if (list.get(position).isAnswer.equals("true")) {
                viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_green);
            } else if (list.get(position).isAnswer.equals("0")) {
                viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_gray);
            } else if (list.get(position).isAnswer.equals("1")) {
                viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_blue_1);
            } else {
                viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_gray);
            }
        } else if (type.equals(ANSWER_SHEET_TYPE)) {
            // For the question bank, or a recommended set opened from results, only "0" is gray
            // and every other value is blue.
            if (TextUtils.equals(from, "question_bank")
                    ||
                    (TextUtils.equals(from, "result")
                            && TextUtils.equals(enter, "recom_data")
                    )
                    ) {
                if (list.get(position).isAnswer.equals("0")) {
                    viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_gray);
                } else {
                    viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_blue_1);
                }
            } else if (
                    TextUtils.equals(from, "result")
                            && !TextUtils.equals(enter, "recom_data")
                    ) {
                // Results with another `enter` colour only "false", "true" and "0". Any other
                // value leaves the drawable from the holder's previous binding.
                if (list.get(position).isAnswer.equals("false")) {
                    viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_red);
                } else if (list.get(position).isAnswer.equals("true")) {
                    viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_green);
                } else if (list.get(position).isAnswer.equals("0")) {
                    viewHolder.tvCatName.setBackgroundResource(R.drawable.circle_gray);
                }
            }
        }

        // A fresh listener is attached on each bind. It reads `getAdapterPosition()` at click
        // time, so the index reflects moves since binding and is `NO_POSITION` if the item was
        // removed.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
            }
        });

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCatName;
        public View rootView;

        public ViewHolder(View view) {
            super(view);
            // Both views must exist in `item_result_circle`, which `onCreateViewHolder` inflates.
            rootView = view.findViewById(R.id.root);
            tvCatName = (TextView) view.findViewById(R.id.tvCat);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


}
