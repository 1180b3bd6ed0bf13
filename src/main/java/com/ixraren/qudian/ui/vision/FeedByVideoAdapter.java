/*
 * Shows a list of feed entries as rows of the vision_detail_list_item layout. Each row has an
 * avatar, a display name, a relative time and the feed text. The constructor stores the caller's
 * list without copying it, so the row count and items follow that list. getView inflates a row
 * only when no recycled view is offered, and keeps its child views in a ShareViewHolder stored as
 * the row's tag, so a recycled row skips the lookups.
 */
package com.ixraren.qudian.ui.vision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.controls.AsyncImageView;
import com.ixraren.qudian.data.feed.FeedInfo;
import com.ixraren.qudian.utils.DateTimeUtils;

import java.util.ArrayList;

public class FeedByVideoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FeedInfo> feeds;

    public FeedByVideoAdapter(Context aContext, ArrayList<FeedInfo> feeds) {
        this.context = aContext;
        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id moves to another feed when items are inserted or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.vision_detail_list_item, null);
            vh = new ShareViewHolder();
            vh.imageView = (AsyncImageView) convertView.findViewById(R.id.vision_detail_list_item_image);
            vh.name = (TextView) convertView.findViewById(R.id.vision_detail_list_item_name);
            vh.time = (TextView) convertView.findViewById(R.id.vision_detail_list_item_time);
            vh.description = (TextView) convertView.findViewById(R.id.vision_detail_list_item_description);
            convertView.setTag(vh);
        } else {
            vh = (ShareViewHolder) convertView.getTag();
        }
        FeedInfo feed = this.feeds.get(position);
        // The feed's own user wins over its connection; the connection's avatar and name are used
        // only when getUser() is null.
        if (feed.getUser() != null) {
            vh.imageView.setImageUrl(feed.getUser().getAvatar());
            vh.name.setText(feed.getUser().getName());
        } else if (feed.getConnection() != null) {
            vh.imageView.setImageUrl(feed.getConnection().getAvatar());
            vh.name.setText(feed.getConnection().getName());
        } else {
            // With neither, a recycled row drops the previous feed's avatar and name.
            vh.imageView.setImageDrawable(null);
            vh.name.setText("");
        }
        // DateTimeUtils turns the feed's time into a tip text relative to now.
        vh.time.setText(DateTimeUtils.getCurrentForTimeTip(context, feed.getTime()));
        vh.description.setText(feed.getText());
        return convertView;
    }

    /**
     * Holds the four child views that are found once for each inflated row.
     */
    private class ShareViewHolder {
        public AsyncImageView imageView;
        public TextView name;
        public TextView time;
        public TextView description;
    }
}
