/*
 * Requests the prettymenu config from the config host and parses the JSON reply into a list of
 * MenuInfo. AnalysisData descends through config, then content, then the menus array, and creates
 * one MenuInfo for each object in it. The name, image, type, id, login and showfeed keys fill the
 * entry, with type converted by MenuInfo.createType; every other key is skipped at each level. The
 * list is empty when any step of that path is absent.
 */
package com.ixraren.qudian.data.config;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

public class MenuFactory extends HttpFactoryBase<ArrayList<MenuInfo>> {

	@Override
	protected String CreateUri(Object... params) {
		return String.format("%sget.api?type=prettymenu&platform=%s&version=%s",
    			UriUtils.ConfigVisionHost, "aphone",	"1.0");
	}

	@Override
	protected ArrayList<MenuInfo> AnalysisData(JsonReader reader) throws IOException {
		// The 23 is only the starting capacity; the list still grows past it for larger replies.
		final ArrayList<MenuInfo> menus = new ArrayList<MenuInfo>(23);
		reader.beginObject();
        while(reader.hasNext()) {
        	final String name = reader.nextName();
        	if (name.equals("config")) {
        		reader.beginObject();
        		 while(reader.hasNext()) {
        			final String key = reader.nextName();
        			if(key.equals("content")){
        				reader.beginObject();
        				 while(reader.hasNext()) {
        					final String k = reader.nextName();
        					if(k.equals("menus")){
        						reader.beginArray();
        						 while(reader.hasNext()) {
        							reader.beginObject();
        							final MenuInfo menu = new MenuInfo();
        							while(reader.hasNext()) {
        								final String keymenu = reader.nextName();
        								if(keymenu.equals("name")){
        									menu.setName(reader.nextString());
        								}else if(keymenu.equals("image")){
        									menu.setImage(reader.nextString());
        								}else if(keymenu.equals("type")){
        									// The raw type string becomes a MenuType here, so
        									// "catalog" gives CATALOG and any unrecognised value
        									// gives UNKNOW.
        									menu.setType(menu.createType(reader.nextString()));
        								}else if(keymenu.equals("id")){
        									// Read with nextString, so the id is kept as text
        									// rather than a number.
        									menu.setId(reader.nextString());
        								}else if(keymenu.equals("login")){
        									// Both flags are read with nextBoolean and stay false
        									// when the key is absent.
        									menu.setLogin(reader.nextBoolean());
        								}else if(keymenu.equals("showfeed")){
        									menu.setShowfeed(reader.nextBoolean());
        								}else {
        									// Any other key is skipped so that the reader stays
        									// lined up for the next name.
        									reader.skipValue();
        								}
        								
        							}
        							// An entry is added even when some keys are missing, leaving
        							// those fields at their defaults.
        							menus.add(menu);
        							 reader.endObject();
        						}
        						 reader.endArray();
        					}else{
        						reader.skipValue();
        					}
        				}
        				reader.endObject();
        			}else{
        				reader.skipValue();
        			}
        		 }
        		 reader.endObject();
        	}else {
                 reader.skipValue();
              }
        }
		reader.endObject();
		return menus;
	}
}
