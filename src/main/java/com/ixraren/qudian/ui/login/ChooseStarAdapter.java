/*
 * Backs a grid of MiniUserInfo entries and shows each entry's avatar URL, name and checked flag in
 * a choices_grid_item cell. getView inflates a cell only when no recycled view is passed in, and
 * keeps its three child views in a holder stored as the view's tag. It rebinds every field on each
 * call, so a reused cell never shows an earlier row's data.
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
import com.ixraren.qudian.data.user.MiniUserInfo;

import java.util.ArrayList;

public class ChooseStarAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor stores this reference without copying it, and getCount and getView read it
	 * directly.
	 */
	private ArrayList<MiniUserInfo> userList;

	public ChooseStarAdapter(Context context,
			ArrayList<MiniUserInfo> userList) {
		this.context = context;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move with their entries whenever the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseStarViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choices_grid_item, null);
			viewHolder = new ChooseStarViewHolder();

			viewHolder.image = (AsyncImageView) convertView
					.findViewById(R.id.vision_guide_choices_image);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.vision_guide_choices_title);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.vision_guide_choices_checkbox);

			convertView.setTag(viewHolder);
		} else {
			// A recycled view always carries a holder, because every view inflated in the branch
			// above gets one.
			viewHolder = (ChooseStarViewHolder) convertView.getTag();
		}

		MiniUserInfo info = userList.get(position);
		viewHolder.image.setImageUrl(info.getAvatar());
		viewHolder.title.setText(info.getName());
		viewHolder.checkBox.setChecked(info.isChecked());

		return convertView;
	}

	private final class ChooseStarViewHolder {
		public AsyncImageView image;
		public TextView title;
		public CheckBox checkBox;
	}
}
