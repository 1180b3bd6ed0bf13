/*
 * Serializable holder for one video in a list reply, filled by VideoFactoryBase from JSON keys
 * that match the field names, such as "web_url" into web_url. Keys missing from the reply leave
 * numbers at 0, flags false and references null, so callers must check feeds and lists before use.
 * Serializing also writes the referenced ImageInfo, FeedInfo and MiniUserInfo objects, so those
 * types must be Serializable too, or writing throws NotSerializableException.
 */
package com.ixraren.qudian.data.video;

import com.ixraren.qudian.data.feed.FeedInfo;
import com.ixraren.qudian.data.user.MiniUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfo implements Serializable {

	/**
	 * Saved instances load only while this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String web_url;
	private String author;
	private String from;
	/**
	 * Read with nextDouble, so a value such as 12.5 keeps its fraction; no unit conversion is
	 * applied.
	 */
	private double duration;

	private ImageInfo image;
	/**
	 * Filled from the "liked_by", "shared_by" and "marked_by" booleans. A reply that omits one
	 * leaves it false, which looks the same as an explicit false.
	 */
	private boolean liked_by;
	private boolean shared_by;
	private boolean marked_by;
	/**
	 * Counters come from nextInt, so each must fit in an int; a reply without them leaves 0.
	 */
	private int play_count;
	private int shared_count;
	private int shared_friends_count;
	private int liked_friends_count;
	private int liked_count;
	/**
	 * Stored as a string from "cursor_id", separately from id.
	 */
	private String cursor_id;
	private FeedInfo feed;
	private FeedInfo first_feed;
	/**
	 * An empty JSON array gives an empty list, while a missing key leaves null.
	 */
	private ArrayList<FeedInfo> shared_feeds;
	private ArrayList<MiniUserInfo> liked_users;
	private ArrayList<MiniUserInfo> liked_friends;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public ImageInfo getImage() {
		return image;
	}

	public void setImage(ImageInfo iamge) {
		this.image = iamge;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public boolean isLiked_by() {
		return liked_by;
	}

	public void setLiked_by(boolean liked_by) {
		this.liked_by = liked_by;
	}

	public boolean isShared_by() {
		return shared_by;
	}

	public void setShared_by(boolean shared_by) {
		this.shared_by = shared_by;
	}

	public boolean isMarked_by() {
		return marked_by;
	}

	public void setMarked_by(boolean marked_by) {
		this.marked_by = marked_by;
	}

	public int getPlay_count() {
		return play_count;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public int getShared_count() {
		return shared_count;
	}

	public void setShared_count(int shared_count) {
		this.shared_count = shared_count;
	}

	public int getShared_friends_count() {
		return shared_friends_count;
	}

	public void setShared_friends_count(int shared_friends_count) {
		this.shared_friends_count = shared_friends_count;
	}

	public int getLiked_friends_count() {
		return liked_friends_count;
	}

	public void setLiked_friends_count(int liked_friends_count) {
		this.liked_friends_count = liked_friends_count;
	}

	public int getLiked_count() {
		return liked_count;
	}

	public void setLiked_count(int liked_count) {
		this.liked_count = liked_count;
	}

	public String getCursor_id() {
		return cursor_id;
	}

	public void setCursor_id(String cursor_id) {
		this.cursor_id = cursor_id;
	}

	public FeedInfo getFeed() {
		return feed;
	}

	public void setFeed(FeedInfo feed) {
		this.feed = feed;
	}

	public FeedInfo getFirst_feed() {
		return first_feed;
	}

	public void setFirst_feed(FeedInfo first_feed) {
		this.first_feed = first_feed;
	}

	public ArrayList<FeedInfo> getShared_feeds() {
		return shared_feeds;
	}

	public void setShared_feeds(ArrayList<FeedInfo> shared_feeds) {
		this.shared_feeds = shared_feeds;
	}

	public ArrayList<MiniUserInfo> getLiked_users() {
		return liked_users;
	}

	public void setLiked_users(ArrayList<MiniUserInfo> liked_users) {
		this.liked_users = liked_users;
	}

	public ArrayList<MiniUserInfo> getLiked_friends() {
		return liked_friends;
	}

	public void setLiked_friends(ArrayList<MiniUserInfo> liked_friends) {
		this.liked_friends = liked_friends;
	}

}
