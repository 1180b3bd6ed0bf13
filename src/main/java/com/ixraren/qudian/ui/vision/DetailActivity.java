/*
 * Shows the detail screen for one video. At the top is a player that can switch between an
 * embedded portrait box and full-screen landscape. Below it is a list of feeds that shared the
 * video, with like, share and comment actions. Playback starts in preparePlay, which asks
 * playInfoFactory for play info; PlayInfoHttpHanlder then plays the returned link directly, or
 * hands the web URL to linkGeter, whose listener stores the resolved link and calls play(). Two
 * handlers that hold the activity weakly redraw the seek bar and timers and hide the full-screen
 * controls after a delay, and onConfigurationChanged swaps layouts when the orientation changes.
 * Likes and shares change both the header views and the VideoInfo read from
 * VisionActivity.selectedVideo, while clear() cancels pending requests and handler messages.
 */
package com.ixraren.qudian.ui.vision;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.HttpErrorInfo;
import com.ixraren.qudian.data.HttpEventHandler;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.controls.AsyncImageView;
import com.ixraren.qudian.data.feed.CreateFeedFactory;
import com.ixraren.qudian.data.feed.FeedByVideoFactory;
import com.ixraren.qudian.data.feed.FeedInfo;
import com.ixraren.qudian.data.play.PlayInfo;
import com.ixraren.qudian.data.play.PlayInfoFactory;
import com.ixraren.qudian.data.play.PlayLinkGeterAsync;
import com.ixraren.qudian.data.play.UploadLinkFactory;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.video.OnlyResultInfo;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.data.video.VideoLikeFactory;
import com.ixraren.qudian.data.video.VideoUnLikeFactory;
import com.ixraren.qudian.ui.base.BaseActivity;
import com.ixraren.qudian.utils.CommonUtils;
import com.ixraren.qudian.utils.Constants;
import com.ixraren.qudian.utils.DateTimeUtils;
import com.ixraren.qudian.utils.DialogUtils;
import com.ixraren.qudian.utils.UMengUtils;
import com.ixraren.qudian.utils.VisionUtils;
import com.ixraren.qudian.utils.WeixinUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements OnScrollListener so that reaching the end of the feed list fetches the next page.
 */
public class DetailActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private View headerView;
	private ListView listView;
	private FeedByVideoFactory feedFactory;
	private CreateFeedFactory createFactory;
	private ArrayList<FeedInfo> feedList;
	/**
	 * Number of the feed page last asked for. loadDatas increments it before each request, so the
	 * first request is for page 2; the list itself starts from videoInfo's shared feeds.
	 */
	private int feedPage = 1;
	private FeedByVideoAdapter feedAdapter;
	private VideoLikeFactory likeFactory;
	private VideoUnLikeFactory unlikeFactory;
	private VideoInfo videoInfo;
	private Button btnBack;
	private TextView shareText;
	private TextView likedText;
	private View likedView;
	private View feedloaddingView;
	private EditText submitText;
	private Button submitBtn;
	private Button sendBtn;

	private IWXAPI api;
	/**
	 * True while a like or unlike request is pending. The like image ignores taps until one of the
	 * two handlers clears it.
	 */
	private boolean islikeLoadding = false;
	private ImageView likedImage;
	private RelativeLayout mediaPlayerLayout;

	private VideoView videoView;
	private ImageButton full_screen;
	private SeekBar mSeekBar;
	private TextView currentTimeTextView;
	private TextView durationTextView;
	private ProgressBar playProgress;
	private OrientationDetectHelper orientationDetectHelper;
	private PlayLinkGeterAsync linkGeter;
	private RelativeLayout titleLayout, videoPlayerLayout;
	private TextView titleTextView;
	private boolean isPlaySucceed = true;
	// Set once an unknown error has re-resolved the link, so a stream that keeps failing stops.
	private boolean isLinkReparsed = false;
	protected ToggleButton btnPlayPause;
	private ViewGroup datailTitle;
	/**
	 * True while the user drags mSeekBar. updateProgress then leaves the bar and time text alone,
	 * so periodic refreshes do not move the thumb back to the playing position.
	 */
	private boolean mDragging;
	/**
	 * Playback position in ms, saved by onPause when the video was playing. onResume seeks to it,
	 * and onStart starts a new play request only while it is zero or less.
	 */
	private int curPosition;
	private UpdateHandler mHandler;
	/**
	 * Message codes for ShowHandler: FADE_OUT hides the controls, SHOW_PROGRESS redraws the
	 * progress once a second.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private ShowHandler mShowHandler;
	private LinearLayout controllerBar;
	/**
	 * Current max of mSeekBar, set by updateProgress: the duration in ms when that is under 1000,
	 * otherwise 1000. Positions map between bar and video as progress * duration / sMAXPROGRESS.
	 */
	private static long sMAXPROGRESS = 1000;
	private static final long MAXDEFAULTPROGRESS = 1000;
	private boolean isFullScreen = false;
	private boolean isControllerHide = false;
	/**
	 * Delay in ms before ShowHandler's FADE_OUT hides the full-screen controls.
	 */
	private static final int DEFAULTTIMEOUT = 5000;
	/**
	 * Orientation last requested by a button, back press or completion. While it is set,
	 * OrientationDetectHelper does not override it; when the device reaches that orientation, the
	 * helper resets this to ORIENTATION_UNKNOWN and the sensor takes over again.
	 */
	private int orientationType = OrientationEventListener.ORIENTATION_UNKNOWN;
	private ViewGroup relativeVolume;
	private AudioManager audioManager;
	private VerticalSeekBar seekbarVolumeProgress;
	private int maxVolume;
	/**
	 * Max of the vertical volume bar. initPlayView scales the stream's step count by VOLUMESTEP
	 * when it is under 100; stream volumes are converted to and from this range throughout.
	 */
	private static long sMAXVOLUMEPROGRESS = MAXDEFAULTPROGRESS;
	private int currentVolume;
	private static final long VOLUMESTEP = 100;
	/**
	 * Used as a show() timeout to keep the controls up, e.g. while the volume bar is dragged or in
	 * portrait.
	 */
	private static final int ONEHOUR = 1000 * 60 * 60;
	private static final int SIXTY = 60;
	private static final int ONE_THOUSAND = 1000;

	private AsyncImageView fullPlayImage;
	private ImageView playImage;
	private PlayInfoFactory playInfoFactory;
	private PlayInfo playInfo;
	private LinearLayout commentAndSubmit;
	private String videoHost;
	private View rootLayout;
	/**
	 * Layout params taken from the header's feed avatar. They are reused for every liked-user
	 * avatar added in initVideoView and like(), so these avatars share its size.
	 */
	private LayoutParams likedView_params;
	private LinearLayout imageLayout;
	private MiniUserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		// The current user's profile passed by the caller; like() uses its avatar when adding the
		// user to the liked row.
		mUserInfo = (MiniUserInfo) getIntent().getSerializableExtra(
				"com.ixraren.qudian.detailactivity");

		datailTitle = (ViewGroup) findViewById(R.id.detail_title);
		TextView headTitle = (TextView) datailTitle
				.findViewById(R.id.vision_back_head_title);
		headTitle.setText(getText(R.string.vision_detail_title));

		View headImage = datailTitle
				.findViewById(R.id.vision_back_head_image);
		headImage.setOnClickListener(headImageClickListener);
		// The video comes from a static field of VisionActivity, which must be set before this
		// screen starts: initVideoView and most listeners dereference videoInfo without a null
		// check.
		videoInfo = VisionActivity.selectedVideo;

		listView = (ListView) findViewById(R.id.vision_detail_list);
		headerView = getLayoutInflater().inflate(
				R.layout.vision_detail_list_head, null);
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
		// Starts locked to portrait. The sensor helper is disabled below until preparePlay enables
		// it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		controllerBar = (LinearLayout) findViewById(R.id.relative_controlbar);
		controllerBar.setVisibility(View.GONE);
		View footView = getLayoutInflater().inflate(R.layout.loadding_foot,
				null);
		feedloaddingView = footView
				.findViewById(R.id.vision_loadding_foot_progressbar);

		// Header and footer are attached before initVideoView sets the adapter, which older
		// ListView versions require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footView);
		listView.setOnScrollListener(this);

		playImage = (ImageView) findViewById(R.id.vision_detail_play_image);
		playImage.setOnClickListener(playImageClickListener);
		fullPlayImage = (AsyncImageView) findViewById(R.id.vision_detail_play_fullimage);
		fullPlayImage.setImageUrl(videoInfo.getImage().getUrl());
		
		videoView = (VideoView) findViewById(R.id.vision_detail_videoplay);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnCompletionListener(completionListener);

		full_screen = (ImageButton) findViewById(R.id.full_screen);
		full_screen.setOnClickListener(mFullScreenListener);
		btnPlayPause = (ToggleButton) findViewById(R.id.toggle_play_pause);
		// The play/pause toggle stays hidden until preparedListener runs. Checked means paused, so
		// it starts checked.
		btnPlayPause.setVisibility(View.GONE);

		btnPlayPause.setChecked(true);
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
		// linkGeter turns a web page URL into a playable link asynchronously and reports it
		// through getPlayLinkListener.
		linkGeter = new PlayLinkGeterAsync(this);
		linkGeter.setOnGetPlayLinkListene(getPlayLinkListener);

		relativeVolume = (ViewGroup) findViewById(R.id.relative_volume);
		seekbarVolumeProgress = (VerticalSeekBar) findViewById(R.id.seekbar_volume);
		relativeVolume.setVisibility(View.GONE);

		commentAndSubmit = (LinearLayout) findViewById(R.id.comment_submit);
		mediaPlayerLayout = (RelativeLayout) findViewById(R.id.media_player);
		videoPlayerLayout = (RelativeLayout) findViewById(R.id.video_player_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.relative_title);
		titleTextView = (TextView) findViewById(R.id.title);
		currentTimeTextView = (TextView) findViewById(R.id.time_current);
		durationTextView = (TextView) findViewById(R.id.time);

		playProgress = (ProgressBar) findViewById(R.id.vision_detail_progressbar);

		btnBack = (Button) titleLayout.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(playBackBtnListener);

		submitBtn = (Button) findViewById(R.id.vision_detail_submit_button);
		submitBtn.setOnClickListener(submitButtonClickListener);

		sendBtn = (Button) findViewById(R.id.vision_detail_send_button);
		sendBtn.setOnClickListener(sendButtonClickListener);
		submitText = (EditText) findViewById(R.id.vision_detail_submit_text);
		submitText.setOnFocusChangeListener(submitFocusListener);

		rootLayout = findViewById(R.id.vision_detail_rootlayout);
		// Watches layout changes of the root view to tell whether the soft keyboard is open; see
		// rootLayoutListener.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				rootLayoutListener);
		orientationDetectHelper = new OrientationDetectHelper(this);
		// Disabled here so the sensor cannot rotate the screen before playback is requested.
		orientationDetectHelper.disable();

		mHandler = new UpdateHandler(this);
		mShowHandler = new ShowHandler(this);

		// Host of the video's web URL, sent with the Play, PlaySucceed and PlayFailed analytics
		// events.
		videoHost = CommonUtils.getUriHost(videoInfo.getWeb_url());
		
		likeFactory = new VideoLikeFactory();
		likeFactory.setHttpEventHandler(new LikeHttpHandler());

		unlikeFactory = new VideoUnLikeFactory();
		unlikeFactory.setHttpEventHandler(new UnlikeHttpHandler());

		feedFactory = new FeedByVideoFactory();
		feedFactory.setHttpEventHandler(new FeedHttpHandler());

		createFactory = new CreateFeedFactory();
		createFactory.setHttpEventHandler(new CreateFeedHttpHandler());

		playInfoFactory = new PlayInfoFactory();
		playInfoFactory.setHttpEventHandler(new PlayInfoHttpHanlder());

		// Both run after every view and factory above is set up: initVideoView sets the list
		// adapter, and initPlayView attaches the seek, volume and play/pause listeners to views
		// found above.
		initVideoView();
		initPlayView();
	}

	/**
	 * Fills the list header from videoInfo: source line, description, poster row, like state,
	 * liked-user avatars and share count. It also creates the feed adapter.
	 */
	private void initVideoView() {
		TextView fromText = (TextView) headerView
				.findViewById(R.id.vision_detail_from);
		if (!TextUtils.isEmpty(videoInfo.getFrom())) {
			fromText.setText(String.format(getString(R.string.vision_detial_from),
					videoInfo.getFrom()));
		}

		TextView desText = (TextView) headerView
				.findViewById(R.id.vision_detail_description);
		likedImage = (ImageView) headerView
				.findViewById(R.id.vision_detail_likedImage);
		if (videoInfo.isLiked_by()) {
			likedImage.setImageResource(R.drawable.detail_liked);
		} else {
			likedImage.setImageResource(R.drawable.detail_like);
		}
		likedImage.setOnClickListener(likeImageClickListener);

		AsyncImageView feedImage = (AsyncImageView) headerView
				.findViewById(R.id.vision_detail_list_head_image);
		// For the POPULAR menu the header shows the description, or the title when the description
		// is empty, and hides the poster row. For other menus it shows the feed text, the time,
		// and the avatar and name of the feed's user, or else of its connection.
		if (VisionActivity.menuType == MenuInfo.MenuType.POPULAR) {
			if (!TextUtils.isEmpty(videoInfo.getDescription())) {
				desText.setText(videoInfo.getDescription());
			} else {
				desText.setText(videoInfo.getTitle());
			}
			headerView.findViewById(R.id.vision_detail_list_head_layout)
					.setVisibility(View.GONE);
		} else {
			desText.setText(videoInfo.getFeed().getText());
			TextView feedName = (TextView) headerView
					.findViewById(R.id.vision_detail_list_head_name);
			TextView feedTime = (TextView) headerView
					.findViewById(R.id.vision_detail_list_head_time);
			feedTime.setText(DateTimeUtils.getCurrentForTimeTip(this, videoInfo
					.getFeed().getTime()));
			if (videoInfo.getFeed().getUser() != null) {
				feedImage.setImageUrl(videoInfo.getFeed().getUser().getAvatar());
				feedName.setText(videoInfo.getFeed().getUser().getName());
			} else if (videoInfo.getFeed().getConnection() != null) {
				feedImage.setImageUrl(videoInfo.getFeed().getConnection()
						.getAvatar());
				feedName.setText(videoInfo.getFeed().getConnection().getName());
			}
		}

		likedView_params = feedImage.getLayoutParams();
		likedText = (TextView) headerView
				.findViewById(R.id.vision_detail_list_head_likedcount);
		likedView = headerView
				.findViewById(R.id.vision_detail_list_head_likedlayout);
		imageLayout = (LinearLayout) headerView
				.findViewById(R.id.vision_detail_list_head_likedImage_layout);
		// The liked row and its count appear only when the video arrives with at least one liked
		// user; one AsyncImageView is added per user, in list order, with the default avatar as
		// placeholder.
		if (videoInfo.getLiked_users().size() > 0) {
			likedText.setText(String.format(getString(R.string.vision_detail_count),
					videoInfo.getLiked_count()));
			likedView.setVisibility(View.VISIBLE);
			int size = videoInfo.getLiked_users().size();
			for (int i = 0; i < size; i++) {
				AsyncImageView imageView = new AsyncImageView(this);
				imageView.setImageUrl(videoInfo.getLiked_users().get(i)
						.getAvatar(), R.drawable.default_avatar);
				imageLayout.addView(imageView, likedView_params);

			}
		}

		// The share count view is looked up only when the count is above zero, which leaves
		// shareText null otherwise; CreateFeedHttpHandler handles that case after the first share.
		if (videoInfo.getShared_count() > 0) {
			shareText = (TextView) headerView
					.findViewById(R.id.vision_detail_list_head_sharedcount);
			shareText.setText(String.format(getString(R.string.vision_detail_count),
					videoInfo.getShared_count()));
			headerView.findViewById(R.id.vision_detail_list_head_sharedlayout)
					.setVisibility(View.VISIBLE);
		}

		// The ArrayList copy constructor gives the adapter its own list, so appended pages do not
		// go into videoInfo's shared feeds.
		feedList = new ArrayList<FeedInfo>(videoInfo.getShared_feeds());
		feedAdapter = new FeedByVideoAdapter(this, feedList);
		listView.setAdapter(feedAdapter);
	}

	protected void initPlayView() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: a stream with 15 steps gives a bar max of 1500, and one with 150 steps gives
		// 150.
		if (maxVolume < VOLUMESTEP) {
			sMAXVOLUMEPROGRESS = VOLUMESTEP * maxVolume;
		} else {
			sMAXVOLUMEPROGRESS = maxVolume;
		}
		if (seekbarVolumeProgress != null) {
			seekbarVolumeProgress.setMax((int) sMAXVOLUMEPROGRESS);
		}
		// Converts the stream volume to bar units, e.g. volume 7 of 15 with max 1500 gives 7 *
		// 1500 / 15 = 700.
		currentVolume = (int) (audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				* sMAXVOLUMEPROGRESS / maxVolume);

		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		}
		if (seekbarVolumeProgress != null) {
			seekbarVolumeProgress.setOnSeekBarChangeListener(mVoumeProgressListener);
			updateCurrentVolume();
			updateVolume();
		}
		if (btnPlayPause != null) {
			btnPlayPause.setOnClickListener(playpauseListener);
		}
	}

	/**
	 * Stops link resolution, drops queued messages of both handlers and cancels the requests of
	 * the five factories held in fields. Runs from onDestroy, and from onPause when the video is
	 * not playing.
	 */
	private void clear() {
		linkGeter.Stop();
		mHandler.removeCallbacksAndMessages(null);
		mShowHandler.removeCallbacksAndMessages(null);
		likeFactory.cancel();
		unlikeFactory.cancel();
		feedFactory.cancel();
		createFactory.cancel();
		playInfoFactory.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On first start curPosition is 0, so play info is requested at once. After onPause saved
		// a positive position, onResume resumes instead.
		if (curPosition <= 0) {
			preparePlay();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
		orientationDetectHelper.disable();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Seek bar and time labels are cleared; the next handler refresh fills them again once the
		// video reports a duration.
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
		}
		if (currentTimeTextView != null) {
			currentTimeTextView.setText("");
		}
		if (durationTextView != null) {
			durationTextView.setText("");
		}

		if (videoView != null) {
			// Restarts the VideoView and seeks to the position saved by onPause; with curPosition
			// 0 it seeks to the start.
			videoView.start();
			videoView.seekTo(curPosition);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			// A playing video is paused and its position kept for onResume. Otherwise the player
			// is suspended, all requests are cancelled and the UI goes back to the poster and play
			// image.
			if (videoView.isPlaying()) {
				curPosition = videoView.getCurrentPosition();
				videoView.pause();
			} else {
				videoView.suspend();
				clear();
				resetPlayState();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more when the last item, footer included, is visible. Example: header + 5 feeds +
		// footer = 7 items; with first visible 2 and 5 visible, 2 + 5 = 7. Fewer than 5 feeds (the
		// page size passed to DownloaDatas) means no paging.
		if (totalItemCount != 0
				&& (firstVisibleItem + visibleItemCount == totalItemCount)
				&& feedList != null && feedList.size() >= 5) {
			loadDatas();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Layouts are swapped here in place; portrait gets the embedded player, every other
		// orientation the full-screen one.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			playBySmallScreen();
		} else {
			playByFullScreen();
		}
	}

	@Override
	public void onBackPressed() {
		// In full screen, back returns to portrait, and onConfigurationChanged restores the small
		// layout; only outside full screen does it leave the screen.
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In full screen, lifting a finger toggles the controls. They are shown when hidden or
		// when the video is not playing, so a paused video keeps its controls.
		if (isFullScreen && event.getAction() == MotionEvent.ACTION_UP) {
			if (isControllerHide || videoView == null
					|| !videoView.isPlaying()) {
				show();
			} else {
				hide();
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles the result of a share request sent by the quick-share choice or the send button.
	 */
	private class CreateFeedHttpHandler extends HttpEventHandler<FeedInfo> {

		@Override
		public void HttpSucessHandler(FeedInfo result) {
			// An empty text box means the quick share, which sends an empty comment; written
			// shares log a different event.
			if (TextUtils.isEmpty(submitText.getText())) {
				UMengUtils.onEvent(DetailActivity.this, "QuickShareSucceed",
						"weibo,tqq");
			} else {
				UMengUtils.onEvent(DetailActivity.this, "ShareSucceed",
						"weibo,tqq");
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(submitText.getWindowToken(), 0);
			submitText.setText("");
			submitText.clearFocus();
			// The new feed goes to the top of the visible list.
			feedList.add(0, result);
			feedAdapter.notifyDataSetChanged();
			// 分享数为 0 时计数控件尚未初始化
			if (shareText == null) {
				shareText = (TextView) headerView
						.findViewById(R.id.vision_detail_list_head_sharedcount);
				headerView.findViewById(R.id.vision_detail_list_head_sharedlayout)
						.setVisibility(View.VISIBLE);
			}
			// The label shows the old count plus one before it is stored, e.g. 3 is shown and
			// stored as 4.
			shareText.setText(String.format(getString(R.string.vision_detail_count),
					videoInfo.getShared_count() + 1));
			videoInfo.setShared_count(videoInfo.getShared_count() + 1);
			// feedList is a separate copy, so the new feed is also added to videoInfo's own list
			// of shared feeds.
			videoInfo.getShared_feeds().add(0, result);
			CommonUtils.showToast(DetailActivity.this, getString(R.string.vision_detail_share));
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			// Shows the server's message when there is one, otherwise the default failure text.
			if (errorInfo != null && !TextUtils.isEmpty(errorInfo.getMsg())) {
				CommonUtils.showToast(DetailActivity.this, errorInfo.getMsg());
			} else {
				CommonUtils.showToast(DetailActivity.this,
						getString(R.string.vision_detail_sharefail));
			}
		}

	}

	private class FeedHttpHandler extends HttpEventHandler<ArrayList<FeedInfo>> {

		@Override
		public void HttpSucessHandler(ArrayList<FeedInfo> result) {
			feedloaddingView.setVisibility(View.GONE);
			// An empty page only hides the spinner; feedPage stays advanced, so the next time the
			// end is reached the next page number is asked for.
			if (result.size() == 0) {
				return;
			}
			feedList.addAll(result);
			feedAdapter.notifyDataSetChanged();
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			feedloaddingView.setVisibility(View.GONE);
			// the page that failed is asked again when the end is reached again
			feedPage = feedPage - 1;
		}

	}

	private void loadDatas() {
		// The footer spinner's visibility doubles as an in-flight flag, so the repeated onScroll
		// calls at the list's end send one request at a time.
		if (feedloaddingView.getVisibility() == View.GONE) {
			feedPage = feedPage + 1;
			feedFactory.DownloaDatas(videoInfo.getId(), feedPage, 5);
			feedloaddingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Volume bar listener: dragging keeps the controls up for an hour, and releasing restores the
	 * 5-second timeout.
	 */
	private final VerticalSeekBar.OnSeekBarChangeListener mVoumeProgressListener = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			show(ONEHOUR);
		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			show();
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			// Every change, including those made by updateVolume's setProgress, is written to the
			// stream.
			currentVolume = progress;
			setVolume(currentVolume);
			updateVolume();
		}
	};

	private void updateVolume() {
		updateVolume(currentVolume);
	}

	/**
	 * Syncs the bar with the system volume, which may have changed elsewhere. Example: bar 700 of
	 * 1500 with 15 steps reads as 7; if the stream is now 9, currentVolume becomes 900 and the bar
	 * moves.
	 */
	private void updateCurrentVolume() {
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int newCurrentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int oldVolume = (int) (seekbarVolumeProgress.getProgress()
				* maxVolume / sMAXVOLUMEPROGRESS);
		if (newCurrentVolume != oldVolume) {
			currentVolume = (int) (newCurrentVolume * sMAXVOLUMEPROGRESS / maxVolume);
			updateVolume();
		}
	}

	private void updateVolume(int volume) {
		if (seekbarVolumeProgress != null) {
			seekbarVolumeProgress.setProgress(volume);
		}
	}

	/**
	 * Converts bar units to stream steps, e.g. 900 * 15 / 1500 = 9. A non-zero volume puts the
	 * ringer back in normal mode when it was silent or vibrating.
	 */
	private void setVolume(int volume) {
		int actualVolume = (int) (maxVolume * volume / sMAXVOLUMEPROGRESS);
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && volume > 0) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				actualVolume, 0);
	}

	/**
	 * INVISIBLE keeps the views' space in the layout. Deselecting full_screen matches the volume
	 * panel being hidden.
	 */
	private void hideControllAndTitle() {
		titleLayout.setVisibility(View.INVISIBLE);
		controllerBar.setVisibility(View.INVISIBLE);
		btnPlayPause.setVisibility(View.INVISIBLE);
		relativeVolume.setVisibility(View.INVISIBLE);
		full_screen.setSelected(false);
	}

	/**
	 * Shows the volume bar but not its panel, relativeVolume, which stays as the volume button or
	 * keys left it.
	 */
	private void showControllAndTitle() {
		titleLayout.setVisibility(View.VISIBLE);
		controllerBar.setVisibility(View.VISIBLE);
		btnPlayPause.setVisibility(View.VISIBLE);
		seekbarVolumeProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the controls hidden so the next touch in onTouchEvent shows them again.
	 */
	private void hide() {
		isControllerHide = true;
		hideControllAndTitle();
		mHandler.removeMessages(FADE_OUT);
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	/**
	 * Clears the hidden flag and shows the controls with the 5-second timeout.
	 */
	private void show() {
		isControllerHide = false;
		show(DEFAULTTIMEOUT);
	}

	/**
	 * Restarts the once-a-second SHOW_PROGRESS loop, removing any queued one so two loops do not
	 * run, and redraws at once. It then replaces any pending FADE_OUT with one after timeout ms; a
	 * timeout of 0 leaves an earlier FADE_OUT in place.
	 */
	private void show(int timeout) {
		showControllAndTitle();
		mShowHandler.removeMessages(SHOW_PROGRESS);
		mShowHandler.sendEmptyMessage(SHOW_PROGRESS);
		updateControllerView();
		Message msg = mShowHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mShowHandler.removeMessages(FADE_OUT);
			mShowHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
	 * activity alive. Messages that arrive after it is collected are dropped.
	 */
	static class ShowHandler extends Handler {
		private WeakReference<DetailActivity> mActivity;

		ShowHandler(DetailActivity playActivity) {
			this.mActivity = new WeakReference<DetailActivity>(playActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what) {
			// Hides the controls only while the video plays, so paused playback keeps them on
			// screen.
			case FADE_OUT:
				mActivity.get().mHandler.removeMessages(SHOW_PROGRESS);
				if (mActivity.get().videoView != null
						&& mActivity.get().videoView.isPlaying()) {
					mActivity.get().hide();
				}

				break;
			case SHOW_PROGRESS:
				// Redraws and queues itself again after 1000 ms; the loop ends only when show() or
				// clear() removes its messages.
				mActivity.get().updateControllerView();
				msg = obtainMessage(SHOW_PROGRESS);
				sendMessageDelayed(msg, ONE_THOUSAND);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Second refresh loop, started by preparedListener, that redraws the controller every 500 ms.
	 * It repeats while btnPlayPause is enabled and stops when clear() removes its messages.
	 */
	static class UpdateHandler extends Handler {
		private WeakReference<DetailActivity> mActivity;
		private static final int UPDATEPROGRESS = 0;

		UpdateHandler(DetailActivity playActivity) {
			this.mActivity = new WeakReference<DetailActivity>(playActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			mActivity.get().updateControllerView();
			if (mActivity.get().btnPlayPause.isEnabled()) {
				sendEmptyMessageDelayed(UPDATEPROGRESS, 500);
			}
		};

	};

	/**
	 * Example: a 600000 ms video at 150000 ms gives max 1000 and progress 250; an 800 ms video
	 * gets max 800, so progress equals the position. It returns early while the duration is not
	 * yet known.
	 */
	private void updateProgress(int newposition) {
		if (!mDragging) {

			if (currentTimeTextView != null) {
				currentTimeTextView.setText(DateTimeUtils
						.stringForTime(newposition) + "/");
			}
			int duration = videoView.getDuration();
			if (mSeekBar != null) {
				if (duration > 0 && newposition >= 0) {
					if (duration < MAXDEFAULTPROGRESS) {
						sMAXPROGRESS = duration;
					} else {
						sMAXPROGRESS = MAXDEFAULTPROGRESS;
					}
					mSeekBar.setMax((int) sMAXPROGRESS);
					mSeekBar.setProgress((int) (newposition * sMAXPROGRESS / duration));
				} else {
					return;
				}
				int percent = videoView.getBufferPercentage();
				// The buffer percentage is scaled by 10, e.g. 40 % buffered gives 400 on a bar of
				// 1000.
				mSeekBar.setSecondaryProgress(percent * 10);

			}
		}
	}

	/**
	 * Writes the total duration, then the current position and the bar.
	 */
	private void updateControllerView() {
		int videoDuration = videoView.getDuration();
		if (durationTextView != null) {
			durationTextView.setText(DateTimeUtils.stringForTime(videoDuration));
		}
		int position = videoView.getCurrentPosition();
		updateProgress(position);
	}

	/**
	 * Hides the comment box and list, stretches the player to fill the screen, hides the detail
	 * title and sets the window to full screen. The volume is read again first because it may have
	 * changed while in portrait.
	 */
	private void playByFullScreen() {
		updateCurrentVolume();
		commentAndSubmit.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mediaPlayerLayout.setLayoutParams(params);
		titleTextView.setText(videoInfo.getTitle());

		if (videoPlayerLayout != null) {
			RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			playerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			videoPlayerLayout.setLayoutParams(playerParams);
		}

		show(DEFAULTTIMEOUT);
		datailTitle.setVisibility(View.INVISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		isFullScreen = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		full_screen.setImageResource(R.drawable.play_voice_but_selector);
		full_screen.setSelected(false);
		// In full screen the same button opens and closes the volume panel; playBySmallScreen puts
		// mFullScreenListener back.
		full_screen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				full_screen.setSelected(relativeVolume.getVisibility() != View.VISIBLE);
				if (relativeVolume.getVisibility() == View.VISIBLE) {
					relativeVolume.setVisibility(View.GONE);
				} else {
					relativeVolume.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Restores the 240 dp player box below the detail title with a 200 dp video area, shows the
	 * list and comment box, and clears the full-screen window flag.
	 */
	private void playBySmallScreen() {
		datailTitle.setVisibility(View.VISIBLE);
		commentAndSubmit.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				CommonUtils.dip2px(DetailActivity.this, 240));
		params.addRule(RelativeLayout.BELOW, R.id.detail_title);

		mediaPlayerLayout.setLayoutParams(params);

		if (videoPlayerLayout != null) {
			RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, CommonUtils.dip2px(
							DetailActivity.this, 200));
			playerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			playerParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			videoPlayerLayout.setLayoutParams(playerParams);
		}
		// A one-hour timeout keeps the controls visible in portrait.
		show(ONEHOUR);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titleLayout.setVisibility(View.GONE);
		relativeVolume.setVisibility(View.GONE);
		full_screen.setImageResource(R.drawable.player_full_width_height_down);
		full_screen.setOnClickListener(mFullScreenListener);
		isFullScreen = false;
	}

	/**
	 * Full screen is entered by requesting landscape, which makes onConfigurationChanged switch
	 * layouts. It does nothing until play info has arrived.
	 */
	private final OnClickListener mFullScreenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (playInfo != null && videoInfo != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Recording the request stops OrientationDetectHelper from turning the screen back
				// to portrait until the device is actually held in landscape.
				orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	};

	private final OnClickListener playBackBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	};

	/**
	 * Toggles playback and sets the toggle to the old playing state, so it is checked after a
	 * pause and unchecked after a start. A video that cannot be paused is left alone.
	 */
	private final OnClickListener playpauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (videoView != null) {
				boolean isPlaying = videoView.isPlaying();
				if (isPlaying) {
					if (!videoView.canPause()) {
						return;
					}
					videoView.pause();
				} else {
					videoView.start();
				}
				btnPlayPause.setChecked(isPlaying);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int currentSysVolume;
		int volume;
		// In full screen the volume keys are handled here and not passed on. Each press moves one
		// bar step in stream units: with 15 steps and max 1500, step = 15 * 100 / 1500 = 1.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) & isFullScreen) {
			currentSysVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int step = (int) (maxVolume * VOLUMESTEP / sMAXVOLUMEPROGRESS);
			volume = currentSysVolume - step;
			onVolumeKeyDown(volume);
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) & isFullScreen) {
			currentSysVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int step = (int) (maxVolume * VOLUMESTEP / sMAXVOLUMEPROGRESS);
			volume = currentSysVolume + step;
			onVolumeKeyDown(volume);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the volume panel and shows the controls, sets the stream, and converts to bar units,
	 * e.g. 8 * 1500 / 15 = 800.
	 */
	private void onVolumeKeyDown(int volume) {
		relativeVolume.setVisibility(View.VISIBLE);
		full_screen.setSelected(true);
		show();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		currentVolume = (int) (volume * sMAXVOLUMEPROGRESS / maxVolume);
		updateVolume(currentVolume);
	}

	/**
	 * While dragging, only the time label follows the thumb; the video seeks once, on release.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser && !mDragging) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}
			if ((fromuser || mDragging) && videoView != null) {
				long duration = videoView.getDuration();
				// Example: progress 250, duration 600000 ms, max 1000 gives 150000 ms.
				long newposition = (progress * duration) / sMAXPROGRESS;
				if (currentTimeTextView != null) {
					currentTimeTextView.setText(DateTimeUtils
							.stringForTime((int) newposition) + "/");
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			if (videoView != null) {
				long duration = videoView.getDuration();
				// Same mapping as above, computed in float before the cast back to ms.
				long newposition = (long) ((float) (bar.getProgress() * duration)
						/ sMAXPROGRESS);
				videoView.seekTo((int) newposition);
			}
		}
	};

	/**
	 * The like image was already switched in the click handler. Success with a true result applies
	 * the like to the model and views, and anything else puts the image back.
	 */
	private class LikeHttpHandler extends
			HttpEventHandler<OnlyResultInfo> {

		@Override
		public void HttpSucessHandler(OnlyResultInfo result) {
			islikeLoadding = false;
			if (result.isResult()) {
				like();
				CommonUtils
						.showToast(DetailActivity.this, getString(R.string.vision_detail_liked));
			} else {
				likedImage.setImageResource(R.drawable.detail_like);
				CommonUtils.showToast(DetailActivity.this,
						getString(R.string.vision_detail_likedfail));
			}
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			islikeLoadding = false;
			likedImage.setImageResource(R.drawable.detail_like);
			CommonUtils.showToast(DetailActivity.this,
					getString(R.string.vision_detail_likedfail));
		}

	}

	/**
	 * Mirror of LikeHttpHandler for unlike: it applies the unlike or restores the liked image.
	 */
	private class UnlikeHttpHandler extends HttpEventHandler<OnlyResultInfo> {

		@Override
		public void HttpSucessHandler(OnlyResultInfo result) {
			islikeLoadding = false;
			if (result.isResult()) {
				unLike();
				CommonUtils.showToast(DetailActivity.this,
						getString(R.string.vision_detail_unliked));
			} else {
				likedImage.setImageResource(R.drawable.detail_liked);
				CommonUtils.showToast(DetailActivity.this,
						getString(R.string.vision_detail_unlikedfail));
			}
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			islikeLoadding = false;
			likedImage.setImageResource(R.drawable.detail_liked);
			CommonUtils.showToast(DetailActivity.this,
					getString(R.string.vision_detail_unlikedfail));
		}

	}

	/**
	 * Once the player is ready: shows the controls, hides the spinner and poster, marks the toggle
	 * as playing and starts UpdateHandler's 500 ms refresh loop.
	 */
	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			UMengUtils.onEvent(DetailActivity.this, "PlaySucceed", videoHost);
			controllerBar.setVisibility(View.VISIBLE);
			btnPlayPause.setVisibility(View.VISIBLE);
			playProgress.setVisibility(View.GONE);
			fullPlayImage.setVisibility(View.GONE);
			btnPlayPause.setChecked(false);
			mHandler.sendEmptyMessageDelayed(UpdateHandler.UPDATEPROGRESS, 500);
		}
	};

	/**
	 * The first MEDIA_ERROR_UNKNOWN of a play request re-resolves the play link, and
	 * getPlayLinkListener then calls play() again. Returning true stops VideoView's own error
	 * handling. Returning false for any other error, or a repeated unknown one, lets VideoView go
	 * on with its default handling after the UI is reset.
	 */
	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		// 未知错误时重新解析播放地址，其它错误提示播放失败
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && !isLinkReparsed) {
				isLinkReparsed = true;
				// The resolved link comes back through getPlayLinkListener, which plays it.
				parseLink(playInfo.getWebUrl());
				return true;
			}
			UMengUtils.onEvent(DetailActivity.this, "PlayFailed", videoHost);
			// resetPlayState also sets isPlaySucceed false before the failure toast.
			resetPlayState();
			CommonUtils.showToast(DetailActivity.this, getString(R.string.vision_detail_playfail));
			return false;
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Marks the toggle paused and returns from full screen to portrait when playback ends.
			btnPlayPause.setChecked(true);
			if (isFullScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
	};

	/**
	 * Receives the link resolved by linkGeter after play info without a link, or after an unknown
	 * player error. It stores the link in playInfo so play() and uploadLink() use it.
	 */
	private final PlayLinkGeterAsync.OnGetPlayLinkListener getPlayLinkListener = new PlayLinkGeterAsync.OnGetPlayLinkListener() {

		@Override
		public void onGetPlayLink(String rightPlaylink) {
			Log.e("rightPlaylink--->", rightPlaylink);
			playInfo.setPlayLink(rightPlaylink);
			play();
			uploadLink();
		}
	};

	private final OnClickListener headImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Returns RESULT_OK with the launching intent unchanged, then closes the screen.
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			popCurrent();
		}
	};

	// 喜欢点击事件
	private final OnClickListener likeImageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while a request is pending, and users who are not logged in are
			// sent to login. Otherwise the image flips at once, and the request uses the stored
			// user id and access token.
			if (!islikeLoadding) {
				if (!VisionUtils.isUserLogined(DetailActivity.this)) {
					VisionUtils.loginQudian(DetailActivity.this);
				} else {
					islikeLoadding = true;
					UMengUtils.onEvent(DetailActivity.this, "Like");
					if (videoInfo.isLiked_by()) {
						likedImage.setImageResource(R.drawable.detail_like);
						unlikeFactory.DownloaDatas(videoInfo.getId(),
								UserIdFactory.getInstace().getValue(
										DetailActivity.this),
								AccessTokenFactory.getInstace().getValue(
										DetailActivity.this));
					} else {
						likedImage.setImageResource(R.drawable.detail_liked);
						likeFactory.DownloaDatas(videoInfo.getId(),
								UserIdFactory.getInstace().getValue(
										DetailActivity.this),
								AccessTokenFactory.getInstace().getValue(
										DetailActivity.this));
					}
				}
			}
		}
	};

	/**
	 * Applies a confirmed like: flag set, count raised by one, and the current user's avatar added
	 * in front.
	 */
	private void like() {
		videoInfo.setLiked_by(true);
		int ret = videoInfo.getLiked_count();
		videoInfo.setLiked_count(ret + 1);

		// The current user's avatar goes to index 0 in both the model and the layout, which hold
		// the liked users in the same order.
		videoInfo.getLiked_users().add(0,  mUserInfo);

		AsyncImageView imageView = new AsyncImageView(this);
		imageView.setImageUrl(mUserInfo.getAvatar());
		imageLayout.addView(imageView, 0, likedView_params);

		likedText.setText(String.format(getString(R.string.vision_detail_count),
				videoInfo.getLiked_count()));
		likedView.setVisibility(View.VISIBLE);

	}

	/**
	 * Applies a confirmed unlike. The count is lowered but never below zero.
	 */
	private void unLike() {
		videoInfo.setLiked_by(false);
		int ret = videoInfo.getLiked_count();
		if (ret > 0) {
			videoInfo.setLiked_count(ret - 1);
		}

		// The current user's entry is looked up by id: a video liked before the screen opened lists
		// it where the server put it.
		String userId = UserIdFactory.getInstace().getValue(this);
		for (int i = 0; i < videoInfo.getLiked_users().size(); i++) {
			if (userId.equals(videoInfo.getLiked_users().get(i).getId())) {
				videoInfo.getLiked_users().remove(i);
				// The view at the same index is removed, since the layout holds avatars in the
				// same order as the liked-users list.
				imageLayout.removeViewAt(i);
				break;
			}
		}

		likedText.setText(String.format(getString(R.string.vision_detail_count),
				videoInfo.getLiked_count()));
		// The liked row disappears once the count reaches zero.
		if (videoInfo.getLiked_count() > 0) {
			likedView.setVisibility(View.VISIBLE);
		} else {
			likedView.setVisibility(View.GONE);
		}
	}

	// 立即播放
	private final OnClickListener playImageClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			preparePlay();
		}
	};

	// 播放
	private void play() {
		// Sets the link from playInfo and starts; preparedListener or errorListener reports the
		// outcome.
		videoView.setVideoPath(playInfo.getPlayLink());
		videoView.start();
	}

	/**
	 * Asynchronous; the result arrives in getPlayLinkListener.
	 */
	private void parseLink(String webUrl) {
		linkGeter.Start(webUrl);
	}

	/**
	 * Drives the screen orientation from the device's angle. Near 0 or 180 degrees gives portrait,
	 * near 90 reverse landscape and near 270 landscape. Angles between these bands change nothing.
	 */
	class OrientationDetectHelper extends OrientationEventListener {
		OrientationDetectHelper(Context context) {
			super(context);
		}

		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}

			// Example: after the full-screen button, orientationType is LANDSCAPE. At angle 5 this
			// branch does nothing, because the value is neither UNKNOWN nor PORTRAIT. Turning to
			// 270 resets it to UNKNOWN, and the sensor is in control again.
			if (orientation > 340 || orientation < 20) {
				if (orientationType == ORIENTATION_UNKNOWN) {
					DetailActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					orientationType = ORIENTATION_UNKNOWN;
				}
			} else if (orientation >= 160 && orientation <= 200) {
				if (orientationType == ORIENTATION_UNKNOWN) {
					DetailActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					orientationType = ORIENTATION_UNKNOWN;
				}
			} else if (orientation > 70 && orientation < 110) {
				if (orientationType == ORIENTATION_UNKNOWN) {
					DetailActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

				} else if (orientationType == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					orientationType = ORIENTATION_UNKNOWN;
				}
			} else if (orientation > 250 && orientation < 290) {
				if (orientationType == ORIENTATION_UNKNOWN) {
					DetailActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				} else if (orientationType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					orientationType = ORIENTATION_UNKNOWN;
				}
			}

		}
	}

	/**
	 * Opens the share chooser; the choice is handled by weixinSelect.
	 */
	private final OnClickListener submitButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			WeixinUtils.share(DetailActivity.this, weixinSelect);
		}
	};

	private final DialogUtils.OnAlertSelectId weixinSelect = new DialogUtils.OnAlertSelectId() {
		@Override
		public void onClick(int whichButton) {
			// Choices 0 and 1 share the video through the IWXAPI with that index. Choice 2 posts a
			// quick share with empty text to two fixed channels, or asks for login. Other indices
			// do nothing.
			if (whichButton < 2) {
				WeixinUtils.shareVideo(DetailActivity.this, api, whichButton,
						videoInfo.getId(), videoInfo.getTitle(),
						videoInfo.getDescription(), videoInfo.getImage()
								.getUrl());
			} else if (whichButton == 2) {
				if (VisionUtils.isUserLogined(DetailActivity.this)) {
					UMengUtils.onEvent(DetailActivity.this, "QuickShareClick");
					createFactory.DownloaDatas(UserIdFactory.getInstace()
							.getValue(DetailActivity.this),
							AccessTokenFactory.getInstace().getValue(
									DetailActivity.this), videoInfo.getId(),
							"", videoInfo.getFeed().getId(), "weibo", "tqq");
				} else {
					VisionUtils.loginQudian(DetailActivity.this);
				}
			}
		}
	};

	/**
	 * Posts the typed text as a share of this video to the same two channels as the quick share,
	 * or asks for login.
	 */
	private final OnClickListener sendButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (VisionUtils.isUserLogined(DetailActivity.this)) {
				UMengUtils.onEvent(DetailActivity.this, "ShareClick");
				createFactory.DownloaDatas(UserIdFactory.getInstace().getValue(
						DetailActivity.this), AccessTokenFactory.getInstace()
						.getValue(DetailActivity.this), videoInfo.getId(),
						submitText.getText(), videoInfo.getFeed().getId(),
						"weibo", "tqq");
			} else {
				VisionUtils.loginQudian(DetailActivity.this);
			}
		}
	};

	/**
	 * While the text box has focus, the send button replaces the share button.
	 */
	private final OnFocusChangeListener submitFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				sendBtn.setVisibility(View.VISIBLE);
				submitBtn.setVisibility(View.GONE);
			} else {
				sendBtn.setVisibility(View.GONE);
				submitBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	private final ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			// A gap over 100 px between the root view and this layout is taken as an open
			// keyboard, e.g. 1920 − 1100 = 820 shows send; otherwise the share button returns.
			int heightDiff = rootLayout.getRootView().getHeight()
					- rootLayout.getHeight();
			if (heightDiff > 100) {
				sendBtn.setVisibility(View.VISIBLE);
				submitBtn.setVisibility(View.GONE);
			} else {
				sendBtn.setVisibility(View.GONE);
				submitBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Starts playback from the play info: an empty play link is first resolved from the web URL,
	 * and a present one is played and reported at once. Exceptions are logged so a bad result does
	 * not escape the callback.
	 */
	private class PlayInfoHttpHanlder extends HttpEventHandler<PlayInfo> {

		@Override
		public void HttpSucessHandler(PlayInfo result) {
			try {
				playInfo = result;
				if (TextUtils.isEmpty(result.getPlayLink())) {
					parseLink(playInfo.getWebUrl());
				} else {
					play();
					uploadLink();
				}
			} catch (Exception e) {
				Log.e("play",e.toString());
			}
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			// Only a toast is shown, and the loading spinner set by preparePlay stays visible.
			CommonUtils.showToast(DetailActivity.this, getString(R.string.vision_playinfo_failed));
		}

	}

	/**
	 * Returns the player area to its idle look, poster and play image, and records a failed play
	 * for uploadLink.
	 */
	private void resetPlayState() {
		isPlaySucceed = false;
		controllerBar.setVisibility(View.GONE);
		btnPlayPause.setVisibility(View.GONE);
		playProgress.setVisibility(View.GONE);
		fullPlayImage.setVisibility(View.VISIBLE);
		playImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a play request from onStart or a tap on the play image. It logs the event, asks for
	 * play info, enables the orientation sensor and swaps the play image for a spinner.
	 */
	private void preparePlay() {
		UMengUtils.onEvent(DetailActivity.this, "Play", videoHost);
		playInfoFactory.DownloaDatas(videoInfo.getWeb_url());
		// A new play request may re-resolve its link once again, and reports success until it fails.
		isLinkReparsed = false;
		isPlaySucceed = true;
		orientationDetectHelper.enable();
		playImage.setVisibility(View.GONE);
		playProgress.setVisibility(View.VISIBLE);
	}

	private void uploadLink() {
		// Reports the play link with "1" or "0" for isPlaySucceed. preparePlay sets that flag true
		// and resetPlayState sets it false.
		if (playInfo.isUpload()) {
			// A new factory is made per report; its request is not one of those clear() cancels.
			UploadLinkFactory uploadLinkFactory = new UploadLinkFactory();
			String succeed = "0";
			if (isPlaySucceed) {
				succeed = "1";
			}
			uploadLinkFactory.DownloaDatas(playInfo.getWebUrl(), playInfo.getPlayLink(), succeed,
					AccessTokenFactory.getInstace().getValue(this));
		}
	}
}
