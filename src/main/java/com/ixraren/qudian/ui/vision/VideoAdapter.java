/*
 * Binds a list of VideoInfo to vision_content_item rows. Each row shows the sharer's avatar, a
 * "from" line and a relative time taken from the video's feed, then the video thumbnail, title,
 * duration, like, share and play counts. It ends with a strip of up to five liked-friend avatars
 * and a total. A row is inflated only when none is recycled; its child views are then found once
 * and kept in a VideoViewHolder in the tag. Optional parts are hidden, or their text cleared, when
 * the video has no value for them.
 */
package com.ixraren.qudian.ui.vision;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.controls.AsyncImageView;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.utils.DateTimeUtils;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VideoInfo> videos;

    public VideoAdapter(Context aContext, ArrayList<VideoInfo> videos) {
        this.context = aContext;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.vision_content_item, null);
            vh = new VideoViewHolder();
            vh.feedImage = (AsyncImageView) convertView.findViewById(R.id.vision_content_feed_image);
            vh.feedFrom = (TextView) convertView.findViewById(R.id.vision_content_feed_from);
            vh.feedTime = (TextView) convertView.findViewById(R.id.vision_content_feed_time);
            vh.videoImage = (AsyncImageView) convertView.findViewById(R.id.vision_content_video_image);
            vh.likedCount = (TextView) convertView.findViewById(R.id.vision_content_liked_count);
            vh.sharedCount = (TextView) convertView.findViewById(R.id.vision_content_share_count);
            vh.playCount = (TextView) convertView.findViewById(R.id.vision_content_play_count);

            // The liked-friends section has three parts: the outer view, shown or hidden as a
            // whole; the layout whose children are the avatar slots; and the total label.
            vh.likedFriendsView = convertView.findViewById(R.id.vision_content_liked_friends_layout);
            vh.likedFriendsLayout = (LinearLayout) convertView.findViewById(R.id.vision_content_liked_friends_imageslayout);
            vh.likedFriendsCount = (TextView) convertView.findViewById(R.id.vision_content_liked_friends_count);

            vh.description = (TextView) convertView.findViewById(R.id.vision_content_description);
            vh.totalTime = (TextView) convertView.findViewById(R.id.vision_content_total_time);
            vh.likedFriendsImage1 = (AsyncImageView) convertView.findViewById(R.id.vision_content_liked_Friends_image1);
            vh.likedFriendsImage2 = (AsyncImageView) convertView.findViewById(R.id.vision_content_liked_Friends_image2);
            vh.likedFriendsImage3 = (AsyncImageView) convertView.findViewById(R.id.vision_content_liked_Friends_image3);
            vh.likedFriendsImage4 = (AsyncImageView) convertView.findViewById(R.id.vision_content_liked_Friends_image4);
            vh.likedFriendsImage5 = (AsyncImageView) convertView.findViewById(R.id.vision_content_liked_Friends_image5);
            convertView.setTag(vh);
        } else {
            vh = (VideoViewHolder) convertView.getTag();
        }
        VideoInfo video = videos.get(position);
        String userName = null;
        // getFeed() is dereferenced without a null check, so each video needs a feed. The user is
        // preferred over the connection, and userName stays null when the feed has neither.
        if (video.getFeed().getUser() != null) {
            vh.feedImage.setImageUrl(video.getFeed().getUser().getAvatar());
            userName = video.getFeed().getUser().getName();
        } else if (video.getFeed().getConnection() != null) {
            vh.feedImage.setImageUrl(video.getFeed().getConnection().getAvatar());
            userName = video.getFeed().getConnection().getName();
        }
        String from = video.getFrom();
        // A null or empty from is shown as is. When it equals the vision_qudian string, the line
        // is the share1 template filled with the user name. Otherwise it is the user name, a
        // space, and the share2 template filled with the source.
        if (!TextUtils.isEmpty(from)) {
            if (from.equals(context.getString(R.string.vision_qudian))) {
                from = String.format(context.getString(R.string.vision_content_share1), userName);
            } else {
                from = String.format("%s %s", userName, String.format(context.getString(R.string.vision_content_share2), from));
            }
        }
        vh.feedFrom.setText(from);
        vh.feedTime.setText(DateTimeUtils.getCurrentForTimeTip(context, video.getFeed().getTime()));

        // getImage() is dereferenced without a null check, so each video needs an image object.
        vh.videoImage.setImageUrl(video.getImage().getUrl());

        // 描述
        vh.description.setText(video.getTitle());

        // 视频播放时间
        if (video.getDuration() > 0.0) {
            // Zero or negative durations hide the label instead of showing a zero length.
            vh.totalTime.setVisibility(View.VISIBLE);
            vh.totalTime.setText(DateTimeUtils.getVideoDuration(video.getDuration()));
        } else {
            vh.totalTime.setVisibility(View.GONE);
        }

        // A zero count leaves the label empty instead of printing 0; shares and plays below follow
        // the same rule.
        if (video.getLiked_count() > 0) {
            vh.likedCount.setText(String.valueOf(video.getLiked_count()));
        } else {
            vh.likedCount.setText("");
        }

        if (video.getShared_count() > 0) {
            vh.sharedCount.setText(String.valueOf(video.getShared_count()));
        } else {
            vh.sharedCount.setText("");
        }

        if (video.getPlay_count() > 0) {
            // The play count goes through the share3 template instead of being shown bare.
            vh.playCount.setText(String.format(context.getString(R.string.vision_content_share3), video.getPlay_count()));
        } else {
            vh.playCount.setText("");
        }

        // The section depends on the liked-friends count field, while the avatars come from the
        // liked_friends list, so the total can report more friends than there are images.
        if (video.getLiked_friends_count() > 0) {
            int friendsLength = video.getLiked_friends().size();
            int friendsCount = 0;
            for (int i = 0; i < friendsLength && friendsCount < 5; i++) {
                MiniUserInfo likedFriend = video.getLiked_friends().get(i);
                String imageUrl = likedFriend.getAvatar();
                // Only non-empty avatars beginning with http take a slot. friendsCount counts the
                // filled slots, and the loop stops at five. Example: avatars "http a", empty,
                // "http b" fill slots 1 and 2 and leave friendsCount at 2.
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                    if (friendsCount == 0) {
                        vh.likedFriendsImage1.setImageUrl(imageUrl);
                    } else if (friendsCount == 1) {
                        vh.likedFriendsImage2.setImageUrl(imageUrl);
                    } else if (friendsCount == 2) {
                        vh.likedFriendsImage3.setImageUrl(imageUrl);
                    } else if (friendsCount == 3) {
                        vh.likedFriendsImage4.setImageUrl(imageUrl);
                    } else if (friendsCount == 4) {
                        vh.likedFriendsImage5.setImageUrl(imageUrl);
                    }
                    friendsCount++;
                }
            }
            // Only the filled slots show, so a recycled row keeps none of its previous video's
            // avatars.
            for (int slot = 0; slot < 5; slot++) {
                vh.likedFriendsLayout.getChildAt(slot).setVisibility(slot < friendsCount ? View.VISIBLE : View.GONE);
            }
            vh.likedFriendsView.setVisibility(View.VISIBLE);
            vh.likedFriendsCount.setText(String.format(context.getString(R.string.vision_content_share4), video.getLiked_friends_count()));
        } else {
            // With no liked friends, the whole section, avatars and total, is hidden.
            vh.likedFriendsView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds every child view found at inflation; the five image fields are the liked-friend slots
     * in display order.
     */
    public class VideoViewHolder {
        public AsyncImageView feedImage;
        public TextView feedFrom;
        public TextView feedTime;

        public AsyncImageView videoImage;
        public TextView likedCount;
        public TextView sharedCount;
        public TextView playCount;

        public View likedFriendsView;
        public LinearLayout likedFriendsLayout;
        public TextView likedFriendsCount;

        public TextView description;

        public TextView totalTime;

        public AsyncImageView likedFriendsImage1;
        public AsyncImageView likedFriendsImage2;
        public AsyncImageView likedFriendsImage3;
        public AsyncImageView likedFriendsImage4;
        public AsyncImageView likedFriendsImage5;
    }
}
