/*
 * Shows one single-choice listening question inside a pager: it reads the question and its mode
 * (from, enter) from the fragment arguments, then builds the option rows from a "|"-separated
 * options string. It also restores any earlier answer and lets the user pick, unpick and commit an
 * option. The build order is fixed: onCreateView sets the fields, initView binds the views,
 * initData runs, and initOptions then sets mType and refills data.list before the list or grid
 * adapter is created from it. Selection state lives on the shared QuestionsObject (isFirst,
 * finalI, isRight, isCommit), which the click listeners, the commit handler and the analysis panel
 * all read. Audio goes through MediaUtils and its static mediaPlayer, with progress reported back
 * to mHandler. Results leave through the static mCallback, and page changes travel as EventBus
 * FragmentEvent/ActivityEvent posts.
 */
package com.zalrilio.testbank.question.fragment.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.adapter.listener.SingleChooseGridAdapter;
import com.zalrilio.testbank.question.adapter.listener.SingleChooseListAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.LogUtil;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.MyGridView;
import com.zalrilio.testbank.view.MyListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenChooseSingleFragment extends BaseFragment implements
		View.OnClickListener {
	private Context mContext;
	/**
	 * The question being shown. Its list, isFirst, finalI, isRight and isCommit fields carry the
	 * selection from the click listeners to the commit handler and showAnalysis.
	 */
	private QuestionsObject data;

	private TextView tvTitle, tvSubject,tvTotalNum;
	private LinearLayout rlSubjectPicture;
	private ImageView imgPlay;
	private ProgressBar progressBar;

	private MyListView listview;
	private MyGridView gridview;

	/**
	 * Only the adapter that matches mType is created in initData; the other one stays null, so any
	 * code that touches an adapter must check mType first.
	 */
	private SingleChooseListAdapter tAdapter;
	private SingleChooseGridAdapter pAdapter;

	private RelativeLayout rlBottom;
	private LinearLayout llLoading;
	private TextView tvCommit;
	private TextView tvNext;
	private ImageView imgCollection;
	private TextView tvCollection;
	private TextView tvCurrentNum;
	private RelativeLayout rlCollection, rlTip, rlSheet;
	private RelativeLayout rlAnalysis;
	private LinearLayout llContent, llCorrectAnswer, llYourAnswer, llOriginal,
			llTranslate, llAnalysis;
	private TextView tvCorrectAnswer, tvYourAnswer, tvOriginal, tvTranslate,
			tvAnalysis;
	private SharedPreferences sp;
	private MediaUtils mediaUtils;
	/**
	 * Read from the "config" preferences; the value "collect" hides the tip entry in the review
	 * modes.
	 */
	private CharSequence questionBankType;
	private static final String FRAGMENT_INDEX = "fragment_index";
	private String unit;
	private String part;
	/**
	 * Together with enter, this decides which buttons are visible, where a stored answer is loaded
	 * from and whether a result gets saved.
	 */
	private String from;
	private String taskId;
	private int totalCount;
	private String enter;
	private DataProvider dataProvider;
	private View mView;

	/**
	 * Filled by initOptions, which splits correctStr on "|"; when correctStr has no "|", the whole
	 * string is appended as a single entry.
	 */
	List<String> correctStrs = new ArrayList<String>();
	List<String> userAnswers = new ArrayList<String>();
	// 用户选择的答案
	private String userAnswer = "";

	/**
	 * Stays -1 until initOptions sets it to 1 (list) or 2 (grid); the commit handler treats every
	 * value other than 1 as grid.
	 */
	private int mType = -1;
	/**
	 * Position of this question in the pager. It is matched against event fragmentType and used to
	 * index stored answer rows.
	 */
	private int index = -1;

	/**
	 * True from play() until pause, a completion message or a hidden page resets it; onClick uses
	 * it to choose between play and pause.
	 */
	private boolean isPlaying;
	/**
	 * Set by onPause only when audio was playing, so that onResume knows to restart playback.
	 */
	private boolean isOnPause;
	private boolean isRight;
	/**
	 * Set once the result has been handed to mCallback; after that, onPause releases the player
	 * and clears the progress.
	 */
	private boolean isClickNext;

	/**
	 * 回调接口应用
	 */
	public static SaveDataCallBack mCallback;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 18:
				llLoading.setVisibility(View.GONE);
				imgPlay.setVisibility(View.VISIBLE);
				break;
			case 13:
				isPlaying = false;
				llLoading.setVisibility(View.GONE);
				imgPlay.setImageResource(R.drawable.play);
				imgPlay.setVisibility(View.VISIBLE);
				break;
			case 9:
				isPlaying = false;
				progressBar.setProgress(0);
				imgPlay.setImageResource(R.drawable.play);
				break;
			case 16:
				// Skips the update while the user is pressing the bar, so the bar does not jump
				// under their finger.
				if (MediaUtils.mediaPlayer != null
						&& !progressBar.isPressed()) {
					int progress = MediaUtils.mediaPlayer
							.getCurrentPosition();
					// The maximum is the duration minus 50. For example, with a duration of 10050
					// and a position of 5000, the max is 10000 and the logged value is "50%".
					progressBar.setMax(MediaUtils.mediaPlayer.getDuration()-50);
					progressBar.setProgress(progress);
					NumberFormat numberFormat = NumberFormat.getInstance();
					// 设置精确到小数点后2位
					numberFormat.setMaximumFractionDigits(2);
					String result = numberFormat
							.format((float) progress
									/ (float) (MediaUtils.mediaPlayer
											.getDuration()-50)
									* 100);
					Log.e("currentPosition", result + "%");
				}
				break;
			}
		}
	};

	/**
	 * Ignored once the adapter is committed. Tapping the option already chosen unselects it and
	 * greys the commit button. Tapping any other option selects only that one.
	 */
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!tAdapter.isCommit()) {
				if (!data.isFirst) {// 不是第一次点击
					// Example: the user taps B, so finalI is 1 and isFirst is false. Tapping B
					// again sets isFirst true, which makes the commit button do nothing. Tapping C
					// instead clears B and sets finalI to 2.
					if (position == data.finalI) {// 连续点击 同一个选项
						data.list.get(position).isUserClick = false;
						data.isFirst = true;
						tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
						tAdapter.upDateList(data.list);
						return;
					}
					for (int i = 0; i < data.list.size(); i++) {
						if (i == position) {
							data.finalI = position;
							data.list.get(position).isUserClick = true;
						} else {
							data.list.get(i).isUserClick = false;
						}
					}
				} else {
					data.finalI = position;
					data.list.get(position).isUserClick = true;
					data.isFirst = false;
				}
				// 答案
				String answer = data.list.get(position).answer;
				userAnswer = answer;
				// 判断正确选项
				if (TextUtils.equals(
						StrUtil.specialToNormal(answer),
						StrUtil.specialToNormal(data.correctStr))) {
					data.isRight = true;
				} else {
					data.isRight = false;
				}

				// The blue background only signals a selection; commit itself checks isFirst, not
				// the colour.
				tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
				tAdapter.upDateList(data.list);
			}
		}
	};

	// question_gridview选项 点击监听
	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!pAdapter.isCommit()) {
				if (!data.isFirst) {
					if (position == data.finalI) {
						data.list.get(position).isUserClick = false;
						data.isFirst = true;
						tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
						pAdapter.upDateList(data.list);
						return;
					}
					for (int i = 0; i < data.list.size(); i++) {
						if (i == position) {
							data.list.get(position).isUserClick = true;
							data.finalI = position;
						} else {
							data.list.get(i).isUserClick = false;
						}
					}
				} else {
					data.finalI = position;
					data.list.get(position).isUserClick = true;
					data.isFirst = false;
				}
				// 答案
				String answer = data.list.get(position).answer;
				userAnswer = answer;

				// 判断正确选项
				if (TextUtils.equals(
						StrUtil.specialToNormal(answer),
						StrUtil.specialToNormal(data.correctStr))) {
					data.isRight = true;
				} else {
					data.isRight = false;
				}

				tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
				pAdapter.upDateList(data.list);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fields from the bundle must be set before initView, because initView reads from,
		// enter, index and totalCount. Without arguments, data stays null and initData skips all
		// question content.
		Bundle bundle = getArguments();
		if (bundle != null){
			QuestionParamModel questionParamModel = (QuestionParamModel)bundle.getSerializable("questionParam");
			index = questionParamModel.getIndex();
			unit = questionParamModel.getUnit();
			part = questionParamModel.getPart();
			from = questionParamModel.getFrom();
			taskId = questionParamModel.getTaskId();
			totalCount = questionParamModel.getTotalCount();
			enter = questionParamModel.getEnter();
			data = questionParamModel.getQuestionsObject();
			mCallback = QuestionBankAdapter.getCallback();
		}
		mContext = getActivity();
		dataProvider = DataProvider.getInstance();
		sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		questionBankType = sp.getString("questionBankType", "");
		mediaUtils = new MediaUtils(mContext);
		mView = inflater.inflate(R.layout.fragment_question_listen_single_choose, null,
				false);
		// The guard stops a second registration when the view is inflated again; unregistering
		// happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initView(mView);
		return mView;
	}

	private void initView(View v){
		
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvCurrentNum = (TextView) v.findViewById(R.id.tv_Num1);
		tvTotalNum =  (TextView) v.findViewById(R.id.tv_Num2);
		tvTotalNum.setText("/"+totalCount);

		// In question_bank and these result modes, the shown number comes from
		// Utils.getUpscoreSQId; otherwise the int sum happens first, so index 0 shows "1 ".
		if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "look_answer") || 
				TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")))) {
			tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
		} else {
			tvCurrentNum.setText(index + 1 + " ");
		}
		// 获取标题
		String title = Utils.getNewContent(getActivity() ,data, enter);


		tvTitle.setText(Html.fromHtml(title));

		// 单选
		listview = (MyListView) v.findViewById(R.id.list_view);
		// 两栏(图片)
		gridview = (MyGridView) v.findViewById(R.id.grid_view);
		// Both listeners are always attached; initOptions decides which view is visible.
		listview.setOnItemClickListener(listClickListener);
		gridview.setOnItemClickListener(gridClickListener);

		tvSubject = (TextView) v.findViewById(R.id.tv_question);
		rlSubjectPicture = (LinearLayout) v
				.findViewById(R.id.rl_subject_picture);

		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		// Starting from 0 matters, because play() treats progress 0 as audio that still needs
		// loading.
		progressBar.setProgress(0);
		LogUtil.e("SLEnglish", "progressBar======>" + progressBar.getProgress());
		llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);

		imgPlay = (ImageView) v.findViewById(R.id.play_pause);
		imgPlay.setOnClickListener(this);

		tvCommit = (TextView) v.findViewById(R.id.tv_commit);
		tvCommit.setOnClickListener(this);

		tvNext = (TextView) v.findViewById(R.id.tv_next);
		tvNext.setOnClickListener(this);

		rlBottom = (RelativeLayout) v.findViewById(R.id.upscore_bottom);

		imgCollection = (ImageView) v.findViewById(R.id.img_collection);
		tvCollection = (TextView) v.findViewById(R.id.tv_collection);
		rlCollection = (RelativeLayout) v.findViewById(R.id.rl_collection);
		rlCollection.setOnClickListener(this);

		rlTip = (RelativeLayout) v.findViewById(R.id.rl_tip);
   		rlTip.setOnClickListener(this);

		rlSheet = (RelativeLayout) v.findViewById(R.id.rl_answer_sheet);
		rlSheet.setOnClickListener(this);
		// Answer-sheet, bank and review modes hide commit, next and the bottom bar; the tip entry
		// is dropped as well for recom_data or a "collect" bank. All other modes show commit; the
		// bottom bar is hidden in both branches.
		if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "answer_sheet") || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "look_answer") ||
				TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")))) {
			tvCommit.setVisibility(View.GONE);
			tvNext.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
			if (TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType, "collect")){
				rlTip.setVisibility(View.GONE);
			}
		} else {
			rlBottom.setVisibility(View.GONE);
			tvCommit.setVisibility(View.VISIBLE);
		}

		// 解析布局
		rlAnalysis = (RelativeLayout) v.findViewById(R.id.layout_analysis);
		llContent = (LinearLayout) v.findViewById(R.id.ll_content);
		llCorrectAnswer = (LinearLayout) v.findViewById(R.id.ll_correct_answer);
		llYourAnswer = (LinearLayout) v.findViewById(R.id.ll_your_answer);
		llOriginal = (LinearLayout) v.findViewById(R.id.ll_original);
		llTranslate = (LinearLayout) v.findViewById(R.id.ll_translate);
		llAnalysis = (LinearLayout) v.findViewById(R.id.ll_analysis);

		tvCorrectAnswer = (TextView) v.findViewById(R.id.tv_correct_answer);
		tvYourAnswer = (TextView) v.findViewById(R.id.tv_your_answer);
		tvOriginal = (TextView) v.findViewById(R.id.tv_original);
		tvTranslate = (TextView) v.findViewById(R.id.tv_translate);
		tvAnalysis = (TextView) v.findViewById(R.id.tv_analysis);


		// Must run after every view above is bound, because it writes into them.
		initData();
	}

	private void initData(){

		if (data != null){
		// Runs before the adapters are built, since it sets mType and rebuilds data.list.
		initOptions();
		// 题目
			if (!TextUtils.equals(data.subject, "0") && !TextUtils.equals(data.subject, "")) {
				tvSubject.setVisibility(View.VISIBLE);
				tvSubject.setText(data.subject);
			} else {
				tvSubject.setVisibility(View.GONE);
			}

		// 选项
		if (mType == 1) {
			tAdapter = new SingleChooseListAdapter(getActivity(), data.list);
			listview.setAdapter(tAdapter);
			tAdapter.setCommit(data.isCommit);
			tAdapter.upDateList(data.list);
		} else if (mType == 2) {
			pAdapter = new SingleChooseGridAdapter(getActivity(), data.list);
			gridview.setAdapter(pAdapter);
			pAdapter.setCommit(data.isCommit);
			pAdapter.upDateList(data.list);
		}
		
		 // A committed question hides commit; next appears only for task, study or the result
		 // check-answer entries, and the analysis is shown at once.
		 if (data.isCommit) {
			 tvCommit.setVisibility(View.GONE);
			 
				if (TextUtils.equals(from, "task")
						|| TextUtils.equals(from, "study")
						|| (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "check_answer_listen")))) {
					tvNext.setVisibility(View.VISIBLE);
			}
		 
			showAnalysis();
		 }
		 
			 
				// Turns the commit button blue again when a selection was restored.
				if (!data.isFirst){                        
					tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
				}
				
		// Splits multiple picture names on "|". Each one becomes an image half the screen wide
		// with a 5dp top margin, loaded from GET_QUESTION_RESOURCE plus the name.
		if (Utils.hasImage(data.picture)) {
			List<String> pictures = new ArrayList<String>();
			if (data.picture.contains("|")) {
				pictures = StrUtil.getList(data.picture, "\\|");
			} else {
				pictures.add(data.picture);
			}
			for (String string : pictures) {
				string = string.substring(0, string.length());
				CustomImageViewGroup imageView = new CustomImageViewGroup(
						mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = SystemUtils.getScreentWidth(mContext) / 2;
				int height = SystemUtils.dip2px(mContext, 5.0F);
				params.setMargins(0, height, 0, 0);
				imageView.setLayoutParams(params);
				String url = RequestAddress.GET_QUESTION_RESOURCE + string;
				imageView.setUrl(url);
				imageView.loadImage(url);
				rlSubjectPicture.addView(imageView);
			}
		}
		}
	}
	
	// 获取选项内容 并 判断该选择哪个选项
	private void initOptions() {
		List<String> strOptions = new ArrayList<String>();
		// 根据要显示的选项类型(listview还是gridview) 获取要显示的选项
		if (TextUtils.isEmpty(data.title)
				|| !Utils.hasImage(data.options)) {
			listview.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			mType = 1;
			// 获取选项内容
			strOptions = StrUtil
					.getList(data.options, "\\|");
		} else {
			listview.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			mType = 2;
			strOptions = StrUtil.getList(data.options,
					"\\|");
		}
		if (data.correctStr.contains("|")) {
			correctStrs = StrUtil.getList(
					data.correctStr, "\\|");
		} else {
			correctStrs.add(data.correctStr);
		}

		// Clearing first keeps options from doubling when the view is built again for the same
		// data.
		if (data.list.size() != 0) {
			data.list.clear();
		}
		
		for (String strOption : strOptions) {

			// Each piece must be at least one character long, or substring(0, 1) throws. For
			// example, "ACat" gives answer "A" and photo "Cat".
			String answerOption = strOption.substring(0, 1);// [ABCD....]选项
			String answerContent = strOption.substring(1, strOption.length());// 选项内容

			// 保存列表中所有UserAnswerItem数据
			UserAnswerItem item = new UserAnswerItem();
			item.photo = answerContent;
			item.answer = answerOption;

			// 判断正确选项
			if (TextUtils.equals(StrUtil.specialToNormal(data.correctStr), StrUtil.specialToNormal(answerOption))) {
				item.isRight = true;
			} else {
				item.isRight = false;
			}
			data.list.add(item);
		}
			List<TaskDetailsEntity> taskDetailsEntities = null;
			// For the bank, the stored row at index gives the earlier answer. getAnswerOptionIndex
			// returns -1 when there is none; otherwise that option is marked, and isFirst goes
			// false so commit works.
			if (TextUtils.equals(from, "question_bank")) {
				taskDetailsEntities = dataProvider.getQuestionData(taskId ,"" , "" , "",false);
				if (taskDetailsEntities != null && index < taskDetailsEntities.size() && taskDetailsEntities.get(index) != null){
					
					int itemOption = StrUtil.getAnswerOptionIndex(taskDetailsEntities.get(index).user_answer);
					
				if (itemOption != -1) {
					data.list.get(itemOption).isUserClick = true;
					data.isFirst = false;
					data.finalI = itemOption;
					userAnswer = taskDetailsEntities.get(index).user_answer;
				}
				}
			}
			else if (TextUtils.equals(from, "result")) {
				// reform_errors resets the question to unanswered and loads nothing. The other
				// entries load stored rows through different DataProvider queries, and a row that
				// is found forces the question to committed with its stored answer and
				// correctness.
				if (TextUtils.equals(enter, "reform_errors")) {
					this.data.isCommit = false;
					this.data.isFirst = true;
				} else if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis")) {
					taskDetailsEntities = dataProvider.getQuestionData(taskId ,"" , "" , "",false);
				} else if (TextUtils.equals(enter, "check_answer")){
					taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
				} else if (TextUtils.equals(enter, "check_answer_listen")){
					taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "",false);
				}
				
				if (taskDetailsEntities != null && index < taskDetailsEntities.size() && taskDetailsEntities.get(index) != null) {
					this.data.isCommit = true;
					int itemOption = StrUtil
							.getAnswerOptionIndex(taskDetailsEntities.get(index).user_answer);
					if (itemOption != -1) {
						data.list.get(itemOption).isUserClick = true;
					}
					userAnswer = taskDetailsEntities.get(index).user_answer;
					// Stored correctness is the string "true" or anything else, matching
					// String.valueOf(result) in sendResultToActivity.
					if (TextUtils.equals(taskDetailsEntities.get(index).isRight, "true")){
						data.isRight = true;
					} else {
						data.isRight = false;
					}
				}
			} else if (!data.isFirst && data.finalI >= 0 && data.finalI < data.list.size()) {
				data.list.get(data.finalI).isUserClick = true;
				userAnswer = data.list.get(data.finalI).answer;
			}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			toNextPage(data.isRight);
			break;
		// Works only when an option is selected (isFirst is false). It locks the adapter, swaps
		// commit for next, shows the analysis, saves the result, flags isClickNext and plays the
		// right or wrong sound.
		case R.id.tv_commit:
			if (mType == 1) {
				if (!data.isFirst) {
					data.isCommit = true;
					tAdapter.setCommit(true);
					tAdapter.upDateList(data.list);
					tvCommit.setVisibility(View.GONE);
					tvNext.setVisibility(View.VISIBLE);
					showAnalysis();
					sendResultToActivity(data.isRight);
					isClickNext = true;
					mediaUtils.sounds(mContext, data.isRight);
				}
			} else {                                                                                                           
				if (!data.isFirst) {
					data.isCommit = true;
					pAdapter.setCommit(true);
					pAdapter.upDateList(data.list);
					tvCommit.setVisibility(View.GONE);
					tvNext.setVisibility(View.VISIBLE);
					showAnalysis();
					sendResultToActivity(data.isRight);
					isClickNext = true;
					mediaUtils.sounds(mContext, data.isRight);
				}
			}
			
			break;
		case R.id.play_pause:
			// Playback is allowed on Wi-Fi or when QuestionBankActivity.isCanPlay is set;
			// otherwise a type 15 event is posted instead.
			if (Utils.isWiFiActive(getActivity()) || QuestionBankActivity.isCanPlay){
			if (!isPlaying) {
				play();
			} else {
				pause();
				}
			}else{
				FragmentEvent event = new FragmentEvent();
				event.eventType = 15;
				EventBus.getDefault().post(event);
			}
			break;
		case R.id.rl_tip:
			FragmentEvent showTipsEvent = new FragmentEvent();
			showTipsEvent.eventType = 12;
			EventBus.getDefault().post(showTipsEvent);
			break;
		// This fragment's own FragmentEvent subscriber also receives type 11 posts and saves its
		// result when fragmentType equals index in the bank or recom_data modes.
		case R.id.rl_answer_sheet:
			FragmentEvent gotoAnswerSheet = new FragmentEvent();
			gotoAnswerSheet.eventType = 11;
			EventBus.getDefault().post(gotoAnswerSheet);
			break;
		}
	}

	/**
	 * The original and translation rows are always hidden here. The correct answer is shown in
	 * green, and the user's answer in green or red according to data.isRight. An empty description
	 * shows "无".
	 */
	private void showAnalysis() {
		rlAnalysis.setVisibility(View.VISIBLE);
		llTranslate.setVisibility(View.GONE);
		llOriginal.setVisibility(View.GONE);
		
		String strCorrectAnswer = StrUtil.specialToNormal(data.correctStr);
		tvCorrectAnswer.setText(strCorrectAnswer);
		tvCorrectAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));

		String yourAnswer = StrUtil.specialToNormal(userAnswer);
		tvYourAnswer.setText(yourAnswer);
		if (data.isRight) {
			tvYourAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));
		} else {
			tvYourAnswer.setTextColor(mContext.getResources().getColor(R.color.select_red_color));
		}

		if (data.description != null
				&& data.description.length() != 0) {
			tvAnalysis.setText(data.description);
		} else {
			tvAnalysis.setText("无");
		}
	}

	// 播放音频
	private void play() {

		// Off Wi-Fi it only shows a toast; playback still goes ahead.
		if (!Utils.isWiFiActive(getActivity())){
			showToast("当前处于非wifi网络");
		}
		LogUtil.e("SLEnglish", "play=progress==>" + progressBar.getProgress());
		// Progress 0 means nothing has played yet, so the URL is loaded and the loader shown until
		// the handler reports back. Example: after a pause at position 3000, progress is non-zero
		// and isPlaying is false, so start() resumes the existing player.
		if (progressBar.getProgress() == 0 || isPlaying) { // 没有加载过音频
			llLoading.setVisibility(View.VISIBLE);
			imgPlay.setVisibility(View.GONE);
			imgPlay.setImageResource(R.drawable.pause);
			mediaUtils.playUrl(RequestAddress.GET_QUESTION_RESOURCE
					+ data.audio, mHandler);
			isPlaying = true;
		} else { // 加载过音频,直接接着缓冲区里的 继续播放
			imgPlay.setImageResource(R.drawable.pause);
			MediaUtils.mediaPlayer.start();
			isPlaying = true;
		}
	}

	// 暂停音频
	private void pause() {
		// Does nothing when no player exists or nothing is playing, so repeated calls are
		// harmless.
		if (MediaUtils.mediaPlayer != null && isPlaying) {
			isPlaying = false;
			imgPlay.setImageResource(R.drawable.play);
			MediaUtils.mediaPlayer.pause();
		}

	}


	protected void sendResultToActivity(boolean result) {
		// A result is saved only in the task, study, question_bank, result/reform_errors and
		// result/recom_data modes. With from equal to "result", enter must be non-null, because
		// enter.equals is called on it directly.
		if (TextUtils.equals(from, "task")
				|| TextUtils.equals(from, "study")
				|| (TextUtils.equals(from, "result") && (enter.equals("reform_errors")
						||TextUtils.equals(enter, "recom_data")))
				|| TextUtils.equals(from, "question_bank")) {
			TaskDetailsEntity task = new TaskDetailsEntity();
			task.part = part;
			task.unit = unit;
			task.taskId = taskId;
			task.ids = String.valueOf(data.id);
			task.right_answer = data.correctStr;
			task.user_answer = userAnswer;
			task.totalCount = String.valueOf(totalCount);
			// Stored as a 1-based position, while index is 0-based.
			task.indexs = String.valueOf(index + 1);
			task.isRight = String.valueOf(result);
			task.levelId = data.subType;
			task.userId = sp.getString("userId", "");
			mCallback.onSave(task, false);
		}
	}

	/**
	 * Posts type 1 with this page's index and the committed correctness, for the activity to move
	 * on.
	 */
	private void toNextPage(boolean result) {
		FragmentEvent event = new FragmentEvent();
		event.eventType = 1;
		event.fragmentType = index;
		event.data = result;
		EventBus.getDefault().post(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Review modes restart the bar from zero unless playback is being resumed.
		if ((TextUtils.equals(from, "question_bank")) || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")))){
			if (progressBar != null && !isOnPause) {
				progressBar.setProgress(0);
			}
		}
		// Resumes only playback that onPause interrupted.
		if (isOnPause){
			isOnPause = false;
			play();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isOnPause is set only when audio was actually playing, so onResume does not start audio
		// the user had never started.
		if (isPlaying && !isOnPause){
			isOnPause = true;
			pause();
		}
		// Once the result has been sent, the player is released and progress reset, so the next
		// play() loads again.
		if (isClickNext){
			MediaUtils.releaseSrc();
			progressBar.setProgress(0);
		}
	}

	// 页面可见状态标记
	private boolean isFirstUnVisible = true;
	private boolean isVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Both visible branches reset the progress, so every time the page is shown again, play()
		// reloads the audio.
		if (isVisibleToUser) {
			if (!isVisible) {
				isVisible = true;
				if (progressBar != null)
					progressBar.setProgress(0);
			} else {
				if (progressBar != null)
					progressBar.setProgress(0);
			}
		} else {
			if (isFirstUnVisible) {
				isFirstUnVisible = false;
			} else { 
				// imgPlay and progressBar are used without a null check here, so this branch
				// relies on the view having been created.
				imgPlay.setImageResource(R.drawable.play);
				progressBar.setProgress(0);
				isPlaying = false;
					MediaUtils.releaseSrc();
			}
		}
	}

	/**
	 * 处理ActivityEvent类型事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ActivityEvent event) {
		// Type 103 starts playback only on the page whose index matches.
		if (event.fragmentType == index) {
			switch (event.eventType) {
			case 103:
				play();
				break;
			}
		}
		// 切换到相邻页面时保存当前题的答题结果
		if ((index+1  == event.fragmentType || index-1 == event.fragmentType)) {
			switch (event.eventType) {  
			case 109:
				sendResultToActivity(data.isRight);
				isClickNext = true;
				break;
			}
		}
	}

	/**
	 * 处理FragmentEvent类型事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FragmentEvent event) {
		// Saves only for the matching page in the bank or recom_data modes; isClickNext then makes
		// onPause release the audio.
		if (event.fragmentType == index
				&& event.eventType == 11 &&
				(TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "recom_data"))))){
			sendResultToActivity(data.isRight);
			isClickNext = true;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here, not in onDestroyView, keeps events arriving while the view is torn
		// down but the fragment still exists.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Releases the player that all pages share, so audio stops even if another page had
		// started it.
		MediaUtils.releaseSrc();
	}
}
