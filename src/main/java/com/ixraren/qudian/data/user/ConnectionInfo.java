/*
 * Holds one linked account of a user (type, ids, names, avatar and status) and fills itself from a
 * JSON object. createInfo reads the object key by key into the setters. It turns the type and
 * status strings into the nested enums through createType and createStatus, and skips unknown keys
 * so extra server fields do not break parsing.
 */
package com.ixraren.qudian.data.user;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;

public class ConnectionInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private ConnectionType type;
	private String uid;
	private String name;
	private String screen_name;
	private String avatar;
	private ConnectionStatus status;

	public ConnectionType getType() {
		return type;
	}

	public void setType(ConnectionType type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public ConnectionStatus getStatus() {
		return status;
	}

	public void setStatus(ConnectionStatus status) {
		this.status = status;
	}
	
	/**
	 * Fills this instance and returns it instead of creating a new one, so callers can chain new
	 * ConnectionInfo().createInfo(reader). The reader must sit on the start of an object and is
	 * left just past its end. Every listed key is read with nextString, so a JSON null there makes
	 * the reader throw.
	 */
	public ConnectionInfo createInfo(JsonReader reader) throws IOException{
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if(name.equals("type")){
				setType(createType(reader.nextString()));
			}else if(name.equals("uid")){
				setUid(reader.nextString());
			}else if(name.equals("name")){
				setName(reader.nextString());
			}else if(name.equals("screen_name")){
				setScreen_name(reader.nextString());
			}else if(name.equals("avatar")){
				setAvatar(reader.nextString());
			}else if(name.equals("status")){
				setStatus(createStatus(reader.nextString()));
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
		return this;
	}
	
	/**
	 * Matching is exact and case-sensitive: "weibo" gives WEIBO, "tqq" gives TENCENT, and anything
	 * else, such as "Weibo", falls to UNKNOW.
	 */
	private ConnectionType createType(String typeName){
		if(typeName.equals("weibo"))
			return ConnectionType.WEIBO;
		else if(typeName.equals("tqq"))
			return ConnectionType.TENCENT;
		else
			return ConnectionType.UNKNOW;
	}
	
	/**
	 * Only the four lowercase names map to their constants; any other value gives UNKNOW rather
	 * than an error.
	 */
	private ConnectionStatus createStatus(String statusName){
		if(statusName.equals("ok"))
			return ConnectionStatus.OK;
		else if(statusName.equals("error"))
			return ConnectionStatus.ERROR;
		else if(statusName.equals("expired"))
			return ConnectionStatus.EXPIRED;
		else if(statusName.equals("disabled"))
			return ConnectionStatus.DISABLED;
		else
			return ConnectionStatus.UNKNOW;
	}
	
	public enum ConnectionStatus{
		OK,
		ERROR,
		EXPIRED,
		DISABLED,
		UNKNOW
	}
	
	public enum ConnectionType{
		WEIBO,
		TENCENT,
		UNKNOW
	}

}
