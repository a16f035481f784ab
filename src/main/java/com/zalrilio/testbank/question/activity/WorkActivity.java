/*
 * Replays a prepared set of questions given in the launching extras, together with task metadata
 * such as task id, unit, part, type and previous errors, in a view pager. saveDataToSql turns the
 * stored user answers, results and times into one task-detail record per question for the data
 * provider. When the user leaves by the title bar or the back key, the result code tells the
 * caller whether the last page was reached.
 */
package com.zalrilio.testbank.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;

import java.util.List;

public class WorkActivity extends ListenEnhanceActivity {

    public static void launchActivity(Activity from, Bundle bundle){
        launchActivity(from, bundle, 0);
    }

    public static void launchActivity(Activity from, Bundle bundle, int requestCode){
        Intent intent = new Intent(from, WorkActivity.class);
        intent.putExtras(bundle);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void init() {
        super.init();
        // The pager is built after the parent init, which is expected to have loaded data through
        // getQuestionsData.
        initViewPager();
    }

    @Override
    public List<QuestionBankModel> getQuestionsData() {
        // Without extras every field keeps its current value and data is returned unchanged; with
        // extras, "data" must be present because its size is read.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            data = (List<QuestionBankModel>) bundle.getSerializable("data");
            from = bundle.getString("from");
            taskId = bundle.getString("taskId");
            unit = bundle.getString("unit");
            part = bundle.getString("part");
            type = bundle.getString("type");
            enter = bundle.getString("enter");
            status = bundle.getInt("status");
            lastMsg = bundle.getString("lastMsg");
            errorNumber = bundle.getIntegerArrayList("error_number");
            isMultiple = bundle.getBoolean("isMultiple");
            totalCount = data.size();
        }
        return data;
    }

    @Override
    protected String getLastMsg(){
        return lastMsg;
    }

    @Override
    protected int getTimes() {
        // Always reports zero for this activity.
        return 0;
    }

    @Override
    public void saveDataToSql() {
        // With no stored user answers nothing is written.
        if(lastUserAnsMap == null || lastUserAnsMap.size() == 0) return;
        for (int i = 0;i < data.size(); i++){
            QuestionsObject object = (QuestionsObject) data.get(i).object;
            TaskDetailsEntity entity = new TaskDetailsEntity();
            StringBuilder user_ans = new StringBuilder();
            // For subtypes 13 and 18 each part of the answer is judged separately: parts are split
            // on ";" if present, else on "|", and compared trimmed by position. For example,
            // correct "a;b" and user "a;c" give "true|false". The user answer must not have more
            // parts than the correct one.
            if(object.subType == 13 | object.subType == 18){
                String str = lastUserAnsMap.get(object.id+"");
                String[] corr = object.correctStr.contains(";") ? object.correctStr.split(";") : object.correctStr.split("\\|");
                String[] user = str.contains(";") ? str.split(";") : str.split("\\|");
                for (int j = 0; j < user.length; j++){
                    boolean b = user[j].trim().equals(corr[j].trim());
                    if (b){
                        user_ans.append("true");
                    } else {
                        user_ans.append("false");
                    }
                    if(j != user.length-1){
                        user_ans.append("|");
                    }
                }
                entity.isRight = user_ans.toString();
            } else {
                // Other subtypes are judged as a whole: a stored result of "2" means correct, and
                // any other value means wrong.
                String result = lastResultAnsMap.get(object.id+"");
                if(result.trim().equals("2")){
                    entity.isRight = "true";
                } else{
                    entity.isRight = "false";
                }
            }
            entity.part = part;
            entity.unit = unit;
            entity.taskId = taskId;
            entity.ids = String.valueOf(object.id);
            entity.right_answer = object.correctStr;
            entity.user_answer = lastUserAnsMap.get(object.id+"");
            entity.totalCount = String.valueOf(totalCount);
            // The stored time string must be numeric, or Integer.valueOf throws.
            entity.time = Integer.valueOf(lastTimeMap.get(object.id+""));
            // If the activity type is 13 or 18, indexs is the number of parts in the correct
            // answer, so "a|b|c" gives 3. Otherwise it is the 1-based question position, i+1.
            int indexs = TextUtils.equals(type, String.valueOf(13)) || TextUtils.equals(type, String.valueOf(18)) ?
                    (object.correctStr.contains(";") ? object.correctStr.split(";") : object.correctStr.split("\\|")).length : i+1;
            entity.indexs = "" + indexs;
            entity.levelId = object.subType;
            entity.userId = sp.getString("userId", "");
            mDataProvider.setSingleTaskDetailsData(entity);
        }
    }

    @Override
    public void onBack() {
        // The result code must be set before finish so the caller receives it.
        setResultForLastActivity();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, not auto-repeats, sets the result; the parent still
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResultForLastActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 如果当前页未滑到最后一个page，则是中途返回
     *
     * 告诉上级Activity, 是滑到了第几个fragment时返回的
     *
     * 此接口在点击上一titleBar，点击手机返回键回调
     */
    private void setResultForLastActivity(){
        // With 5 questions, page 2 gives 202 and page 4 gives 200. With an empty list neither
        // branch matches and no result is set.
        if(noScrollViewPager.getCurrentItem() < data.size() - 1){
            setResult(202);
        } else if(noScrollViewPager.getCurrentItem() == data.size() - 1){
            setResult(200);
        }
    }
}
