/*
 * Runs one matching question. The option string is split into left and right halves, shown side by
 * side row by row in a ListView, with a LineView overlaid to draw one line per connected pair.
 * Taps arrive through the adapter callback `click`, which keeps left row indices in pointsA and
 * offset right indices in pointsB; each rebuild turns those pairs into four-number point lists for
 * LineView. A saved answer can seed the pairs on creation, and a repeating timer waits for list
 * children before drawing them. Grading compares pairs with the correct-answer pieces, then shows,
 * saves through mCallback or posts the result on EventBus; an optional audio clip plays through
 * MediaUtils and reports progress to mHandler.
 */
package com.zalrilio.testbank.question.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.adapter.LineAdapter;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.event.LoadImageEvent;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.question.listener.ScrollViewListener;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.BabushkaText;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.LineView;
import com.zalrilio.testbank.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//连线（分左右两侧，左侧设置为A，右侧为B）
public class LineFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        LineAdapter.Callback, ScrollViewListener,View.OnClickListener {

    private final static String FRAGMENT_INDEX = "fragment_index";
    private View mView;
    private Context context;
    private TextView tvTitle;             //问题
    private TextView tvCurrentNum;        //当前题数
    private TextView tvTotalNum;         //总题数
    private BabushkaText tvUserShow;
    private ListView listview;
    private LineView lineView;
    private ObservableScrollView scrollView;
    private BabushkaText tvCorrcetShow;
    private TextView tvExplaination;

    private LinearLayout layoutShow;
    private LinearLayout layoutCorrect;
    private LinearLayout layoutUser;
    private LinearLayout lyExplaination;
    private TextView tvCommit;      //提交

    private RelativeLayout rlProgress;
    private LinearLayout llLoading;
    private ProgressBar progressBar;
    private ImageView imgPlay; //播放/暂停显示image

    private MediaUtils mediaUtils;
    /**
     * Position of this question in its set, copied from the arguments; it picks the saved entry,
     * sets the shown number and is compared with the fragmentType of incoming events.
     */
    private int index = -1;         //数据索引
    /**
     * Built by checkAnswer and handleUserAnswer as pairs joined by '|', each pair being the first
     * character of a left option followed by the first character of a right option, for example
     * "aY|bX".
     */
    private String userAnswer ="";
    private String unit;            //单元
    private String part;        //章节
    private String from;
    private String taskId;
    private String time;
    private int totalCount ;     //该界面总的题目条数
    private String enter;
    private QuestionsObject data;
    private LineAdapter adapter;
    private DataProvider dataProvider ;

    private boolean isPlaying;      //音频是否在播放
    private boolean isClickNext;
    private boolean isOnPause;         //播放任务是否执行


    //保存单元，章节等帐号的相关信息
    private SharedPreferences sp;
    private CharSequence questionBankType;

    /**
     * Entries at the same position in pointsA and pointsB form one pair. pointsA holds left row
     * positions in 0..dataLeft.size()-1 and may be one entry longer than pointsB while a line is
     * open.
     */
    private ArrayList<Integer> pointsA = new ArrayList<Integer>();     //存储A主键触摸点坐标（左侧）
    /**
     * Right entries are stored as dataLeft.size() plus the right row position, so with 3 left rows
     * the right row 1 is stored as 4; every reader subtracts dataLeft.size() again.
     */
    private ArrayList<Integer> pointsB = new ArrayList<Integer>();    //存储B对象触摸点坐标（右侧）
    /**
     * One entry per completed pair, each holding xA, yA, xB-15 and yB in that order, rebuilt from
     * scratch and passed to LineView.
     */
    private ArrayList<ArrayList<Integer>> points = new ArrayList<ArrayList<Integer>>();


    //选项
    private ArrayList<String> dataLeft;
    private ArrayList<String> dataRight;
    /**
     * Every '|'-separated piece of every newline-separated accepted answer, filled by initCorrect.
     */
    private ArrayList<String> correctList;
    /**
     * Display text of all accepted answers, built alongside correctList.
     */
    private StringBuilder sbCorrect;
    private int screenW;
    private int screenH;
    /**
     * A saved left symbol found at position k here is restored as left row k; with ten symbols,
     * saved left symbols beyond them are not restored.
     */
    private String[] optionArrayL = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩"};
    /**
     * A saved right symbol found at position k is restored as right row k, stored offset by
     * dataLeft.size().
     */
    private String[] optionArrayR = {"Ⓐ", "Ⓑ", "Ⓒ", "Ⓓ", "Ⓔ", "Ⓕ", "Ⓖ", "Ⓗ", "Ⓘ", "Ⓙ", "Ⓚ", "Ⓛ"};
    /**
     * Latest vertical scroll offset reported by onScrollChanged.
     */
    private int yScroll=0; //ScrollView滚动条的位置
    /**
     * Static, so every instance shares it; it is reassigned from QuestionBankAdapter.getCallback()
     * on each onCreateView, and sendResultToActivity saves through it.
     */
    public static SaveDataCallBack mCallback;

    /**
     * Overall grade; reset to true at the start of each grading and cleared by any wrong pair.
     */
    private boolean result = true;

    private boolean isVisible;
    /**
     * Lets setUserVisibleHint ignore the first hidden notification.
     */
    private boolean isFirstUnVisible = true;
    /**
     * Created as a daemon timer, so its thread alone does not keep the process alive; onCreateView
     * schedules the layout polling task on it.
     */
    private Timer mTimer = new Timer(true);
    private TimerTask mTimerTask;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9://播放结束
                    isPlaying = false;
                    progressBar.setProgress(0);
                    imgPlay.setImageResource(R.drawable.play);
                    break;
                case 16://播放中
                    int position = 0;
                    // The bar is not moved while the user is pressing it, and nothing is read when
                    // no shared player exists.
                    if (MediaUtils.mediaPlayer != null && !progressBar.isPressed()) {
                        position = MediaUtils.mediaPlayer.getCurrentPosition();
                        int time = MediaUtils.mediaPlayer.getDuration();
                        // The maximum is 50 ms short of the duration, so for a 30000 ms clip the
                        // maximum is 29950 and the bar fills just before the end.
                        progressBar.setMax(time - 50);
                        progressBar.setProgress(position);
                    }
                    break;
                case 18:
                    llLoading.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    break;
                case 13://进入异常
                    isPlaying = false;
                    llLoading.setVisibility(View.GONE);
                    imgPlay.setImageResource(R.drawable.play);
                    imgPlay.setVisibility(View.VISIBLE);
                    break;
                case 15://重绘scrollview的拉倒底部问题
                    initLineView(listview);
                    break;
            }
        }
    };
    /**
     * Number of LoadImageEvent received so far; compared with dataLeft.size() in onEvent.
     */
    int count = 0;

    /**
     * Copies the question parameters, inflates the layout, registers for events, builds the views
     * and options, then seeds saved pairs for the current mode, grades at once in review modes,
     * and starts a timer that draws the seeded lines after layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            QuestionParamModel questionParamModel = (QuestionParamModel) bundle.getSerializable("questionParam");
            index = questionParamModel.getIndex();
            unit = questionParamModel.getUnit();
            part = questionParamModel.getPart();
            from = questionParamModel.getFrom();
            taskId = questionParamModel.getTaskId();
            totalCount =questionParamModel.getTotalCount();
            enter = questionParamModel.getEnter();
            data = questionParamModel.getQuestionsObject();
            // The save callback is taken from a static getter and stored in the static field, so
            // the last created instance decides it.
            mCallback = QuestionBankAdapter.getCallback();
        }
        mView = inflater.inflate(R.layout.fragment_line, null, false);

        // EventBus throws when an already registered subscriber registers again, so registration
        // is guarded for view re-creation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getActivity();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        dataProvider = DataProvider.getInstance();
        // initView must come first because initData fills its views, and initData must come before
        // setSaveUserChoose, which needs dataLeft.size() to offset the right indices.
        initView(mView);    //初始化界面
        initData();         //绘制选项

        //从上一页进入，带出保存的上一次选中的数据到界面
        if (enter != null && enter.equals("check_answer")&&from!=null&&from.equals("result")) {
            // Reviewing from the results page: saved entries for this task, unit, part and subType
            // are loaded, and the entry at index holds the saved answer.
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
            TaskDetailsEntity taskDetailsEntitie= taskDetailsEntities.get(index);
            setSaveUserChoose(taskDetailsEntitie.user_answer);  //显示出保存的答案
          }else if(enter!=null&& TextUtils.equals(enter,"check_answer_listen")&&from!=null&&from.equals("result")){
            // The listening variant loads the task's saved entries without unit, part or subType
            // filters.
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "","", false);
            TaskDetailsEntity taskDetailsEntitie= taskDetailsEntities.get(index);
            setSaveUserChoose(taskDetailsEntitie.user_answer);  //显示出保存的答案
        }

        // These enter values do not overlap those of the block above, so at most one of the two
        // seeding blocks runs.
        if (from != null && (from.equals("question_bank")||from.equals("result"))
                && (enter == null ||enter.equals("look_answer")||enter.equals("errors_analysis")|| enter.equals("all_analysis")|| enter.equals("recom_data"))) {

            List<TaskDetailsEntity> taskDetailsEntities;
            if (TextUtils.equals(questionBankType,"collect")){
                taskDetailsEntities = dataProvider.getCollectData();

            }else{
                taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
            }

            // The size check keeps index inside the loaded list; an empty saved answer leaves the
            // pairs empty.
            if (taskDetailsEntities != null && index < taskDetailsEntities.size()) {
                //暂时必须要增加步骤的判断
                TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
                if (!taskDetailsEntitie.user_answer.isEmpty()) {
                    setSaveUserChoose(taskDetailsEntitie.user_answer);
                }
            }

        }
        // In review modes grading runs immediately on the seeded pairs; with no seeded pairs the
        // result list is empty and result stays true.
        if(from.equals("result")&&(TextUtils.equals(enter,"check_answer")||TextUtils.equals(enter,"check_answer_listen")
                ||TextUtils.equals(enter,"look_answer")||TextUtils.equals(enter,"errors_analysis") ||TextUtils.equals(enter,"all_analysis")
                )){
            checkAnswer();
        }

        // getChildAt returns null until the ListView has laid out rows, so the task polls every
        // 300 ms, posts what 15 once children exist, and then cancels both itself and the timer.
        mTimerTask = new TimerTask()//重绘scrollview的拉倒底部问题
        {
            @Override
            public void run() {
                if (listview.getChildCount() > 0) {
                    Message msg = new Message();
                    msg.what = 15;
                    mHandler.sendMessage(msg);
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }

                }
            }
        };
        // No initial delay, then a 300 ms period.
        mTimer.schedule(mTimerTask, 0, 300);
        return mView;
    }

    //标记保存的答案
    private void setSaveUserChoose(String userAnswer){

        // Only the part before the first ';' is read; each '|' piece is one pair whose first
        // character is a left symbol and whose remaining text is a right symbol. For example
        // "①Ⓑ|②Ⓐ" with 3 left rows gives pointsA [0,1] and pointsB [4,3]. A piece whose left
        // symbol matches but right does not leaves pointsA one entry longer than pointsB.
        String[] userAnswerArry = userAnswer.split(";");
        String[] useAnserArray = (userAnswerArry[0]).split("\\|");

        for (int j = 0; j < useAnserArray.length; j++) {
            // Empty pieces, such as from "||", are skipped so substring does not fail.
            if (useAnserArray[j].isEmpty()) continue;
            String leftChar = useAnserArray[j].substring(0,1);
            String rightChar = useAnserArray[j].substring(1);
            for (int k = 0; k < optionArrayL.length; k++) {
                if (optionArrayL[k].equals(leftChar)){
                    pointsA.add(k);
                }
            }
            for (int k = 0; k < optionArrayR.length; k++) {
                if (optionArrayR[k].equals(rightChar)){
                    pointsB.add(dataLeft.size()+k);
                }
            }
        }
    }

    //初始化界面
    private void initView(View view) {

        tvCommit = (TextView) view.findViewById(R.id.tv_comment);
        tvCommit.setText("提交"); //文本为“提交”
        tvCommit.setOnClickListener(this);
        // click enables it once every left row is paired, and checkAnswer enables it after
        // grading.
        tvCommit.setClickable(false); //直到用户连线完毕才能点击“提交”
        // Hidden when from is question_bank or answer_sheet, when from is result with look_answer,
        // or when enter is all_analysis, errors_analysis or recom_data whatever from is.
        if ("question_bank".equals(from) ||"answer_sheet".equals(from)||
                ("result".equals(from) &&
                        TextUtils.equals(enter,"look_answer")) ||
                TextUtils.equals(enter,"all_analysis") ||
                TextUtils.equals(enter,"errors_analysis")||TextUtils.equals(enter,"recom_data")) {
            tvCommit.setVisibility(View.GONE);
        } else {
            tvCommit.setVisibility(View.VISIBLE);
        }

        layoutShow = (LinearLayout) view.findViewById(R.id.layout_show);
        layoutCorrect = (LinearLayout) view.findViewById(R.id.ly_correct);
        layoutUser = (LinearLayout) view.findViewById(R.id.ly_user);
        lyExplaination=(LinearLayout) view.findViewById(R.id.ly_explaination);
        tvCorrcetShow = (BabushkaText) view.findViewById(R.id.tv_correct_answer_show);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);      //问题题目
        tvCurrentNum = (TextView) view.findViewById(R.id.tv_Num1);      //当前索引
        tvTotalNum = (TextView) view.findViewById(R.id.tv_Num2);    //总题数
        tvTotalNum.setText("/" + totalCount);
        // In the question bank and these result modes the shown number comes from
        // Utils.getUpscoreSQId(index); otherwise it is index+1, so index 0 shows "1 ".
        if (TextUtils.equals(from,"question_bank")) {
            tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        } else if(TextUtils.equals(from,"result") &&
                (TextUtils.equals(enter,"recom_data")
                ||TextUtils.equals(enter,"look_answer")
                ||TextUtils.equals(enter,"all_analysis")
                ||TextUtils.equals(enter,"errors_analysis") )){
            tvCurrentNum.setText(Utils.getUpscoreSQId(index)+1+" ");
        }else {
            tvCurrentNum.setText(index + 1 + " ");
        }


        //显示的用户选择的的答案
        tvUserShow = (BabushkaText) view.findViewById(R.id.tv_correct_answer_user);

        listview = (ListView) view.findViewById(R.id.lv_option);
        lineView = (LineView) view.findViewById(R.id.lineView);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(this);
        rlProgress = (RelativeLayout) view.findViewById(R.id.rl_timer_progress);
        mediaUtils = new MediaUtils(context);
        llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setProgress(0);
        imgPlay = (ImageView) view.findViewById(R.id.play_pause);
        imgPlay.setOnClickListener(this);
        // An empty audio value or "0" means the question has no clip, so the player row is hidden.
        if(StrUtil.isEmpty(data.audio)||TextUtils.equals(data.audio,"0")){//如果没有音频，就隐藏进度条
            rlProgress.setVisibility(View.GONE);
        }
        tvExplaination = (TextView) view.findViewById(R.id.tv_explaination);
    }

    //初始化问题数据
    @SuppressWarnings("static-access")
    private void initData() {
        //如果不为空，问题数据不为空 option.
        if (data != null) {
            String title = Utils.getNewContent(getActivity(), data,enter);
            tvTitle.setText(Html.fromHtml(title));
            // The first array.length/2 options go left and the rest right; with 7 options 3 go
            // left and 4 right, and with 6 each side gets 3.
            String[] array = data.options.split("\\|"); //option是个数组
            //对A进行初始化（左侧），即对A中将数组对象进行初始化
            dataLeft = new ArrayList<>();
            dataRight = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                if (i < array.length / 2) {
                    dataLeft.add(array[i]);
                } else {
                    dataRight.add(array[i]);
                }
            }

            // The adapter's boolean is true only for check_answer and look_answer.
            if (enter != null && (enter.equals("check_answer") ||
                    enter.equals("look_answer"))) {
                adapter = new LineAdapter(context, dataLeft, dataRight, true,this);
            } else {
                adapter = new LineAdapter(context, dataLeft, dataRight, false,this);
            }

            listview.setAdapter(adapter);

            // The list and LineView are sized to the full content height right away; onEvent
            // resizes again once image events arrive.
            measureListViewHeight(listview);
            listview.setOnItemClickListener(this);
            //设置listView的中的适配数据id 和 tag，面向对象描述，LineAdapter中的LinearLayout布局是监听器的对象
            correctList = initCorrect(data);


        }

    }

    //记录左右两侧的imageview图片的加载情况
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadImageEvent event) {
        // Delivered on the main thread. A failed load only invalidates the list; every event,
        // failed or not, is counted, and the list is remeasured only when the count reaches
        // dataLeft.size(), so with 3 left rows the third event remeasures and later events do not.
        if (event.result.equals("failed")) {
            listview.invalidate();
        }
        count = count + 1;  //左右共图片数量
        if (count == dataLeft.size()) {
            measureListViewHeight(listview);
            //重绘LineView
            listview.invalidate();
        }

    }

    /**
     * 计算子项View 的宽高
     */
    public void measureListViewHeight(ListView listView) {
        // Measures every row at screen width with an unspecified height (a measure spec of 0),
        // raises rows holding an image to at least 255 px, sums the heights plus the divider term,
        // and gives ListView and LineView the same height so line coordinates match the rows.
        // Example: rows 120, 200 with an image, 90, divider 2 and 3 rows give 120+255+90 = 465,
        // plus 2*3-1 = 5, so 470.
        WindowManager wm = getActivity().getWindowManager();
        screenW = wm.getDefaultDisplay().getWidth();
        screenH = wm.getDefaultDisplay().getHeight();
        ListAdapter listAdapter = listView.getAdapter();//设置适配器
        if (listAdapter != null) {
            int totalHeight = 0;

            int listViewWidth = screenW;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.EXACTLY);

            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);

                //calculate child view width and height
                listItem.measure(widthSpec, 0);

                int itemHeight = listItem.getMeasuredHeight();
                String strL = dataLeft.get(i);
                String strR =dataRight.get(i);
                if ((Utils.hasImage(strL)||Utils.hasImage(strR)) &&itemHeight <= 255) {

                    itemHeight = 255;
                }

                totalHeight += itemHeight;  //子项累加高度
                int [] locationVL= new int [2];
                listItem.getLocationInWindow(locationVL);
                int itemX=locationVL[0];
                int itemY= locationVL[1];

            }
            int historyHeight = totalHeight + (listView.getDividerHeight() * listAdapter.getCount() - 1);  //加上分割线高度
            //重新设置listView的高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = historyHeight;
            listView.setLayoutParams(params);
            ViewGroup.LayoutParams paramsLineView = lineView.getLayoutParams();
            paramsLineView.height = historyHeight;
            lineView.setLayoutParams(paramsLineView);
        }
    }


    /**
     * 重新调整LineView的位置和布局，点击图片之后（放大），即调整坐标
     *
     * @param listview
     */
    private void initLineView(ListView listview) {
        // Draws lines for pairs seeded by setSaveUserChoose; it runs from the what 15 message once
        // rows exist, and does nothing without a right point.
        if (pointsB == null || pointsB.size() == 0 )
            return;

        // Drawing runs only when pointsA is at least as long as pointsB, so every right point has
        // a left partner.
        if (pointsA != null && pointsB != null && pointsA.size() >= pointsB.size()) {
            points.clear();    //先清空连接线集合
            for (int i = 0; i < pointsB.size(); i++) {
                //viewL 即为获取左边的listview中的每个item布局
                View viewL = listview.getChildAt(pointsA.get(i));
                LinearLayout tvL = (LinearLayout) viewL.findViewById(R.id.ll_text_left);
                TextView tvNumL = (TextView) viewL.findViewById(R.id.num_option_left);
                CustomImageViewGroup llImageLeft =(CustomImageViewGroup) viewL.findViewById(R.id.iv_left);
                ImageView ivL = llImageLeft.getImageView();

                int[] locationVL= new int [2];
                viewL.getLocationOnScreen(locationVL);
                int viewLX = locationVL[0];
                int viewLY = locationVL[1];

                int[] locationTvL= new int [2];
                tvL.getLocationOnScreen(locationTvL);
                int tvLX = locationTvL[0] ;
                int tvLY = locationTvL[1] ;
                int tvLEndX =tvLX+tvL.getMeasuredWidth();
                int [] locationTvNumL = new int[2];
                tvNumL.getLocationOnScreen(locationTvNumL);
                int tvNumLX=  locationTvNumL[0];
                int tvNumLY= locationTvNumL[1];

                //viewR 获取对应的右边listview中的每个item布局
                View viewR = listview.getChildAt(pointsB.get(i)-dataLeft.size());
                TextView tvTextR = (TextView) viewR.findViewById(R.id.tv_text_right);
                TextView tvNumR = (TextView) viewR.findViewById(R.id.num_option_right);
                CustomImageViewGroup llImageRight =(CustomImageViewGroup) viewL.findViewById(R.id.iv_right);
                ImageView ivR = llImageRight.getImageView();
                int [] locationTvNumR = new int[2];
                tvNumR.getLocationOnScreen(locationTvNumR);
                int tvNumRX = locationTvNumR[0];
                int tvNumRY = locationTvNumR[1];

                // Both y values start at 20 and add the full height of each earlier row plus half
                // of the target row, giving the row's vertical middle. For rows 100, 150 and 120
                // and left row 2, yA = 20+100+150+60 = 330. yB walks the same rows because both
                // sides share each row.
                int yA=20;
                int yB=20;
                int indexA=pointsA.get(i)+1;
                int indexB=pointsB.get(i)-dataLeft.size()+1;

                //重新调试A和B的坐标点，因为筛选了一些不正确答案在后再点击连线，此处是根据滚动条的位置把重新整个布局，从而使得连线指向正确点
                for (int j = 0; j < indexA; j++) {
                    View viewL2 = listview.getChildAt(j);
                    if(j==indexA-1){
                        yA=yA+viewL2.getMeasuredHeight()/2;
                    }else {
                        yA = yA + viewL2.getMeasuredHeight();
                    }
                }
                for (int k = 0; k < indexB; k++) {
                    View viewR2 = listview.getChildAt(k);
                    if(k==indexB-1){
                        yB=yB+viewR2.getMeasuredHeight()/2;
                    }else {
                        yB = yB+viewR2.getMeasuredHeight();
                    }
                }



                // xA is the text container width plus 15, or with an image the number label width
                // plus the container width plus 25. For a 300 px container without image xA is
                // 315.
                ArrayList<Integer> mPoints = new ArrayList<>();
                int xA;

                    if (Utils.hasImage(dataLeft.get(pointsA.get(i)))) {
                        xA = tvNumL.getMeasuredWidth()+tvL.getMeasuredWidth()+10+15;
                        mPoints.add(xA);
                    } else {
                        xA = tvL.getMeasuredWidth()+15;
                        mPoints.add(xA);
                    }
                // xB is the right row width minus xA plus 20 whether or not the right option has
                // an image; for a 1000 px row and xA 315 it is 705, stored as 690.
                int xB;

                    if (Utils.hasImage(dataRight.get(pointsB.get(i)-dataLeft.size()))) {
                        xB = viewR.getMeasuredWidth() - xA+ 20 ;
                    } else {

                        xB = viewR.getMeasuredWidth() - xA+ 20 ;
                    }
                mPoints.add(yA);
                mPoints.add(xB - 15);
                mPoints.add(yB);

                // Entry order xA, yA, xB-15, yB is what LineView receives.
                points.add(mPoints);
            }
            lineView.setPoints(points);
        }

    }

    //初始化正确答案
    private ArrayList<String> initCorrect(QuestionsObject data) {
        // Each newline-separated line is one accepted answer set and each '|' piece one pair. For
        // "aX|bY\naY|bX" correctList becomes [aX, bY, aY, bX] and sbCorrect "aX bY  或者 aY bX ";
        // the break keeps the separator off the last set.
        String correctArry[] = data.correctStr.split("\n");
        ArrayList<String> correctList = new ArrayList<String>();
        sbCorrect = new StringBuilder("");
        for (int i = 0; i < correctArry.length; i++) {
            String mArray[] = correctArry[i].split("\\|");
            for (int j = 0; j < mArray.length; j++) {
                correctList.add(mArray[j]);
                sbCorrect.append(mArray[j] + " ");
            }
            if (i == correctArry.length - 1) {
                break;
            }
            sbCorrect.append(" 或者 ");
        }

        return correctList;
    }

    /**
     * True when any accepted piece contains both characters, meaning the pair is right in at least
     * one accepted set.
     */
    private boolean containsPair(String leftChar, String rightChar) {
        for (String pair : correctList) {
            if (pair.contains(leftChar) && pair.contains(rightChar)) {
                return true;
            }
        }
        return false;
    }

    /**
     AdapterView.OnItemClickListener,
     * 每个item的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
    }

    /**
     * LineAdapter.Callback
     */
    @SuppressWarnings("static-access")
    @Override
    public void click(View v) {
        //判断指定的，为int型的数值 点击连线起点小于b,假如点坐标大于a最大值
        if ((Integer) v.getTag() < dataLeft.size()) {
            // Tags below dataLeft.size() are left rows. The first left tap is just recorded; a
            // left tap while a line is still open drops that open start, so the block below can
            // add the new one.
            if (pointsA.size() == 0) {
                pointsA.add((Integer) v.getTag());
                //修改背景色，选中时的样式  选中时，圆点出现
                //如果起点坐标数等于终点坐标数
            } else if (pointsA.size() > pointsB.size()) {
                //去掉还未连线的起点
                pointsA.remove(pointsA.size() - 1);
            }
            // With every line complete, tapping a left row that already has a pair removes that
            // pair before the row is added as a new open start. For pointsA [0,2] and pointsB
            // [4,3], tapping row 2 leaves [0] and [4], then pointsA becomes [0,2].
            if (pointsA.size() == pointsB.size()) {
                //判断A集合重复坐标值
                for (int i = 0; i < pointsA.size(); i++) {
                    if (pointsA.get(i) == (Integer) v.getTag()) {
                        pointsA.remove(i);
                        if (pointsB.size() > i) {
                            pointsB.remove(i);
                        }
                    }
                }
                pointsA.add((Integer) v.getTag());
            }

        } else {
            // A right tap needs an open left start and a right row not used yet; otherwise a toast
            // is shown and nothing changes.
            if (pointsA.size() == pointsB.size()) {
                Toast.makeText(context, "请先选择左边", Toast.LENGTH_SHORT).show();
                return;
            }
            //判断集合（pointsB）中是否包含指定的元素，如果已经选了B坐标元素，就提示已被选择
            if (pointsB.contains((Integer) v.getTag())) {
                Toast.makeText(context, "该选项已被选择", Toast.LENGTH_SHORT).show();
                return;

            } else {
                pointsB.add((Integer) v.getTag());
            }
        }


        // Rebuilds every line after each tap with the same geometry as initLineView, so lines
        // follow pair removals and re-adds.
        if (pointsA != null && pointsB != null && pointsA.size() >= pointsB.size()) {
            points.clear();
            for (int i = 0; i < pointsB.size(); i++) {
                //viewL 即为获取左边的listview中的每个item布局
                View viewL = listview.getChildAt(pointsA.get(i));   //获取指定第几个的ListView对象Lisview
                LinearLayout tvL = (LinearLayout) viewL.findViewById(R.id.ll_text_left);
                TextView tvNumL = (TextView) viewL.findViewById(R.id.num_option_left);
                CustomImageViewGroup llImageLeft =(CustomImageViewGroup) viewL.findViewById(R.id.iv_left);
                ImageView ivL = llImageLeft.getImageView();

                //左侧内容布局
                int[] locationVL= new int [2];
                viewL.getLocationOnScreen(locationVL);
                int viewLX = locationVL[0];
                int viewLY = locationVL[1];

                //左侧内容布局中的含文本对象布局
                int[] locationTvL= new int [2];
                tvL.getLocationOnScreen(locationTvL);
                int tvLX = locationTvL[0] ;
                int tvLY = locationTvL[1] ;
                int tvLEndX =tvLX+tvL.getMeasuredWidth();

                //左侧内容布局中的含文本选项对象
                int [] locationTvNumL = new int[2];
                tvNumL.getLocationOnScreen(locationTvNumL);
                int tvNumLX=  locationTvNumL[0];
                int tvNumLY= locationTvNumL[1];

                //viewR 获取对应的右边listview中的每个item布局
                View viewR = listview.getChildAt(pointsB.get(i)-dataLeft.size());
                TextView tvTextR = (TextView) viewR.findViewById(R.id.tv_text_right);
                TextView tvNumR = (TextView) viewR.findViewById(R.id.num_option_right);
                CustomImageViewGroup llImageRight =(CustomImageViewGroup) viewL.findViewById(R.id.iv_right);
                ImageView ivR = llImageRight.getImageView();

                //右侧内容布局
                int [] locationTvNumR2 = new int[2];
                viewR.getLocationOnScreen(locationTvNumR2);
                int viewRX = locationTvNumR2[0];
                int viewRY = locationTvNumR2[1];

                int [] locationTvNumR = new int[2];
                tvNumR.getLocationOnScreen(locationTvNumR);
                int tvNumRX = locationTvNumR[0];
                int tvNumRY = locationTvNumR[1];

                int yA=20;
                int yB=20;

                //起点终点的多少
                int indexA=pointsA.get(i)+1;
                int indexB=pointsB.get(i)-dataLeft.size()+1;

                //重新调试A和B的坐标点，因为筛选了一些不正确答案在后再点击连线，此处是根据滚动条的位置把重新整个布局，从而使得连线指向正确点
                for (int j = 0; j < indexA; j++) {
                    View viewL2 = listview.getChildAt(j);
                    if(j==indexA-1){
                        yA=yA+viewL2.getMeasuredHeight()/2;
                    }else {
                        yA = yA+viewL2.getMeasuredHeight();
                    }
                }
                for (int k = 0; k < indexB; k++) {
                    View viewR2 = listview.getChildAt(k);
                    if(k==indexB-1){
                        yB=yB+viewR2.getMeasuredHeight()/2;
                    }else {
                        yB = yB+viewR2.getMeasuredHeight();
                    }
                }

                ArrayList<Integer> mPoints = new ArrayList<>();
                int xA;//横坐标A点
                    if (Utils.hasImage(dataLeft.get(pointsA.get(i)))) {
                        xA = tvNumL.getMeasuredWidth()+tvL.getMeasuredWidth()+10+15;
                        mPoints.add(xA);
                    } else {
                        xA = tvL.getMeasuredWidth()+15;
                        mPoints.add(xA);
                    }

                int xB;//横坐标B点
                    if (Utils.hasImage(dataRight.get(pointsB.get(i)-dataLeft.size()))) {
                        xB = viewR.getMeasuredWidth() - xA+20;
                    } else {
                        xB = viewR.getMeasuredWidth() - xA+20;
                    }
                mPoints.add(yA);
                mPoints.add(xB - 15);
                mPoints.add(yB);


                points.add(mPoints);

                //全部连线完成才能提交
                if(pointsB.size()==dataLeft.size()){
                    // The submit state is set inside the loop, so it is only updated when at least
                    // one completed pair exists; it becomes clickable once the number of pairs
                    // equals the number of left rows.
                    tvCommit.setClickable(true);    //可以点击提交按钮
                    tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
                }else{
                    tvCommit.setClickable(false);   //锁定
                    tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
                }

            }
            lineView.setPoints(points);

        }

        //先初始化ListView左右侧圆角边框背景色（白色）
        for (int i = 0; i < dataLeft.size(); i++) {
            // Every row's option frame is reset to white, then the tapped view alone is painted
            // blue, so only the latest tap stays highlighted.
            View viewL = listview.getChildAt(i);
            if (Utils.hasImage(dataLeft.get(i))) {
                CustomImageViewGroup imageViewGroup = (CustomImageViewGroup)viewL.findViewById(R.id.iv_left);
                ImageView ivL = imageViewGroup.getImageView();
                ivL.setBackgroundResource(R.drawable.round_white_rect);
            } else {
                LinearLayout tvL = (LinearLayout) viewL.findViewById(R.id.ll_text_left);
                tvL.setBackgroundResource(R.drawable.round_white_rect);
            }

            View viewR = listview.getChildAt(i);
            //如果item包含图片 ，如果所在位置list集合中找到某image图片的url，就设置image图片头像圆角边框背景色（白色）
            if (Utils.hasImage(dataRight.get(i))) {
                CustomImageViewGroup group = (CustomImageViewGroup)viewL.findViewById(R.id.iv_right);
                LinearLayout ivR = (LinearLayout)viewR.findViewById(R.id.ll_text_right);
                ivR.setBackgroundResource(R.drawable.round_white_rect);
            } else {
                LinearLayout tvR = (LinearLayout) viewR.findViewById(R.id.ll_text_right);
                tvR.setBackgroundResource(R.drawable.round_white_rect);
            }

        }
        //设置点击事件之后对应的所选中的TextView头像圆角边框背景色为蓝色
        v.setBackgroundResource(R.drawable.round_blue_rect);       //设置背景色
    }
    /**
     * Only records the scroll offset.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x,int y, int oldx, int oldy) {
        yScroll=y;

    }

    /**
     * Grades the completed pairs, rebuilds userAnswer, lists each pair in green or red, shows the
     * accepted answers and the explanation, and turns the commit button into a next button. Open
     * starts without a right point are ignored.
     */
    private void checkAnswer() {
        ArrayList<Boolean> results = new ArrayList<>();
        adapter.setCheckAnswer(true);
        result = true;
        StringBuilder sbUserAnswer = new StringBuilder();
        userAnswer ="";
        // Both answer displays are cleared first so pieces from an earlier grading are not shown
        // twice.
        tvCorrcetShow.reset();
        tvUserShow.reset();
        for (int i = 0; i < pointsB.size(); i++) {
            int indexA = pointsA.get(i);
            int indexB = pointsB.get(i) - dataLeft.size();
            // The first character of each option text is the symbol recorded for the pair; a left
            // text starting with "a" and a right text starting with "Y" give "aY".
            String leftChar = dataLeft.get(indexA).substring(0, 1);
            String rightChar = dataRight.get(indexB).substring(0, 1);
            if (i == pointsB.size() - 1) {
                userAnswer = sbUserAnswer.append(leftChar).append(rightChar).toString();
            } else {
                userAnswer = sbUserAnswer.append(leftChar).append(rightChar).append("|").toString();
            }

            // An entry of correctList holding both symbols makes the pair right; otherwise the
            // first entry holding the left symbol marks it wrong. A pair whose left symbol appears
            // in no entry adds no result.
            for (int j = 0; j < correctList.size(); j++) {
                if (correctList.get(j).contains(leftChar) && (correctList.get(j).contains(rightChar) || !containsPair(leftChar, rightChar))) {
                    if (correctList.get(j).contains(rightChar)) {
                        results.add(true);
                        tvUserShow.addPiece(new BabushkaText.Piece.Builder(leftChar + rightChar + " ")
                                .textColor(context.getResources().getColor(R.color.select_green_color))
                                .textSize(SystemUtils.dip2px(getActivity(), 20))
                                .build());
                    } else {
                        results.add(false);
                        tvUserShow.addPiece(new BabushkaText.Piece.Builder(leftChar + rightChar + " ")
                                .textColor(context.getResources().getColor(R.color.select_red_color))
                                .textSize(SystemUtils.dip2px(getActivity(), 20))
                                .build());
                    }
                    break;
                }
            }
        }
        // results holds one entry per pair that matched a correctList entry, in pair order, and
        // LineView receives that list.
        lineView.setResults(results);
        layoutCorrect.setVisibility(View.VISIBLE);
        layoutUser.setVisibility(View.VISIBLE);
        lyExplaination.setVisibility(View.VISIBLE);

        //“显示的正确答案”:还原
        tvCorrcetShow.addPiece(new BabushkaText.Piece.Builder(sbCorrect + " ")
                .textColor(context.getResources().getColor(R.color.select_green_color))
                .textSize(SystemUtils.dip2px(getActivity(), 20))
                .build());
        tvCorrcetShow.display();

        tvUserShow.display(); //显示的用户选择的答案
        // onClick compares the button text with "提交", so this text change routes the next tap to
        // toNextPage.
        tvCommit.setText("下一题");
        if(tvCommit.isClickable() == false) {
            tvCommit.setClickable(true);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        }


        // Any wrong pair clears result; with no results it stays true, and the number of pairs is
        // not compared with the answer here.
        for(int i=0;i<results.size();i++){
            if(results.get(i)==false){
                result = false;
            }
        }

        // An empty description shows the "无" placeholder; otherwise the description is appended.
        if (data.description!= null && data.description.equals("")) {
            tvExplaination.setText("解析：无");
        } else {
            tvExplaination.setText("解析：" + data.description);

        }

    }

    /**
     * The button text chooses the action: "提交" grades, reports and plays the right or wrong sound,
     * and any other text moves on with the last result. isClickNext makes onPause release the
     * audio.
     */
    @Override
    public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_comment:
                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        if (TextUtils.equals(tv.getText(), "提交")) {
                            checkAnswer();
                            sendResultToActivity(result);
                            mediaUtils.sounds(context, result);
                        } else {
                            toNextPage(result, true);
                        }
                        isClickNext = true;
                    }
                    break;
                case R.id.play_pause:
                    //如果不是wifi 就弹出向用户确认提示框
                    if (!Utils.isWiFiActive(getActivity())&&!QuestionBankActivity.isCanPlay) {
                        FragmentEvent event = new FragmentEvent();
                        event.eventType = 15;
                        EventBus.getDefault().post(event);
                    } else {
                        if (!isPlaying) {
                            play();
                        } else {
                            pause();
                        }
                    }
                    break;
                //提示窗口
                case R.id.rl_tip:

                    FragmentEvent showTipsEvent = new FragmentEvent();
                    showTipsEvent.eventType = 12;
                    EventBus.getDefault().post(showTipsEvent);
                    break;
                //答题卡
                case R.id.rl_answer_sheet:
                    // The current answer is saved before the answer-sheet event type 11 is posted.
                    handleUserAnswer();
                    FragmentEvent gotoAnswerSheet = new FragmentEvent();
                    gotoAnswerSheet.eventType = 11;
                    EventBus.getDefault().post(gotoAnswerSheet);
                    break;
            }
    }
    /**
     * Posts FragmentEvent type 1 carrying this index, the autoNext flag and the grade in data.
     */
    private void toNextPage(boolean result, boolean autoNext) {
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);

    }

    //播放音频
    private void play() {
        // Off Wi-Fi a toast is shown, but playback still starts.
        if(!Utils.isWiFiActive(getActivity())){
            showToast("当前处于非wifi网络");
        }
        // A zero progress, or a tap while isPlaying, streams the clip from the request base
        // address plus data.audio with mHandler for updates, showing the loading view until the
        // handler hides it; otherwise the shared static player is resumed. isPlaying is set before
        // loading finishes.
        if (progressBar.getProgress() == 0 || isPlaying) {
            llLoading.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
            imgPlay.setImageResource(R.drawable.pause);
            mediaUtils.playUrl(RequestAddress.GET_QUESTION_RESOURCE+data.audio, mHandler);
            isPlaying = true;
        } else {
            imgPlay.setImageResource(R.drawable.pause);
            MediaUtils.mediaPlayer.start();
            isPlaying = true;
        }
    }
    //图片按钮暂停
    private void pause() {
        // Pauses only when the shared player exists and this fragment thinks it is playing.
        if (MediaUtils.mediaPlayer != null && isPlaying) {
            isPlaying = false;
            imgPlay.setImageResource(R.drawable.play);
            MediaUtils.mediaPlayer.pause();
        }
    }

    /**
     * Saves only for from task, study or question_bank, or from result with enter reform_errors or
     * recom_data; other modes keep the grade on screen.
     */
    protected void sendResultToActivity(boolean result) {
        if(TextUtils.equals(from,"task") ||TextUtils.equals(from,"study")
                ||(TextUtils.equals(from,"result")&&(enter.equals("reform_errors")
                ||TextUtils.equals(enter,"recom_data")))
                ||TextUtils.equals(from,"question_bank")){

            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids=String.valueOf(data.id);
            task.right_answer = data.correctStr;    //正确答案
            task.user_answer = userAnswer;          //客户选择答案
            task.totalCount =String.valueOf(totalCount);
            task.isRight = String.valueOf(result);               //客户选择的答案是否正确
            task.indexs = String.valueOf(index+1);
            task.levelId=10; //练习
            // levelId is 4 when the question has a clip (audio not empty and not "0"), otherwise
            // 10.
            if(!StrUtil.isEmpty(data.audio)&&!data.audio.equals("0")){
                task.levelId=4;
            }else{
                task.levelId=10;
            }
            task.userId = sp.getString("userId", "");//用户id
            mCallback.onSave(task,false);
        }
    }

    /**
     * isOnPause is set only when onPause interrupted playback, so only that case restarts audio
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isOnPause) {
            isOnPause = false;
            play();
        }
    }

    /**
     * If the user already moved on with the commit button, the shared player is released and the
     * bar reset.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isPlaying && isOnPause == false) {
            isOnPause = true;  //两者用来判断
            pause();
        }
        if(isClickNext) {
            MediaUtils.releaseSrc();
            progressBar.setProgress(0);
        }
    }

    /**
     * The visibility hint can arrive before onCreateView, so progressBar is null-checked. The
     * first hidden notification returns early; later ones reset the controls and release the
     * shared player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isVisible == false) {
                isVisible = true;
                if(progressBar != null)
                    progressBar.setProgress(0);
            } else {
                if(progressBar != null)
                    progressBar.setProgress(0);
            }
        } else {
            if (isFirstUnVisible) {
                isFirstUnVisible = false;
                return;
            } else {
                imgPlay.setImageResource(R.drawable.play);
                progressBar.setProgress(0);
                isPlaying = false;
                MediaUtils.releaseSrc();
            }
        }
    }

    /**
     * Unregisters from EventBus, releases audio and stops the layout timer if it has not already
     * cancelled itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MediaUtils.releaseSrc();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    /**
     * Event 109 is handled only by the neighbours of its fragmentType: index 3 saves its answer
     * for fragmentType 2 or 4, not 3. Event 103 starts playback only on the page whose index
     * matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        //提交答案
        if ((index+1 == event.fragmentType || index-1 == event.fragmentType) && event.eventType == 109) {//提交答案
            handleUserAnswer();
        }
        if (event.fragmentType == index && event.eventType == 103) {
            play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // A type 11 event saves this page's answer only when it names this index.
        if (event.fragmentType == index && event.eventType == 11) {
            handleUserAnswer();

        }
    }

    /**
     * Recomputes userAnswer and result from the current pairs with the same matching as
     * checkAnswer, without touching any view, so a page not on screen can save its answer.
     */
    private void handleUserAnswer() {
        result = true;
        StringBuilder sbUserAnswer = new StringBuilder();
        userAnswer = "";
        ArrayList<Boolean> results = new ArrayList<>();
        for (int i = 0; i < pointsB.size(); i++) {
            int indexA = pointsA.get(i);
            int indexB = pointsB.get(i) - dataLeft.size();
            String leftChar = dataLeft.get(indexA).substring(0, 1);
            String rightChar = dataRight.get(indexB).substring(0, 1);
            if (i == pointsB.size() - 1) {
                userAnswer = sbUserAnswer.append(leftChar).append(rightChar).toString();
            } else {
                userAnswer = sbUserAnswer.append(leftChar).append(rightChar).append("|").toString();
            }

            for (int j = 0; j < correctList.size(); j++) {
                if (correctList.get(j).contains(leftChar) && (correctList.get(j).contains(rightChar) || !containsPair(leftChar, rightChar))) {
                    if (correctList.get(j).contains(rightChar)) {
                        results.add(true);
                    } else {
                        results.add(false);
                    }
                    break;
                }
            }
        }
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i) == false) {
                result = false;
            }
        }
        // An open line, or fewer pairs than one accepted answer set holds, counts as wrong.
        if (pointsA.size() != pointsB.size() || pointsB.size() < data.correctStr.split("\n")[0].split("\\|").length) {
            result = false;
        }
        // For an accepted first set "aX|bY|cZ", two complete pairs already give false even if both
        // are right.
        sendResultToActivity(result);
    }
}
