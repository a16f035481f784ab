/*
 * Shows one sub-question of a multi-blank fill-in sentence item. The sentence for this index is
 * drawn in an MTextView with each '*' turned into an image placeholder, and after a delay an input
 * box is laid over each position the text view reports, with a number badge when there are
 * several. Loading is lazy: when the fragment becomes visible with no data, init runs after 500
 * ms, reads the arguments and the static dataMap, fills the correct-answer and analysis texts, and
 * subscribes to two RxBus events. Typing posts EventUpdateWXChoose with the "|"-joined answers and
 * a "|"-joined true/false list. EventCorrect reveals and colors the result, and
 * EventRefreshWXChoose redraws the item for another index.
 */
package com.zalrilio.testbank.question.fragment.multiScreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.event.EventCorrect;
import com.zalrilio.testbank.question.event.EventRefreshWXChoose;
import com.zalrilio.testbank.question.event.EventUpdateWXChoose;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.MTextView;
import com.zalrilio.testbank.view.MyEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class SentenceItemFragment extends Fragment {
	/**
	 * Question read from the arguments in init. It is null until then and again after
	 * onDestroyView, and setUserVisibleHint uses that null to decide whether to load.
	 */
	QuestionsObject data;
	/**
	 * Sub-question position within data. It picks the matching ';'-separated piece of correctStr,
	 * ss and description.
	 */
	private int index = 0;
	private int total = 0;

	/**
	 * These constants are passed to Utils.dp2px as widths, heights and margins, not used as text
	 * sizes.
	 */
	private static final int TEXTSIZE_110 = 110;
	private static final int TEXTSIZE_100 = 100;
	private static final int TEXTSIZE_30 = 30;
	private static final int TEXTSIZE_20 = 20;
	private static final int TEXTSIZE_3 = 3;
	private static final int DELAY_LOAD_50 = 50;
	private static final int DELAY_LOAD_500 = 500;
	private LinearLayout linearLayout;
	private MTextView mTextView;
	TextView mTvAnalysis;
	private TextView mTvCorrectAnswer;
	private TextView mTvYourAnswer;
	RelativeLayout mRlAnalysis;
	private List<String> mDbCurrUserAnswerList;
	private String from;
	private String mUserAnswer;
	private String mCorrectAnswer;
	List<String> mUserAnswerList;
	List<String> mCorrectAnswerList;
	/**
	 * Latest trimmed text per blank, keyed by blank number. postEvent reads keys 0..size-1 in
	 * order, so it expects contiguous keys starting at 0.
	 */
	TreeMap<Integer, String> mTreeMap;
	private String mDbUserChoose;
	/**
	 * Stored answer and stored correct answer for this index, '|'-separated per blank. They are
	 * seeded from dataMap in init and replaced by each EventRefreshWXChoose.
	 */
	String mAlreadUserAnswer;
	String mAlreadCorrAnswer;
	String ss;
	List<String> sentencesList;
	String sentences = "";
	List<MyEditText> myEditTexts;
	private RecyclerView recyclerView;
	private RelativeLayout relativeLayout;
	private List<TextView> textViews;
	TextView mSmallTitle;
	MyEditText et_answer;
	MyEditText myEditText;
	TextView tv;
	boolean mAlreadIsRight;
	/**
	 * One entry per blank, "null" while a blank has no text. In question_bank and recom_data modes
	 * it is joined with '|' on every keystroke.
	 */
	private List<String> sentenceList;
	private Context mContext;

	String CorrectStr;
	private List<String> correctAnswers;
	List<String> corrList;
	/**
	 * Static, so every instance reads the map passed to the most recent getInstance call. init
	 * looks up the keys db_user_answer, db_corr_answer and subType in it.
	 */
	private static HashMap<String, List<String>> dataMap;
	private List<String> smallTitle;
	EventUpdateWXChoose eventUpdateWXChoose;

	private Subscription subscription, refresh;
	/**
	 * Overlay rows added to relativeLayout, kept so addTextView can remove them before it builds
	 * new ones.
	 */
	private List<LinearLayout> linearLayouts = new ArrayList<>();
	View view;
	private String per_ss;
	/**
	 * Number of items before this group. It is added to index for the number shown in tv.
	 */
	int front_sum = 0;

	/**
	 * Simple values go into the arguments bundle, but the map goes into the static field, so it is
	 * not restored from the bundle.
	 */
	public static SentenceItemFragment getInstance(int index, int total, QuestionsObject data,
			int front_sum, String from,
			HashMap<String, List<String>> mDataMap) {
		SentenceItemFragment tif = new SentenceItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putInt("total", total);
		bundle.putSerializable("data", data);
		bundle.putInt("front_sum", front_sum);
		bundle.putString("from", from);
		dataMap = mDataMap;
		tif.setArguments(bundle);
		return tif;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_KEY", "WORKAROUND_FOR_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only inflates here. Child views are looked up later in init, which lazyLoadData
		// schedules.
		view = inflater.inflate(R.layout.choose_item, container, false);
		mContext = getActivity();
		return view;
	}

	/**
	 * On EventCorrect, shows the user's answers as "1.x 2.y " and locks and colors the boxes. It
	 * is registered at the end of init and unsubscribed in onDestroyView and onDestroy.
	 */
	private void registerObserver() {
		subscription = RxBus.getDefault().toObserverable(EventCorrect.class)
				.subscribe(new Action1<EventCorrect>() {
					@Override
					public void call(EventCorrect eventCorrect) {
						// Every instance receives the same bus event, so only the fragment visible
						// to the user inside a visible parent acts on it.
						if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) return;
						// 本地接收订阅后的操作
						mUserAnswer = eventCorrect.correct;
						// StringUtils.split drops empty tokens. For example, "cat|null|dog" gives
						// the text "1.cat 2.未作答 3.dog ", where a "null" token is shown as not
						// answered.
						mUserAnswerList = Arrays.asList(StringUtils.split(mUserAnswer, "|"));
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < mUserAnswerList.size(); i++) {
							String s;
							if (!TextUtils.equals(mUserAnswerList.get(i), "null")
									&& !TextUtils.isEmpty(mUserAnswerList.get(i))
									&& !TextUtils.equals(mUserAnswerList.get(i), "")) {
								s = (i + 1) + "." + mUserAnswerList.get(i) + " ";
							} else {
								s = (i + 1) + "." + "未作答" + " ";
							}
							sb.append(s);
						}
						mTvYourAnswer.setText(sb.toString());

						// Boxes are disabled before coloring, so a revealed answer can no longer
						// be edited.
						for (int i = 0; i < myEditTexts.size(); i++) {
							myEditTexts.get(i).setEnabled(false);
						}
						isShowDescription(mUserAnswer, mCorrectAnswer, myEditTexts);
					}
				});
	}

	/**
	 * Redraws this fragment for the sub-question index carried by EventRefreshWXChoose. If the
	 * stream completes or errors it subscribes again and replaces refresh.
	 */
	public void subscribeEvent() {
		refresh = RxBus.getDefault().toObserverable(EventRefreshWXChoose.class)
				.subscribe(new Subscriber<EventRefreshWXChoose>() {
					@Override
					public void onCompleted() {
						subscribeEvent();
					}

					@Override
					public void onError(Throwable e) {
						subscribeEvent();
					}

					@Override
					public void onNext(EventRefreshWXChoose eventRefreshWXChoose) {
						if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) return;
						int index = eventRefreshWXChoose.index;
						// Shows index+1 here, while init shows front_sum+index+1.
						tv.setText((index + 1) + "");
						per_ss = smallTitle.get(index);
						CorrectStr = data.correctStr;
						// Same derivation as init: correctStr is split by ';' per sub-question,
						// then by '|' per blank, and "null" or empty parts are shown as not
						// answered.
						correctAnswers = Arrays.asList(StringUtils.split(CorrectStr, ";"));
						mCorrectAnswer = correctAnswers.get(index);
						corrList = Arrays.asList(StringUtils.split(mCorrectAnswer, "|"));
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < corrList.size(); i++) {
							String corrStr = corrList.get(i);
							String s;
							if (!TextUtils.equals(corrStr, "null") && !TextUtils.isEmpty(corrStr)
									&& !TextUtils.equals(corrStr, "")) {
								s = (i + 1) + "." + corrStr + " ";
							} else {
								s = (i + 1) + "." + "未作答" + " ";
							}
							sb.append(s);
						}
						mTvCorrectAnswer.setText(sb.toString());
						mTvCorrectAnswer.setTextColor(Color.parseColor("#21d268"));

						mTvYourAnswer = (TextView) view.findViewById(R.id.tv_your_answer);
						mTvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
						String _description = data.description;
						// Only ';' is treated as a separator here. Without one, the whole
						// description is shown.
						if (_description.contains(";")) {
							List<String> list = Arrays.asList(StringUtils.split(_description, ";"));
							mTvAnalysis.setText("" + list.get(index));
						}else{
							mTvAnalysis.setText("" + data.description);
						}
						mSmallTitle.setVisibility(View.GONE);

						mTextView.setVisibility(View.VISIBLE);
						String s2 = Utils.getTKString(per_ss);
						SpannableString ss = new SpannableString(s2);
						// The loop stops one character before the end, so a '*' in the last
						// position gets no image span.
						for (int i = 0; i < s2.length() - 1; i++) {
							if (ss.charAt(i) == '*') {
								ImageSpan is = new ImageSpan(mContext, R.drawable.testbg_null_wxtk);
								ss.setSpan(is, i, i + 1, 0);
							}
						}
						mTextView.setMText(ss);
						mTextView.setTextSize(15);
						mTextView.invalidate();
						// The runnable runs 500 ms later, after the mAlready* fields below have
						// been set from this event. It therefore rebuilds, locks and colors the
						// blanks using this event's answers.
						Handler mDHandler = new Handler();
						mDHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								addTextView();
								for (int i = 0; i < myEditTexts.size(); i++) {
									myEditTexts.get(i).setEnabled(false);
								}
								isShowDescription(mAlreadUserAnswer, mAlreadCorrAnswer, myEditTexts);
							}
						}, 500);

						mAlreadUserAnswer = eventRefreshWXChoose.userStr;
						mAlreadCorrAnswer = eventRefreshWXChoose.correctStr;
						mAlreadIsRight = eventRefreshWXChoose.isTrue;
					}
				});
	}

	/**
	 * Colors "your answer" and the input boxes and shows the analysis panel. A match of the whole
	 * trimmed strings, ignoring case, paints every box green. Otherwise each box is compared on
	 * its own.
	 */
	public void isShowDescription(String mUserAnswer, String
			mCorrectAnswer, List<MyEditText> myEditTexts) {
		// Returns early when the fragment is not attached, because getResources would throw there.
		if (!isAdded()) return;
		// Example: "Cat|dog" against "cat|dog" lowercases to equal strings, so every box turns
		// green without a per-blank check.
		if (TextUtils.equals(mUserAnswer.trim().toLowerCase(), mCorrectAnswer.trim().toLowerCase())) {
			mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
			mRlAnalysis.setVisibility(View.VISIBLE);
			mTvAnalysis.setVisibility(View.VISIBLE);
			for (int i = 0; i < myEditTexts.size(); i++) {
				final MyEditText et = myEditTexts.get(i);
				et.postDelayed(new Runnable() {
					@Override
					public void run() {
						et.setBackgroundResource(R.drawable.btn_green_round_10);
					}
				}, DELAY_LOAD_50);
			}
		} else {
			mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
			mRlAnalysis.setVisibility(View.VISIBLE);
			mTvAnalysis.setVisibility(View.VISIBLE);
			for (int i = 0; i < myEditTexts.size(); i++) {
				final MyEditText et = myEditTexts.get(i);
				// splitPreserveAllTokens keeps empty tokens so positions stay aligned with the
				// boxes. For example, "cat||dog" gives ["cat","","dog"]. The correct side uses
				// split, which drops empty tokens.
				mUserAnswerList = Arrays.asList(StringUtils.splitPreserveAllTokens(mUserAnswer, "|"));
				mCorrectAnswerList = Arrays.asList(StringUtils.split(mCorrectAnswer, "|"));
				final String chooseUser = mUserAnswerList.get(i);
				final String chooseCorr = mCorrectAnswerList.get(i);
				et.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The per-box comparison is exact: case and spaces count. "cat||dog"
						// against "cat|bird|dog" paints green, red, green.
						if (TextUtils.equals(chooseCorr, chooseUser)) {
							et.setBackgroundResource(R.drawable.btn_green_round_10);
						} else {
							et.setBackgroundResource(R.drawable.btn_red_round_10);
						}
					}
				}, DELAY_LOAD_50);
			}
		}
	}

	/**
	 * Loads only once per view. data stays set after init, and onDestroyView clears it so the next
	 * visible hint loads again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint() && data == null) {
			lazyLoadData();
		}
	}

	/**
	 * init is posted 500 ms later on a Handler for the current thread's looper.
	 */
	public void lazyLoadData() {
		Handler mDHandler = new Handler();
		mDHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, DELAY_LOAD_500);
	}

	/**
	 * Any exception from here on is caught and printed, so a missing piece, such as correctStr
	 * having fewer ';' parts than index, leaves the remaining views and subscriptions unset.
	 */
	public void init() {
		try {
			index = getArguments().getInt("index");
			total = getArguments().getInt("total");
			data = (QuestionsObject) getArguments().get("data");
			front_sum = getArguments().getInt("front_sum");
			from = getArguments().getString("from");
			String subType = "";
			if (dataMap != null) {
				// The stored answers are read only when the list is long enough for this index.
				// Otherwise the mDbUserChoose and mAlready* fields stay null.
				if (dataMap.get("db_user_answer").size() > index) {
					mDbUserChoose = dataMap.get("db_user_answer").get(index);
					mAlreadUserAnswer = dataMap.get("db_user_answer").get(index);
					mAlreadCorrAnswer = dataMap.get("db_corr_answer").get(index);
				}
				if (dataMap.get("subType").size() > 0) {
					subType = dataMap.get("subType").get(0);
				}
			}
			tv = (TextView) view.findViewById(R.id.tv_Num1);
			// Example: front_sum 3 and index 1 show "5", and tv2 shows "/total".
			tv.setText((front_sum + index + 1) + "");
			TextView tv2 = (TextView) view.findViewById(R.id.tv_Num2);
			tv2.setText("/" + total);
			TextView tv3 = (TextView) view.findViewById(R.id.tv_title);
			String str = Utils.getNewContent(mContext, data, subType);
			tv3.setText(Html.fromHtml(str));

			mRlAnalysis = (RelativeLayout) view.findViewById(R.id.answer_analysis);
			mTvCorrectAnswer = (TextView) view.findViewById(R.id.tv_correct_answer);
			CorrectStr = data.correctStr;
			// Example: correctStr "a|b;c" at index 0 gives "a|b", shown as "1.a 2.b ".
			correctAnswers = Arrays.asList(StringUtils.split(CorrectStr, ";"));
			mCorrectAnswer = correctAnswers.get(index);
			corrList = Arrays.asList(StringUtils.split(mCorrectAnswer, "|"));
			mCorrectAnswerList = Arrays.asList(StringUtils.split(mCorrectAnswer, "|"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mCorrectAnswerList.size(); i++) {
				String s = (i + 1) + "." + mCorrectAnswerList.get(i) + " ";
				sb.append(s);
			}
			mTvCorrectAnswer.setText(sb.toString());
			mTvCorrectAnswer.setTextColor(Color.parseColor("#21d268"));
			mTvYourAnswer = (TextView) view.findViewById(R.id.tv_your_answer);
			mTvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
			String _description = data.description;
			// The description is cut by ';', or else by '|', and the piece at index is shown. The
			// "0" or empty test that selects "无" looks at the whole description, not at that
			// piece.
			if (_description.contains(";")) {
				List<String> list = Arrays.asList(StringUtils.split(_description, ";"));
				if (list != null && list.size()>index) {
					String description = list.get(index);
					if (TextUtils.equals(_description, "0") || TextUtils.isEmpty(_description)) {
						mTvAnalysis.setText("无");
					} else {
						mTvAnalysis.setText(""+description);
					}
				}
			} else if(_description.contains("|")){
				List<String> list = Arrays.asList(StringUtils.split(_description, "|"));
				if (list != null && list.size()>index) {
					String description = list.get(index);
					if (TextUtils.equals(_description, "0") || TextUtils.isEmpty(_description)) {
						mTvAnalysis.setText("无");
					} else {
						mTvAnalysis.setText(""+description);
					}
				}
			}else {
				if (TextUtils.equals(_description, "0") || TextUtils.isEmpty(_description)) {
					mTvAnalysis.setText("无");
				} else {
					mTvAnalysis.setText(""+_description);
				}
			}
			ss = data.ss;
			// ss holds one sentence per sub-question, separated by ';'. The sentence at index is
			// what initTextContent renders.
			smallTitle = Arrays.asList(StringUtils.split(ss, ";"));
			per_ss = smallTitle.get(index);

			mSmallTitle = (TextView) view.findViewById(R.id.tv_small_title);
			mSmallTitle.setVisibility(View.GONE);

			myEditText = (MyEditText) view.findViewById(R.id.et_question_answer);
			myEditText.setVisibility(View.GONE);

			relativeLayout = (RelativeLayout) view.findViewById(R.id.rlParent);
			mTextView = (MTextView) view.findViewById(R.id.mtextview);
			mTextView.setVisibility(View.VISIBLE);

			sentencesList = new ArrayList<>();
			initTextContent();

			recyclerView = (RecyclerView) view.findViewById(R.id.chooseItemRecyclerView);
			recyclerView.setVisibility(View.GONE);
			// Both bus subscriptions are registered only after every view they touch has been
			// looked up.
			registerObserver();
			LinearLayout ll_original = (LinearLayout) view.findViewById(R.id.ll_original);
			ll_original.setVisibility(View.GONE);
			LinearLayout ll_translate = (LinearLayout) view.findViewById(R.id.ll_translate);
			ll_translate.setVisibility(View.GONE);
			subscribeEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders per_ss with an image span on each '*', then builds the input overlays 500 ms later
	 * from the positions mTextView reports.
	 */
	public void initTextContent() {
		String s = Utils.getTKString(per_ss);
		SpannableString ss = new SpannableString(s);
		for (int i = 0; i < s.length() - 1; i++) {
			if (ss.charAt(i) == '*') {
				ImageSpan is = new ImageSpan(mContext, R.drawable.testbg_null_wxtk);
				ss.setSpan(is, i, i + 1, 0);
			}
		}
		mTextView.setMText(ss);
		mTextView.setTextSize(15);
		mTextView.invalidate();
		Handler mDHandler = new Handler();
		mDHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				addTextView();
			}
		}, DELAY_LOAD_500);
	}

	/**
	 * Rebuilds the input boxes over the blanks and fills and colors them from stored answers
	 * according to from. It is called again on each refresh, so earlier overlays are removed
	 * first.
	 */
	public void addTextView() {
		try {
			for (LinearLayout ll : linearLayouts) {
				relativeLayout.removeView(ll);
			}
			linearLayouts.clear();
			mDbCurrUserAnswerList = new ArrayList<>();
			mTreeMap = new TreeMap<>();
			myEditTexts = new ArrayList<>();
			textViews = new ArrayList<>();
			// The map is read as blank number to [left, top] values, which are later used as
			// margins in relativeLayout. Its size is the blank count.
			Map<Integer, List<Integer>> map = mTextView.getListMap();
			sentenceList = new ArrayList<>();
			for (int size = 0; size < map.size(); size++) {
				sentenceList.add("null");
			}
			// Picks the stored per-blank answers. "|null" and an absent stored answer both reuse
			// sentenceList itself, so later writes to sentenceList show through. When
			// mDbUserChoose is null, the list stays empty.
			if (mDbUserChoose != null) {
				if (mDbUserChoose.contains("|")) {
					if (TextUtils.equals(mDbUserChoose, "|null")) {
						mDbCurrUserAnswerList = sentenceList;
					} else {
						mDbCurrUserAnswerList = Arrays.asList(StringUtils.split(mDbUserChoose, "|"));
					}
				} else {
					if (mAlreadUserAnswer != null) {
						mDbCurrUserAnswerList.add(mAlreadUserAnswer);
					} else {
						mDbCurrUserAnswerList = sentenceList;
					}
				}
			}

			for (int i = 0; i < map.size(); i++) {
				List<Integer> list = map.get(i);
				TextView tv_index = addText(mContext);
				tv_index.setText((i + 1) + "");
				et_answer = addEditText(mContext);
				et_answer.setSingleLine();
				et_answer.setGravity(Gravity.CENTER);
				et_answer.setTag(i);
				et_answer.setTextSize(16);
				// Only the characters in R.string.only_can_input can be typed into a box.
				et_answer.setKeyListener(new DigitsKeyListener() {

					@Override
					public int getInputType() {
						return InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}

					@Override
					protected char[] getAcceptedChars() {
						char[] data = getStringData(R.string.only_can_input).toCharArray();
						return data;
					}
				});
				final int finalI = i;
				// The watcher is attached before the setText calls below, so filling a box from
				// stored answers also runs onTextChanged and may post an update event.
				setTextChangeListener(et_answer, finalI);

				myEditTexts.add(et_answer);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Utils.dp2px(mContext,
						130), Utils.dp2px(mContext, TEXTSIZE_30));

				// The number badge is added only when there is more than one blank. A single box
				// gets the wider 110 dp width instead.
				if (map.size() > 1) {
					linearLayout = addLinearLayout(mContext, tv_index, et_answer);
				} else {
					linearLayout = addLinearLayout(mContext, null, et_answer);
				}
				rl.leftMargin = list.get(0);
				rl.topMargin = list.get(1);

				textViews.add(tv_index);
				linearLayouts.add(linearLayout);
				relativeLayout.addView(linearLayout, rl);
				List<String> new_list;
				// The stored answer is copied into sentenceList by position. With 3 blanks, "a|b"
				// gives ["a","b","null"], so blank 3 stays empty. More tokens than blanks makes
				// set throw, and the outer catch ends the rebuild.
				if (!TextUtils.isEmpty(mAlreadUserAnswer)) {
					new_list = new ArrayList<>();
					// Without a "|" the stored answer is taken whole as the first entry.
					if(mAlreadUserAnswer.contains("|")){
						new_list = Arrays.asList(StringUtils.split(mAlreadUserAnswer, "|"));
					} else {
						new_list.add(mAlreadUserAnswer);
					}
					for (int k = 0; k < new_list.size(); k++) {
						sentenceList.set(k, new_list.get(k));
					}
					if (!TextUtils.equals(sentenceList.get(i), "null")) {
						et_answer.setText(sentenceList.get(i));
						// In the three analysis modes, the box color comes from comparing the
						// whole stored answers, ignoring case, not this blank alone.
						if (TextUtils.equals(from, "errors_analysis")
								|| TextUtils.equals(from, "all_analysis")
								|| TextUtils.equals(from, "look_answer")) {
							if (TextUtils.equals(mAlreadCorrAnswer.toLowerCase(), mAlreadUserAnswer.toLowerCase())) {
								et_answer.setBackgroundResource(R.drawable.btn_green_round_10);
								mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
							} else {
								et_answer.setBackgroundResource(R.drawable.btn_red_round_10);
								mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
							}
						}
					} else {
						et_answer.setText("");
					}
					// Writes every stored entry as "n.answer ". The text color then depends on the
					// last stored entry compared with the correct answer for blank i.
					if (TextUtils.equals(from, "look_answer")
							|| TextUtils.equals(from, "errors_analysis")
							|| TextUtils.equals(from, "all_analysis")) {
						StringBuilder sb = new StringBuilder();
						String userAnswer = "";
						for (int j = 0; j < map.size(); j++) {
							userAnswer = mDbCurrUserAnswerList.get(j);
							String s;
							if (!TextUtils.equals(userAnswer, "null") && !TextUtils.isEmpty(userAnswer)
									&& !TextUtils.equals(userAnswer, "")) {
								s = (j + 1) + "." + userAnswer + " ";
							} else {
								s = (j + 1) + "." + "未作答" + " ";
							}
							sb.append(s);
						}
						mTvYourAnswer.setText(sb.toString());
						mRlAnalysis.setVisibility(View.VISIBLE);
						mTvAnalysis.setVisibility(View.VISIBLE);

						if (TextUtils.equals(userAnswer.trim().toLowerCase(), corrList.get(i).trim().toLowerCase())) {
							mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
						} else {
							mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
						}
					}
				}
			}
			if (TextUtils.equals(from, "look_answer")
					|| TextUtils.equals(from, "errors_analysis")
					|| TextUtils.equals(from, "all_analysis")) {
				// With no stored choice, only the analysis panel is shown and the boxes stay
				// editable and empty.
				if (TextUtils.isEmpty(mDbUserChoose)) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < myEditTexts.size(); i++) {
						String s = (i + 1) + "." + "未作答" + " ";
						sb.append(s);
					}
					mRlAnalysis.setVisibility(View.VISIBLE);
					mTvAnalysis.setVisibility(View.VISIBLE);
				} else {
					// Fills each box from the stored list, colors it by a trimmed,
					// case-insensitive comparison, and disables it. The final text color follows
					// the last blank.
					for (int i = 0; i < map.size(); i++) {
						String curr_ser_answer = mDbCurrUserAnswerList.get(i);
						final MyEditText et = myEditTexts.get(i);
						et.setText(curr_ser_answer);

						if (TextUtils.equals(curr_ser_answer.trim().toLowerCase(), corrList.get(i).trim().toLowerCase())) {
							mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
							et.postDelayed(new Runnable() {
								@Override
								public void run() {
									et.setBackgroundResource(R.drawable.btn_green_round_10);
								}
							}, DELAY_LOAD_50);
						} else {
							mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
							et.postDelayed(new Runnable() {
								@Override
								public void run() {
									et.setBackgroundResource(R.drawable.btn_red_round_10);
								}
							}, DELAY_LOAD_50);
						}
						mRlAnalysis.setVisibility(View.VISIBLE);
						mTvAnalysis.setVisibility(View.VISIBLE);
						et.setEnabled(false);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String getStringData(int id) {
		return getResources().getString(id);
	}

	/**
	 * Records each edit per blank. In practice modes it posts an update on every change; in other
	 * modes it posts only once every blank has been recorded.
	 */
	private void setTextChangeListener(EditText editText, final int finalI) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mUserAnswer = s.toString().trim();
				mTreeMap.put(finalI, mUserAnswer);
				if (TextUtils.equals(from, "question_bank")
						|| TextUtils.equals(from, "recom_data")) {
					sentenceList.set(finalI, mUserAnswer);
					StringBuilder sb = new StringBuilder();
					// A single blank is sent as plain text; more blanks are joined with '|', with
					// "null" for untouched ones.
					if (sentenceList.size() == 1) {
						sentences = sentenceList.get(0);
					} else {
						sentences = StringUtils.join(sentenceList.toArray(), "|");
					}
					// split drops empty tokens. Clearing blank 2 of "a|b|c" gives "a||c" and then
					// ["a","c"], so IsTrue compares the later answers against earlier positions.
					sentencesList = Arrays.asList(StringUtils.split(sentences, "|"));
					eventUpdateWXChoose = new EventUpdateWXChoose(index, false, sentences,
							mCorrectAnswer, IsTrue());
					RxBus.getDefault().post(eventUpdateWXChoose);
				} else {
					// For example, with 3 blanks nothing is posted until keys 0, 1 and 2 each have
					// an entry.
					if (mTreeMap.size() == mTextView.getListMap().size()) {
						postEvent();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Joins the mTreeMap values 0..size-1 with '|' and posts them with the per-blank verdicts. A
	 * single entry is posted without a separator.
	 */
	public void postEvent() {
		StringBuilder sb = new StringBuilder();
		if (mTreeMap.size() == 1) {
			sentences = mTreeMap.get(0);
		} else {
			for (int i = 0; i < mTreeMap.size(); i++) {
				String c;
				if (i < mTreeMap.size() - 1) {
					c = mTreeMap.get(i) + "|";
				} else {
					c = mTreeMap.get(i);
				}
				sb.append(c);
			}
			sentences = sb.toString();
		}
		sentencesList = Arrays.asList(StringUtils.split(sentences, "|"));
		eventUpdateWXChoose = new EventUpdateWXChoose(index, false, sentences, mCorrectAnswer, IsTrue());
		RxBus.getDefault().post(eventUpdateWXChoose);
	}

	/**
	 * Builds the 20 dp white-on-blue circle badge that shows the blank number, with a 3 dp gap to
	 * the box.
	 */
	private TextView addText(Context context) {
		TextView tvOption = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.rightMargin = Utils.dp2px(context, TEXTSIZE_3);
		tvOption.setText("1");
		tvOption.setTextColor(Color.WHITE);
		tvOption.setWidth(Utils.dp2px(context, TEXTSIZE_20));
		tvOption.setHeight(Utils.dp2px(context, TEXTSIZE_20));
		tvOption.setBackgroundResource(R.drawable.circle_blue);
		tvOption.setGravity(Gravity.CENTER);
		tvOption.setLayoutParams(lp);
		return tvOption;
	}

	/**
	 * Builds an empty single-line box, 100 by 30 dp, that ends long text with an ellipsis.
	 * addLinearLayout may widen it afterwards.
	 */
	private MyEditText addEditText(Context context) {
		MyEditText myEditText = new MyEditText(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		myEditText.setBackgroundResource(R.drawable.btn_white_round_10_2);
		myEditText.setTextColor(Color.WHITE);
		myEditText.setText("");
		myEditText.setWidth(Utils.dp2px(context, TEXTSIZE_100));
		myEditText.setHeight(Utils.dp2px(context, TEXTSIZE_30));
		myEditText.setGravity(Gravity.CENTER);
		myEditText.setTextSize(16);
		myEditText.setEllipsize(TextUtils.TruncateAt.END);
		myEditText.setSingleLine(true);
		myEditText.setLayoutParams(lp);
		return myEditText;
	}

	/**
	 * A null textView means a single blank: the box alone, 110 dp wide. Otherwise the badge is
	 * placed before a 100 dp box.
	 */
	private LinearLayout addLinearLayout(Context context, TextView textView, MyEditText myEditText) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		if (textView == null) {
			myEditText.setWidth(Utils.dp2px(context, TEXTSIZE_110));
			linearLayout.addView(myEditText);
		} else {
			myEditText.setWidth(Utils.dp2px(context, TEXTSIZE_100));
			linearLayout.addView(textView);
			linearLayout.addView(myEditText);
		}
		return linearLayout;
	}

	/**
	 * Compares sentencesList with the correct answer position by position, trimmed and
	 * case-sensitive. Example: "cat|Dog" against "cat|dog" gives "true|false". More user tokens
	 * than correct ones makes list.get throw.
	 */
	public String IsTrue() {
		List<String> list = Arrays.asList(StringUtils.split(mCorrectAnswer, "|"));
		List<String> isRightList = new ArrayList<>();
		for (int i = 0; i < sentencesList.size(); i++) {
			if (TextUtils.equals(sentencesList.get(i).trim(), list.get(i).trim())) {
				isRightList.add("true");
			} else {
				isRightList.add("false");
			}
		}
		String str = StringUtils.join(isRightList.toArray(), "|");
		return str;
	}

	/**
	 * Ends both subscriptions and clears data, so the next visible hint runs init again on the new
	 * view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (subscription != null) subscription.unsubscribe();
		if (refresh != null) refresh.unsubscribe();
		data = null;
	}

	/**
	 * Unsubscribes again, which also covers subscriptions created after onDestroyView, and drops
	 * the box references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myEditTexts != null) {
			myEditTexts.clear();
		}
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		if (refresh != null) refresh.unsubscribe();
	}
}
