/*
 * Holds one menu entry as parsed by MenuFactory, with plain getters and setters for its six
 * fields. createType turns the server's type string into a MenuType, and MenuType.toString gives
 * some constants a lowercase name of their own. The two mappings differ: only POPULAR is both
 * parsed from and printed as "popular".
 */
package com.ixraren.qudian.data.config;

public class MenuInfo {
	private String name;
	private String image;
	private MenuType type;
	private String id;
	private boolean login;
	private boolean showfeed;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public MenuType getType() {
		return type;
	}
	public void setType(MenuType type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isLogin() {
		return login;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}
	public boolean isShowfeed() {
		return showfeed;
	}
	public void setShowfeed(boolean showfeed) {
		this.showfeed = showfeed;
	}
	
	/**
	 * Matches exactly and case-sensitively; "Popular" or "" both fall through to UNKNOW.
	 */
	public MenuType createType(String type){
		if(type.equals("popular")){
			return MenuType.POPULAR;
		}else if(type.equals("shared")) {
			return MenuType.SHARED;
		}else if(type.equals("catalog")) {
			return MenuType.CATALOG;
		}else{
			return MenuType.UNKNOW;
		}
		
	}
	
	public enum MenuType{
		POPULAR,
		SHARED,
		CATALOG,
		UNKNOW,
		/**
		 * createType never returns PERSONAL, QUDIAN, SINA, TENCENT or LOGIN; these values come
		 * only from code that names them directly.
		 */
		PERSONAL,
		QUDIAN,
		SINA,
		TENCENT,
		LOGIN
		;
		@Override
        public String toString() {
			// Starts from the constant's own name, so constants not listed below, such as SHARED,
			// print as "SHARED".
			String result = super.toString();
			switch(this){
			case POPULAR:
				result = "popular";
				break;
			case SINA:
				result = "weibo";
				break;
			case TENCENT:
				result = "tqq";
				break;
			case QUDIAN:
				result = "home";
				break;
			}
			return result;
		}
	}
}
