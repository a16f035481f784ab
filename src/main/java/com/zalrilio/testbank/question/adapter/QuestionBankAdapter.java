/*
 * Turns each entry of `data` into one page of a question pager. Each entry becomes a fragment
 * chosen by its `type` and, for type 13, by its `thirdType` string. The last page becomes an
 * answer sheet when `from`/`enter` allow it. Both full constructors copy the same settings into
 * fields, and `getItem` passes them into each fragment's arguments. `getItem` also writes `index`
 * and `total` into the shared `QuestionsObject` of each entry and may move `currentpager`, so what
 * a page receives depends on which pages were built before it. The callback sits in a static field
 * that every constructor except the one-argument one overwrites.
 */
package com.zalrilio.testbank.question.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.entity.questionEnum.QuestionTypeEnum;
import com.zalrilio.testbank.question.fragment.AnswerSheetFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.CompleteSentenceFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.GestaltSelectFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.ReadAnswerFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.ReadSelectFragment;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankAdapter extends FragmentStatePagerAdapter {
    /**
     * 错题解析列表
     */
    private List<ResultModel> errorList;
    ArrayList<ResultModel> list = new ArrayList<>();
    /**
     * Replaced by the constructor's list and passed unchanged to type-13 and type-18 fragments.
     * With the `QuestionParamModel` constructor, `getErrorNumber()` must return an `ArrayList` or
     * null, or the cast throws.
     */
    ArrayList<Integer> errorNumber = new ArrayList<>();
    /**
     * 练习题型
     */
    String type;
    /**
     * 习题入口
     */
    private String enter;

    /**
     * Updated by `setPrimaryItem` to the page now shown. `getItem` declares a local with the same
     * name, so it never reads or writes this field.
     */
    private Fragment fragment;
    /**
     * Scratch reference that `getItem` reassigns on each pass. It only carries a `QuestionsObject`
     * between the steps of a single call.
     */
    private QuestionsObject item;

    /**
     * 当前滑动的页面位置
     */
    private int currentpager;
    private FragmentManager fm;

    private List<QuestionBankModel> data;
    private String taskId;
    private String from;
    private String index;
    /**
     * 备课单元
     */
    private String unit;
    private int totalCount;
    /**
     * Static, so it is shared by all instances. `getCallback` returns whatever the most recently
     * built adapter stored here.
     */
    private static SaveDataCallBack mCallback;


    /**
     * The pager calls this with the object it makes current. The cast holds for every non-null
     * object `getItem` returns.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        fragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }


    public QuestionBankAdapter(FragmentManager fm) {
        super(fm);
    }

    public QuestionBankAdapter(FragmentManager fm, QuestionParamModel param, SaveDataCallBack callback) {
        super(fm);
        this.fm = fm;
        data = param.getData();
        from = param.getFrom();
        taskId = param.getTaskId();
        unit = param.getUnit();
        totalCount = param.getTotalCount();
        type = param.getSubType();
        enter = param.getEnter();
        currentpager = param.getCurrectPage();
        errorNumber = (ArrayList<Integer>) param.getErrorNumber();
        errorList = param.getErrorList();
        // Overwrites the static callback for every instance, not just this one.
        mCallback = callback;
    }

    public QuestionBankAdapter(FragmentManager fm, List<QuestionBankModel> list, String from,
                               String taskId, String unit, int totalCount, int currectPage, ArrayList<Integer> errorNumberList,
                               String enter, SaveDataCallBack callback, List<ResultModel> errorList, String type) {
        super(fm);
        this.fm = fm;
        this.data = list;
        this.from = from;
        this.taskId = taskId;
        this.unit = unit;
        this.totalCount = totalCount;
        currentpager = currectPage;
        errorNumber = errorNumberList;
        this.enter = enter;
        this.errorList = errorList;
        this.type = type;

        // Same shared overwrite as in the other full constructor; the one-argument constructor
        // leaves the callback as it was.
        mCallback = callback;
    }

    /**
     * 设置当前滑动页面的位置
     *
     * @param position
     */
    public void setCurrentPager(int position) {
        // The new value reaches only fragments built afterwards. `getItem` can still overwrite it
        // from `errorList` for type 13 and 18.
        currentpager = position;
    }


    public static SaveDataCallBack getCallback() {
        return mCallback;
    }

    public void updateList(List<QuestionBankModel> data) {
        this.data = data;
        // Because `getItemPosition` returns `POSITION_NONE`, this makes the pager drop and rebuild
        // every page from the new list.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // `position` must be in 0..size-1. The pager only asks for positions below `getCount()`.
        QuestionBankModel obj = data.get(position);
        // Answer-sheet check on the last position only, e.g. index 4 of a 5-entry list. The later
        // branches replace it when the last entry has a non-null object of a handled type. `from`
        // must be non-null once the first two tests fail.
        if (
                (
                        TextUtils.equals(from, "question_bank")
                                || TextUtils.equals(enter, "recom_data")
                                || from.equals("result")
                                || TextUtils.equals(enter, "look_answer")
                )
                        &&
                        (position + 1 == data.size())
                ) {

            // 答题卡界面，答题卡界面与题目类型无关
            fragment = AnswerSheetFragment.newInstance(
                    taskId,
                    data,
                    from,
                    enter
            );
        }

        // Building page 0 first sets an `index` on every entry's `QuestionsObject`. This way pages
        // built later, or never built, still have one. With no `errorList` an entry gets its own
        // position, e.g. 3. Otherwise it gets `errorList.get(i).position`, read at the same
        // position `i`.
        if (position == 0) {

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).object != null) {

                    item = new QuestionsObject();
                    item = (QuestionsObject) data.get(i).object;
                    if (errorList == null || errorList.size() == 0) {
                        item.index = i;
                    } else {
                        item.index = errorList.get(i).position;

                        int mType = errorList.get(i).type;
                        // For type 13 or 18 the current page is taken from that `errorList` entry.
                        // When several match, the last one in the loop wins.
                        if (mType == 13 || mType == 18) {
                            currentpager = errorList.get(i).index;
                        }

                    }

                }
            }


        }

        if (obj.object != null) {
            item = (QuestionsObject) obj.object;
            // Every page gets its total from the first entry, not from its own entry.
            item.total = data.get(0).totalCount;

            // For these `from`/`enter` pairs, `index` is reassigned per page with the same rule as
            // the page-0 pass. For other pairs it keeps what the page-0 pass, or an earlier build,
            // set.
            if (
                    TextUtils.equals(from, "task")
                            || TextUtils.equals(from, "study")
                            ||
                            (
                                    TextUtils.equals(from, "result")
                                            && (TextUtils.equals(enter, "check_answer")
                                            || TextUtils.equals(enter, "reform_errors")
                                            || TextUtils.equals(enter, "check_answer_listen")
                                    )
                            )
                    ) {

                if (errorList == null || errorList.size() == 0) {
                    item.index = position;
                } else {
                    item.index = errorList.get(position).position;

                    int mType = errorList.get(position).type;
                    if (mType == 13 || mType == 18) {
                        currentpager = errorList.get(position).index;
                    }

                }

            }

            try {
                // Type 13 is split by `thirdType` text. A value outside the four listed ones
                // assigns nothing, so the fragment stays null or the answer sheet.
                if (obj.type == 13) {
                    if (
                            TextUtils.equals(item.thirdType.toString(), "60")
                                    || TextUtils.equals(item.thirdType.toString(), "63")
                                    || TextUtils.equals(item.thirdType.toString(), "64")
                            ) {

                        // Of the four dedicated fragments only this one also receives `type`, the
                        // practice subtype.
                        fragment = ReadSelectFragment.newInstance(
                                Utils.getUpscoreSQId(item.index),
                                item,
                                unit,
                                item.part,
                                from,
                                taskId,
                                totalCount,
                                currentpager,
                                errorNumber,
                                enter,
                                type,
                                mCallback
                        );

                    } else if (TextUtils.equals(item.thirdType.toString(), "65")) {
                        fragment = ReadAnswerFragment.newInstance(
                                Utils.getUpscoreSQId(item.index),
                                item,
                                unit,
                                item.part,
                                from,
                                taskId,
                                totalCount,
                                currentpager,
                                errorNumber,
                                enter,
                                mCallback
                        );

                    } else if (TextUtils.equals(item.thirdType.toString(), "66")) {
                        fragment = CompleteSentenceFragment.newInstance(
                                Utils.getUpscoreSQId(item.index),
                                item,
                                unit,
                                item.part,
                                from,
                                taskId,
                                totalCount,
                                currentpager,
                                errorNumber,
                                enter,
                                mCallback
                        );
                    }
                } else if (obj.type == 18) {
                    // Unlike the type-13 fragments, the question id here comes from the pager
                    // position rather than `item.index`.
                    fragment = GestaltSelectFragment.newInstance(
                            Utils.getUpscoreSQId(position),
                            item,
                            unit,
                            item.part,
                            from,
                            taskId,
                            totalCount,
                            currentpager,
                            errorNumber,
                            enter,
                            mCallback
                    );

                } else {

                    // Other types map to a fragment class that is instantiated by reflection, so
                    // it needs a public no-argument constructor. Its settings travel in a Bundle
                    // under "questionParam". This bundle carries no current page, error numbers or
                    // callback.
                    QuestionParamModel questionParamModel = new QuestionParamModel();

                    Class classname = QuestionTypeEnum.getClassName4Enum(obj.type);
                    fragment = (Fragment) classname.newInstance();
                    questionParamModel.setIndex(item.index);
                    questionParamModel.setQuestionsObject(item);
                    questionParamModel.setUnit(unit);
                    questionParamModel.setPart(item.part);
                    questionParamModel.setFrom(from);
                    questionParamModel.setTaskId(taskId);
                    questionParamModel.setTotalCount(totalCount);
                    questionParamModel.setEnter(enter);
                    // This local `data` hides the field `data` inside this block only.
                    Bundle data = new Bundle();
                    data.putSerializable("questionParam", questionParamModel);
                    fragment.setArguments(data);

                }


            } catch (Exception e) {
                // Reflection, cast or null errors are only printed. The method then returns
                // whatever fragment was set before the failure, or an empty page if none was.
                e.printStackTrace();
                if (fragment == null) {
                    fragment = new Fragment();
                }
            }

        }

        // Null when the entry has no object and the answer-sheet condition did not match.
        return fragment;
    }


    @Override
    public int getCount() {
        // A null list counts as an empty pager.
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no existing page keeps its place. Every `notifyDataSetChanged`
        // therefore recreates all pages, and the page-0 index pass runs again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
