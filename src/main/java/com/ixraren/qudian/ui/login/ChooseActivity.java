/*
 * Second picking step, using the channel ids from ChoicesActivity. It loads a star list through
 * ChooseUserFactory and a recommended-user list through RecommendFriendsFactory, each into its own
 * grid. Taps toggle entries. The start button sends every checked user id from both lists in one
 * CreateBatchFactory request, can also send push actions, then opens VisionActivity and closes.
 * Both requests run side by side and share one progress view.
 */
package com.ixraren.qudian.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.HttpErrorInfo;
import com.ixraren.qudian.data.HttpEventHandler;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.PushActionFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.guide.ChooseUserFactory;
import com.ixraren.qudian.data.guide.RecommendFriendsFactory;
import com.ixraren.qudian.data.user.CreateBatchFactory;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.ui.base.BaseActivity;
import com.ixraren.qudian.ui.vision.VisionActivity;

import java.util.ArrayList;

public class ChooseActivity extends BaseActivity {
	
	private GridView starGrid;
	
	private GridView userGrid;
	
	private ChooseStarAdapter starAdapter;
	
	private ChooseUserAdapter userAdapter;
	
	private ArrayList<MiniUserInfo> starList;
	
	private ArrayList<MiniUserInfo> userList;
	
	private ChooseUserFactory chooseFactory;
	
	private RecommendFriendsFactory recommendFactory;
	
	private View chooseProgress;
	
	/**
	 * Channel ids from the intent; null when the extra was not set.
	 */
	private ArrayList<String> ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		
		ids = getIntent().getStringArrayListExtra(ChoicesActivity.CHOOSE_EXTRA_MESSAGE);
		
		starGrid = (GridView) findViewById(R.id.vision_guide_choose_stargrid);
		starGrid.setOnItemClickListener(starClickListener);
		userGrid = (GridView) findViewById(R.id.vision_guide_choose_usergrid);
		userGrid.setOnItemClickListener(userClickListener);
		chooseProgress = findViewById(R.id.vision_guide_choose_progressbar);
		
		Button startBtn = (Button)findViewById(R.id.vision_guide_choose_startbtn);
		startBtn.setOnClickListener(startClickListener);
		chooseFactory = new ChooseUserFactory();
		recommendFactory = new RecommendFriendsFactory();
		chooseFactory.setHttpEventHandler(new StarHttpHandler());
		recommendFactory.setHttpEventHandler(new UserHttpHandler());
		
		loadDatas();
	}
	
	private void loadDatas(){
		// The shared progress bar is shown once and hidden by whichever handler returns first, so
		// it can disappear while the other list is still loading.
		chooseProgress.setVisibility(View.VISIBLE);
		if(starAdapter!=null){
			starList.clear();
			starAdapter.notifyDataSetChanged();
			starAdapter = null;
		}
		if(userAdapter!=null){
			userList.clear();
			userAdapter.notifyDataSetChanged();
			userAdapter = null;
		}
		// Pending requests are cancelled after the lists are cleared, and each success then builds
		// a new adapter.
		chooseFactory.cancel();
		recommendFactory.cancel();
		chooseFactory.DownloaDatas(UserIdFactory.getInstace().getValue(this), AccessTokenFactory.getInstace().getValue(this), ids);
		recommendFactory.DownloaDatas(UserIdFactory.getInstace().getValue(this), AccessTokenFactory.getInstace().getValue(this));
	}
	
	private final AdapterView.OnItemClickListener starClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped cell's checkbox is found by vision_guide_choices_checkbox, and a cell
			// without one ignores the tap. The model flag is updated too, so recycled cells keep
			// the right state.
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.vision_guide_choices_checkbox);
			if(checkBox!=null){
				boolean checked = !checkBox.isChecked();
				checkBox.setChecked(checked);
				starList.get(position).setChecked(checked);
			}
		}
	};
	
	private final AdapterView.OnItemClickListener userClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.vision_guide_choices_checkbox);
			if(checkBox!=null){
				boolean checked = !checkBox.isChecked();
				checkBox.setChecked(checked);
				userList.get(position).setChecked(checked);
			}
		}
	};
	
	private final View.OnClickListener startClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This local list shadows the ids field, so the channel ids are not sent again. It
			// holds only checked users, stars first; for example, two checked stars and one
			// checked user give three ids.
			ArrayList<String> ids = new ArrayList<String>();
			if(starList!=null){
				for (MiniUserInfo info : starList) {
					if(info.isChecked())
						ids.add(info.getId());
				}
			}
			if(userList!=null){
				for (MiniUserInfo info : userList) {
					if(info.isChecked())
						ids.add(info.getId());
				}
			}
			
			CreateBatchFactory batchFactory = new CreateBatchFactory();
			// No handler is attached and the next screen opens without waiting, so the outcome of
			// this request is not seen here.
			batchFactory.DownloaDatas(UserIdFactory.getInstace().getValue(ChooseActivity.this), AccessTokenFactory.getInstace().getValue(ChooseActivity.this), ids);
			
			CheckBox checkBox= (CheckBox) findViewById(R.id.vision_guide_choose_checkbox);
			// Push actions are sent only when this layout's box is checked, and they always use
			// the three fixed action names.
			if(checkBox.isChecked()){
				PushActionFactory pushFactory = new PushActionFactory();
				pushFactory.DownloaDatas(UserIdFactory.getInstace().getValue(ChooseActivity.this), 
						AccessTokenFactory.getInstace().getValue(ChooseActivity.this), 
						"follow_qudian", "follow_share_weibo","follow_share_tqq" );
			}
			
			startActivity(new Intent(ChooseActivity.this, VisionActivity.class));
			ChooseActivity.this.finish();
		}
	};
	
	private class StarHttpHandler extends HttpEventHandler<ArrayList<MiniUserInfo>> {
		
		@Override
		public void HttpSucessHandler(ArrayList<MiniUserInfo> result) {
			chooseProgress.setVisibility(View.GONE);
			// The result replaces the list outright, and a new adapter is made only when loadDatas
			// has dropped the old one.
			starList = result;
			if(starAdapter==null){
				starAdapter = new ChooseStarAdapter(ChooseActivity.this, starList);
				starGrid.setAdapter(starAdapter);
			}
			else{
				starAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			chooseProgress.setVisibility(View.GONE);
		}
	}
	
	private class UserHttpHandler extends HttpEventHandler<ArrayList<MiniUserInfo>> {
		
		@Override
		public void HttpSucessHandler(ArrayList<MiniUserInfo> result) {
			chooseProgress.setVisibility(View.GONE);
			userList = result;
			if(userAdapter==null){
				userAdapter = new ChooseUserAdapter(ChooseActivity.this, userList);
				userGrid.setAdapter(userAdapter);
			}
			else{
				userAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			chooseProgress.setVisibility(View.GONE);
		}
	}
}
