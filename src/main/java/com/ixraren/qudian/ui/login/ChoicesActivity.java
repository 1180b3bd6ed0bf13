/*
 * Screen where channels are picked. It loads channels into a grid through ChoicesChannelFactory
 * and lets taps toggle each one. The next button passes the checked channel ids to ChooseActivity
 * under CHOOSE_EXTRA_MESSAGE. When data arrives, ChoicesHttpHander replaces the list and creates
 * the adapter if there is none.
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
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.guide.ChoicesChannelFactory;
import com.ixraren.qudian.data.guide.ChoicesChannelInfo;
import com.ixraren.qudian.ui.base.BaseActivity;

import java.util.ArrayList;

public class ChoicesActivity extends BaseActivity {
	
	/**
	 * Intent key that ChooseActivity reads back to get the chosen ids.
	 */
	public final static String CHOOSE_EXTRA_MESSAGE = "com.ixraren.qudian.choicesactivity";
	
	private GridView choicesGrid;
	
	private ArrayList<ChoicesChannelInfo> choicesList;
	
	private ChoicesAdapter choicesAdapter;
	
	private ChoicesChannelFactory choicesFactory;
	
	private View choicesProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_choices);
		popFront();
		choicesProgress = findViewById(R.id.vision_guide_choices_progressbar);		
		choicesGrid = (GridView) findViewById(R.id.vision_guide_choices_gridview);
		choicesGrid.setOnItemClickListener(choicesClickListener);
		
		Button nextBtn= (Button) findViewById(R.id.vision_guide_choices_nextstep);
		nextBtn.setOnClickListener(nextClickListener);
		choicesFactory = new ChoicesChannelFactory();
		choicesFactory.setHttpEventHandler(new ChoicesHttpHander());
		
		loadDatas();
	}
	
	private void loadDatas(){
		choicesProgress.setVisibility(View.VISIBLE);
		// Any earlier request is cancelled, the old list is emptied and the adapter is dropped, so
		// the next success builds a fresh adapter for the new list.
		choicesFactory.cancel();
		if(choicesAdapter!=null){
			choicesList.clear();
			choicesAdapter.notifyDataSetChanged();
			choicesAdapter = null;
		}
		choicesFactory.DownloaDatas(UserIdFactory.getInstace().getValue(this), AccessTokenFactory.getInstace().getValue(this));
	}
	
	private final AdapterView.OnItemClickListener choicesClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.vision_guide_choices_checkbox);
			if(checkBox!=null){
				boolean checked = !checkBox.isChecked();
				checkBox.setChecked(checked);
				// The checked state is kept in the model as well, because the adapter sets each
				// recycled cell's box from isChecked.
				choicesList.get(position).setChecked(checked);
			}
		}
	};
	
	
	private final View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChoicesActivity.this, ChooseActivity.class);
			ArrayList<String> ids = new ArrayList<String>();
			// Before any data has loaded the list is null, and an empty id list is sent.
			if(choicesList!=null){
				for (ChoicesChannelInfo info : choicesList) {
					if(info.isChecked())
						ids.add(info.getId());
				}
			}
			intent.putStringArrayListExtra(CHOOSE_EXTRA_MESSAGE, ids);
			startActivity(intent);
		}
	};
	
	private class ChoicesHttpHander extends HttpEventHandler<ArrayList<ChoicesChannelInfo>> {
		
		@Override
		public void HttpSucessHandler(ArrayList<ChoicesChannelInfo> result) {
			choicesProgress.setVisibility(View.GONE);
			// A null result leaves the grid as it was; only the progress bar is hidden.
			if(result!=null){
				choicesList = result;
				if(choicesAdapter==null){
					choicesAdapter = new ChoicesAdapter(ChoicesActivity.this, choicesList);
					choicesGrid.setAdapter(choicesAdapter);
				}
				else{
					choicesAdapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			// On failure the grid keeps whatever it showed, and nothing is retried.
			choicesProgress.setVisibility(View.GONE);
		}
	}
}
