/*
 * Binds channel entries to grid cells, each showing an image loaded from the photo URL, the title,
 * and a checkbox set from the entry's checked flag. It keeps the list reference it was given, so
 * changes its owner makes to that list appear after notifyDataSetChanged.
 */
package com.ixraren.qudian.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.controls.AsyncImageView;
import com.ixraren.qudian.data.guide.ChoicesChannelInfo;

import java.util.ArrayList;

public class ChoicesAdapter extends BaseAdapter {
	
	private ArrayList<ChoicesChannelInfo> choicesList;
	
	private Context context;
	
	public ChoicesAdapter(Context context , ArrayList<ChoicesChannelInfo> choicesList){
		this.context = context;
		this.choicesList = choicesList;
	}

	@Override
	public int getCount() {
		return choicesList.size();
	}

	@Override
	public Object getItem(int location) {
		return choicesList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the entries' own ids are not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoicesViewHolder holder;
		// A new cell is inflated only when there is none to recycle, and its views are cached in
		// the tag so reused cells skip the lookups.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.choices_grid_item, null);
			holder = new ChoicesViewHolder();
			holder.image = (AsyncImageView)convertView.findViewById(R.id.vision_guide_choices_image);
			holder.title = (TextView)convertView.findViewById(R.id.vision_guide_choices_title);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.vision_guide_choices_checkbox);
			convertView.setTag(holder);
		}
		else{
			holder = (ChoicesViewHolder)convertView.getTag();
		}
		
		ChoicesChannelInfo channel = choicesList.get(position);
		holder.image.setImageUrl(channel.getPhoto());
		holder.title.setText(channel.getTitle());
		holder.checkBox.setChecked(channel.isChecked());
		return convertView;
	}
	
	private final class ChoicesViewHolder{
		public AsyncImageView image;
		public TextView title;
		public CheckBox checkBox;
	}
}
