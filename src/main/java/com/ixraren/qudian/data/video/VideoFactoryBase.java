/*
 * Turns a video list reply into VideoInfo objects for all list factories, which supply only
 * CreateUri. These factories share one positional layout: params[0] since_id, params[1] max_id,
 * params[2] catalog id or share uid, params[3] type, params[4] uid and params[5] access token.
 * AnalysisData walks the top-level object, enters the "videos" array and maps each element's keys
 * onto the setters. Nested images, feeds and user lists go through the private helpers and
 * FeedInfo.createFeedInfo, each of which must consume exactly one JSON value.
 */
package com.ixraren.qudian.data.video;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.feed.FeedInfo;
import com.ixraren.qudian.data.user.MiniUserInfo;

import java.io.IOException;
import java.util.ArrayList;

public abstract class VideoFactoryBase extends
		HttpFactoryBase<ArrayList<VideoInfo>> {

	@Override
	protected ArrayList<VideoInfo> AnalysisData(JsonReader reader)
			throws IOException {
		// The capacity of 30 matches the count=30 that every subclass requests; a longer reply
		// just grows the list.
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>(30);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Any other top-level key is skipped, so a reply without "videos" gives an empty list.
			if (name.equals("videos")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					VideoInfo video = new VideoInfo();
					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("id")) {
							video.setId(reader.nextString());
						} else if (name.equals("title")) {
							video.setTitle(reader.nextString());
						} else if (name.equals("description")) {
							video.setDescription(reader.nextString());
						} else if (name.equals("web_url")) {
							video.setWeb_url(reader.nextString());
						} else if (name.equals("author")) {
							video.setAuthor(reader.nextString());
						} else if (name.equals("from")) {
							video.setFrom(reader.nextString());
						} else if (name.equals("duration")) {
							// Values follow JsonReader rules: nextInt fails on 2.5 or on numbers
							// beyond int range, and every nextString fails on a JSON null.
							video.setDuration(reader.nextDouble());
						} else if (name.equals("image")) {
							video.setImage(setImageInfo(reader));
						} else if (name.equals("liked_by")) {
							video.setLiked_by(reader.nextBoolean());
						} else if (name.equals("shared_by")) {
							video.setShared_by(reader.nextBoolean());
						} else if (name.equals("marked_by")) {
							video.setMarked_by(reader.nextBoolean());
						} else if (name.equals("play_count")) {
							video.setPlay_count(reader.nextInt());
						} else if (name.equals("shared_count")) {
							video.setShared_count(reader.nextInt());
						} else if (name.equals("shared_friends_count")) {
							video.setShared_friends_count(reader.nextInt());
						} else if (name.equals("liked_friends_count")) {
							video.setLiked_friends_count(reader.nextInt());
						} else if (name.equals("liked_count")) {
							video.setLiked_count(reader.nextInt());
						} else if (name.equals("cursor_id")) {
							video.setCursor_id(reader.nextString());
						} else if (name.equals("feed")) {
							video.setFeed(FeedInfo.createFeedInfo(reader));
						} else if (name.equals("first_feed")) {
							video.setFirst_feed(FeedInfo.createFeedInfo(reader));
						} else if (name.equals("shared_feeds")) {
							video.setShared_feeds(setSharedFeedsInfo(reader));
						} else if (name.equals("liked_users")) {
							video.setLiked_users(setArrayUsers(reader));
						} else if (name.equals("liked_friends")) {
							video.setLiked_friends(setArrayUsers(reader));
						} else {
							reader.skipValue();
						}
					}
					videos.add(video);
					reader.endObject();
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return videos;
	}

	/**
	 * Reads an image object's url, w and h; absent keys keep ImageInfo's initial values.
	 */
	private ImageInfo setImageInfo(JsonReader reader) throws IOException {
		ImageInfo info = new ImageInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("url")) {
				info.setUrl(reader.nextString());
			} else if (name.equals("w")) {
				info.setW(reader.nextInt());
			} else if (name.equals("h")) {
				info.setH(reader.nextInt());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return info;
	}

	private ArrayList<FeedInfo> setSharedFeedsInfo(JsonReader reader)
			throws IOException {
		ArrayList<FeedInfo> feeds = new ArrayList<FeedInfo>();
		reader.beginArray();
		while (reader.hasNext()) {
			feeds.add(FeedInfo.createFeedInfo(reader));
		}
		reader.endArray();
		return feeds;
	}

	private ArrayList<MiniUserInfo> setArrayUsers(JsonReader reader)
			throws IOException {
		// The capacity of 5 is only a starting size; arrays of any length, including empty ones,
		// are accepted.
		ArrayList<MiniUserInfo> users = new ArrayList<MiniUserInfo>(5);
		reader.beginArray();
		while (reader.hasNext()) {
			MiniUserInfo user = new MiniUserInfo();
			users.add(user.createUserInfo(reader));
		}
		reader.endArray();
		return users;
	}
}
