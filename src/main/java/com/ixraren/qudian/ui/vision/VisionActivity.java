/*
 * Runs the home screen: a sliding menu behind a pull-to-refresh video list. The menu side loads
 * the user entry and the catalog entries through ShowUserFactory and MenuFactory. The content side
 * loads pages of videos through a factory that MenuVideoCreateFactory picks for the current
 * menuType and catalogName. Every video load goes through loadDatas and ends in VideoHttpHanlder,
 * which shares videoList, the two cursors, dragListViewType and isVideoLoadding with it. A menu
 * switch must call clear() before loadDatas so that the factory and cursors are rebuilt for the
 * new selection.
 */
package com.ixraren.qudian.ui.vision;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixraren.qudian.R;
import com.ixraren.qudian.data.HttpErrorInfo;
import com.ixraren.qudian.data.HttpEventHandler;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.config.MenuInfo.MenuType;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.user.ShowUserFactory;
import com.ixraren.qudian.data.user.UserInfo;
import com.ixraren.qudian.data.video.VideoFactoryBase;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.ui.base.UnScrollListView;
import com.ixraren.qudian.ui.base.VisionSlidingActivity;
import com.ixraren.qudian.ui.data.MenuVideoCreateFactory;
import com.ixraren.qudian.ui.login.LoginActivity;
import com.ixraren.qudian.ui.setting.SettingActivity;
import com.ixraren.qudian.utils.CommonUtils;
import com.ixraren.qudian.utils.UMengUtils;
import com.ixraren.qudian.utils.VisionUtils;
import com.ixraren.qudian.utils.WeixinUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * 首页的主寻视图
 *
 */
public class VisionActivity extends VisionSlidingActivity {
	/**
	 * Intent extra key under which the settings screen receives the user object held by
	 * userInfoAdapter.
	 */
	public static final String SETTING_EXTRA_MESSAGE = "com.ixraren.qudian.settingactivity";
	/**
	 * Intent extra key under which the detail screen receives mUserInfo, which is null until the
	 * user request has succeeded.
	 */
	public static final String DETAIL_EXTRA_MESSAGE = "com.ixraren.qudian.detailactivity";
	// 上拉和下拉的枚举
	private static enum DragListViewType {
		/**
		 * DRAGUP is a pull from the top, and its results are put in front of the list; DRAGDOWN
		 * follows reaching the last item, and its results are added at the end.
		 */
		DRAGUP, DRAGDOWN
	};

	private UnScrollListView userList, catalogList;
	private PullToRefreshListView dragListView;
	private PullToRefreshScrollView menuScroll;
	private TextView visionHeadText;
	private View loaddingView, footLoadding;

	// 用户信息,和首页目录的适配器
	private UserInfoAdapter userInfoAdapter;
	private MenuAdapter menuAdapter;
	 // 发现页视频列表的适配器
	private VideoAdapter videoAdapter;
	// 菜单的工厂类
	private MenuFactory menuFactory;
	// 显示用户的工厂类
	private ShowUserFactory showFactory;
	// 发现页视频信息List
	private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>(60);

	/**
	 * Created lazily by loadDatas and set back to null by clear(), so the next load builds a
	 * factory for the menu that is current then.
	 */
	private VideoFactoryBase videoFactory;
	private MenuVideoCreateFactory createFactory;
	// 菜单类型
	public static MenuType menuType;
	// 是否是第一次加载菜单
	public static boolean isLoadMenu = true;
	// 发现页视频列表的当前id
	private String videoSinceId = "0";
	// 发现页视频列表的结束id
	private String videoMaxId = "0";
	// 拖住状态
	private DragListViewType dragListViewType;
	// 当前的目录名称和类型名称
	private String catalogName, videoTypeId;
	// 是否正在加载视频
	private boolean isVideoLoadding;
	// 用户信息
	private MiniUserInfo mUserInfo;
	// 当前选择的视频
	public static VideoInfo selectedVideo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.vision_content);
		setBehindContentView(R.layout.vision_menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.vision_head);

		// Set again on each creation so that the first onResume loads the menu.
		isLoadMenu = true;
		// 前景往前一点
		popFront();
		WeixinUtils.init(this);

		SlidingMenu sm = getSlidingMenu();

		// 向左移动的距离
		sm.setBehindOffsetRes(R.dimen.menu_behindoffset);
		// 向右滑动的移动距离
		sm.setBehindScrollScale(0.0f);

		// 菜单滑动事件
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		userList = (UnScrollListView) findViewById(R.id.vision_menu_userList);
		catalogList = (UnScrollListView) findViewById(R.id.vision_menu_catalogList);

		View userHead = getLayoutInflater().inflate(R.layout.vision_menu_personal_catalog_head, null);
		View catalogHead = getLayoutInflater().inflate(R.layout.vision_menu_catalog_head, null);
		// Headers are added with no data, so position 0 of each list yields null from
		// getItemAtPosition; the click listeners rely on this to ignore taps on headers.
		userList.addHeaderView(userHead);
		catalogList.addHeaderView(catalogHead);

		userList.setOnItemClickListener(userItemClickListener);
		catalogList.setOnItemClickListener(catalogItemClickListener);

		// 初始化菜单
		showFactory = new ShowUserFactory();
		showFactory.setHttpEventHandler(new ShowUserHttpHandler());

		menuFactory = new MenuFactory();
		menuFactory.setHttpEventHandler(new MenuHttpHandler());

		dragListView = (PullToRefreshListView) findViewById(R.id.vision_content_list);
		dragListView.setOnRefreshListener(dragListViewRefreshListener);
		dragListView.setOnLastItemVisibleListener(dragListViewLastItemListener);
		dragListView.setOnItemClickListener(videoItemClickListener);
		// Pulling stays off until the first video response, successful or failed, switches the
		// mode to PULL_FROM_START.
		dragListView.setMode(Mode.DISABLED);
		dragListView.getRefreshableView().addFooterView(getLayoutInflater().inflate(R.layout.loadding_foot, null));

		menuScroll = (PullToRefreshScrollView) findViewById(R.id.vision_menu_scrollview);
		menuScroll.setOnRefreshListener(menuScrollRefreshListener);
		menuScroll.setMode(Mode.DISABLED);

		// 头部图片点击触发菜单
		ImageView headImage = (ImageView) findViewById(R.id.vision_head_image);
		headImage.setOnClickListener(headImageClickListener);

		View settingImage = userHead.findViewById(R.id.vision_menu_setting);
		settingImage.setOnClickListener(settingClickListener);

		visionHeadText = (TextView) findViewById(R.id.vision_head_title);
		loaddingView = findViewById(R.id.vision_content_progressbar);
		footLoadding = findViewById(R.id.vision_loadding_foot_progressbar);

		// The first load counts as a pull from the top; with both cursors at "0", it sends "0" for
		// both.
		dragListViewType = DragListViewType.DRAGUP;

		// 首次加载发现页
		if (VisionUtils.isUserLogined(this)) {
			menuType = MenuType.QUDIAN;
		} else {
			menuType = MenuType.POPULAR;
		}

		visionHeadText.setText(VisionUtils.createMenuInfotoString(this, menuType));

		createFactory = new MenuVideoCreateFactory();
		// The handler given here is the only video handler in this class, and both success and
		// failure reset the loading state.
		createFactory.init(new VideoHttpHanlder());

		loadDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 判断是否加载菜单
		if (isLoadMenu) {
			loadMenu();
			isLoadMenu = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
		// The menu requests are dropped too, so their answers touch no destroyed views.
		showFactory.cancel();
		menuFactory.cancel();
	}

	/**
	 * Cancels any pending user and menu requests before sending new ones, so answers from an older
	 * request cannot arrive after the new ones.
	 */
	private void loadMenu() {
		showFactory.cancel();
		menuFactory.cancel();

		menuScroll.setMode(Mode.DISABLED);

		// Dropping the adapters makes the next successful answer build fresh adapters instead of
		// only notifying the old ones.
		if (userInfoAdapter != null) {
			userInfoAdapter.notifyDataSetChanged();
			userInfoAdapter = null;
		}
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
			menuAdapter = null;
		}

		showFactory.DownloaDatas(UserIdFactory.getInstace().getValue(this),
				AccessTokenFactory.getInstace().getValue(this));
		menuFactory.DownloaDatas();
	}

	/**
	 * Ignores the call while a load is running; the flag is cleared only by the two video handler
	 * callbacks and by clear().
	 */
	private void loadDatas() {
		if (!isVideoLoadding) {
			isVideoLoadding = true;
			String sinceid = videoSinceId;
			String maxid = videoMaxId;

			// 下拉刷新设置sinceid,上拉刷新设置maxid
			if (dragListViewType == DragListViewType.DRAGUP) {
				maxid = "0";
			} else {
				sinceid = "0";
			}

			if (videoFactory == null) {
				videoFactory = createFactory.getFactory(this, menuType, catalogName);
			}

			// menuType must be non-null here; onCreate always sets it before the first call.
			videoFactory.DownloaDatas(sinceid, maxid, videoTypeId, menuType.toString(),
					UserIdFactory.getInstace().getValue(this), AccessTokenFactory.getInstace().getValue(this));
		}
	}

	/**
	 * Cancels the running video request and resets the list, cursors, direction and spinners, so
	 * the next loadDatas starts like a first load for the current menu.
	 */
	private void clear() {
		if (videoFactory != null) {
			videoFactory.cancel();
			videoFactory = null;
		}

		selectedVideo = null;

		isVideoLoadding = false;
		videoSinceId = "0";
		videoMaxId = "0";
		dragListViewType = DragListViewType.DRAGUP;

		videoList.clear();

		dragListView.onRefreshComplete();
		dragListView.setMode(Mode.DISABLED);

		loaddingView.setVisibility(View.VISIBLE);
		footLoadding.setVisibility(View.GONE);

		// The adapter was built over videoList, so it is told about the emptied list.
		if (videoAdapter != null) {
			videoAdapter.notifyDataSetChanged();
		}
	}

	// 设置拖拽放手时间
	private void setDragTime(PullToRefreshBase view) {
		// The label shows the current date and time in abbreviated form and is used as the pull
		// header's last-updated text.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		view.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	// 视频拖拽监听事件
	private final OnRefreshListener<ListView> dragListViewRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull from the top loads newer items. While another load runs, it is dropped and
			// that load keeps its direction.
			if (!isVideoLoadding) {
				dragListViewType = DragListViewType.DRAGUP;
			}
			loadDatas();
		}
	};
	// 上拉视频拖拽监听事件
	private final OnLastItemVisibleListener dragListViewLastItemListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// As with a pull, a load that is already running keeps its direction.
			if (!isVideoLoadding) {
				dragListViewType = DragListViewType.DRAGDOWN;
			}
			// The footer spinner is shown even when the call is dropped; the running load's
			// handler hides it.
			footLoadding.setVisibility(View.VISIBLE);
			loadDatas();
		}
	};
	// 菜单拖拽监听事件
	private final OnRefreshListener<ScrollView> menuScrollRefreshListener = new OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadMenu();
		}
	};
	// 首页头部图片点击事件
	private final OnClickListener headImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggle();
		}
	};
	// 设置图片点击事件
	private final OnClickListener settingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter exists only after the user request has answered, successfully or not, so
			// taps before that do nothing.
			if (userInfoAdapter != null) {
				UMengUtils.onEvent(VisionActivity.this, "Set");

				Intent intent = new Intent(VisionActivity.this, SettingActivity.class);
				// 如果要传回去要用startActivityforresult
				intent.putExtra(SETTING_EXTRA_MESSAGE, userInfoAdapter.getUserInfo());
				startActivity(intent);
			}
		}
	};
	// 用户信息点击事件
	private final OnItemClickListener userItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The user list's items are MenuType values; PERSONAL is a non-selectable entry, and
			// the header yields null.
			MenuType info = (MenuType) parent.getItemAtPosition(position);
			if (info != null && info != MenuType.PERSONAL) {
				if (info == MenuType.LOGIN) {
					UMengUtils.onEvent(VisionActivity.this, "Login", "menu");

					Intent intent = new Intent(VisionActivity.this, LoginActivity.class);
					startActivity(intent);
					// The home screen closes when the login screen opens.
					finish();
				} else {
					// menuType has to be set before clear and loadDatas, because loadDatas reads
					// it to pick the factory and build the request. videoTypeId and catalogName
					// keep the values of the last catalog chosen.
					menuType = info;

					clear();
					loadDatas();
					toggle();
					visionHeadText.setText(VisionUtils.createMenuInfotoString(VisionActivity.this, info));
				}
			}
		}
	};
	// 菜单目录点击事件
	private final OnItemClickListener catalogItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuInfo info = (MenuInfo) parent.getItemAtPosition(position);
			if (info != null) {
				// The catalog entry supplies the type, the id and the name, which the new factory
				// and the request use.
				menuType = info.getType();
				videoTypeId = info.getId();
				catalogName = info.getName();

				clear();
				loadDatas();
				toggle();
				visionHeadText.setText(info.getName());
			}
		}
	};
	// 目录视频列表点击事件
	private final OnItemClickListener videoItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VideoInfo vInfo = (VideoInfo) parent.getItemAtPosition(position);
			if (vInfo != null) {
				// For catalog lists the analytics label is the catalog name; otherwise it is the
				// menu type's string.
				if (menuType == MenuType.CATALOG) {
					UMengUtils.onEvent(VisionActivity.this, "Detail", catalogName);
				} else {
					UMengUtils.onEvent(VisionActivity.this, "Detail", menuType.toString());
				}

				// Stored in a static field before the detail screen starts, rather than put in the
				// intent.
				selectedVideo = vInfo;

				Intent intent = new Intent(VisionActivity.this, DetailActivity.class);
				intent.putExtra(DETAIL_EXTRA_MESSAGE, mUserInfo);
				startActivity(intent);
			}
		}
	};
	// 目录菜单的Http请求事件
	private class MenuHttpHandler extends HttpEventHandler<ArrayList<MenuInfo>> {

		@Override
		public void HttpSucessHandler(ArrayList<MenuInfo> result) {
			// A menu answer turns on pull-to-refresh for the menu, whether it succeeds or fails.
			menuScroll.setMode(Mode.PULL_FROM_START);
			menuScroll.onRefreshComplete();
			setDragTime(menuScroll);
			// 刷新数据
			if (menuAdapter == null) {
				// Users who are not logged in get only entries whose isLogin() is false, so
				// entries that need login are hidden from them.
				if (!VisionUtils.isUserLogined(VisionActivity.this)) {
					ArrayList<MenuInfo> temps = new ArrayList<MenuInfo>(result.size());
					for (MenuInfo menu : result) {
						if (!menu.isLogin()) {
							temps.add(menu);
						}
					}

					menuAdapter = new MenuAdapter(VisionActivity.this, temps);
				} else {
					menuAdapter = new MenuAdapter(VisionActivity.this, result);
				}

				catalogList.setAdapter(menuAdapter);
			} else {
				// loadMenu nulls the adapter before each request, so a reloaded menu normally
				// takes the branch above.
				menuAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			menuScroll.setMode(Mode.PULL_FROM_START);
			menuScroll.onRefreshComplete();
			CommonUtils.showToast(VisionActivity.this, getString(R.string.vision_menu_fail));
		}
	}

	// 显示用户的Http请求事件
	private class ShowUserHttpHandler extends HttpEventHandler<UserInfo> {
		@Override
		public void HttpSucessHandler(UserInfo result) {
			if (userInfoAdapter == null) {
				userInfoAdapter = new UserInfoAdapter(VisionActivity.this, result);
				userList.setAdapter(userInfoAdapter);
			} else {
				userInfoAdapter.notifyDataSetChanged();
			}

			UMengUtils.onStartEvent(VisionActivity.this, result);

			mUserInfo = VisionUtils.toMiniUser(result);
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			// Even on failure an adapter is built with no user, so the user list still shows and
			// settings can open.
			userInfoAdapter = new UserInfoAdapter(VisionActivity.this, null);
			userList.setAdapter(userInfoAdapter);

			UMengUtils.onStartEvent(VisionActivity.this, null);
		}
	}

	// 目录视频的Http请求事件
	private class VideoHttpHanlder extends HttpEventHandler<ArrayList<VideoInfo>> {

		@Override
		public void HttpSucessHandler(ArrayList<VideoInfo> result) {

			dragListView.onRefreshComplete();
			dragListView.setMode(Mode.PULL_FROM_START);

			// Only a pull from the top updates the last-updated label.
			if (dragListViewType == DragListViewType.DRAGUP) {
				setDragTime(dragListView);
				videoList.addAll(0, result);
			} else {
				videoList.addAll(result);
			}

			// 刷新数据
			if (result.size() > 0) {
				// 刷新当前sinceid跟maxid
				videoSinceId = videoList.get(0).getCursor_id();
				videoMaxId = videoList.get(videoList.size() - 1).getCursor_id();

				if (videoAdapter == null) {
					videoAdapter = new VideoAdapter(VisionActivity.this, videoList);
					dragListView.setAdapter(videoAdapter);
				} else {
					videoAdapter.notifyDataSetChanged();
				}
			}

			loaddingView.setVisibility(View.GONE);
			footLoadding.setVisibility(View.GONE);
			isVideoLoadding = false;
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			// A failed load leaves videoList and the cursors as they were, so the next pull
			// retries from the same place.
			dragListView.onRefreshComplete();
			dragListView.setMode(Mode.PULL_FROM_START);

			loaddingView.setVisibility(View.GONE);
			footLoadding.setVisibility(View.GONE);
			isVideoLoadding = false;
			CommonUtils.showToast(VisionActivity.this, getString(R.string.vision_content_fail));
		}

	}
}
