/*
 * Requests the catalog config from the config host and turns its JSON reply into a list of
 * CatalogInfo. AnalysisData walks the path config, then content, then the catalogs array, and
 * builds one CatalogInfo for each object in that array. Only id, name and image are read; every
 * other key at every level is skipped, so unknown fields do not break the parse. The class is
 * marked deprecated.
 */
package com.ixraren.qudian.data.config;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

/**已废弃**/
@Deprecated
public class CatalogFactory extends HttpFactoryBase<ArrayList<CatalogInfo>> {
	
	@Override
	protected String CreateUri(Object... params) {
		// Takes no params; the URI is the same on every call.
		return String.format("%sget.api?type=catalog&platform=%s&version=%s",
				UriUtils.ConfigVisionHost, "aphone", "1.0");
	}

	@Override
	protected ArrayList<CatalogInfo> AnalysisData(JsonReader reader) throws IOException {
		// Stays empty, and is still returned, when the reply has no config, content or catalogs
		// key.
		ArrayList<CatalogInfo> catalogInfos = new ArrayList<CatalogInfo>();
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
        					if(k.equals("catalogs")){
        						reader.beginArray();
        						 while(reader.hasNext()) {
        							reader.beginObject();
        							final CatalogInfo info = new CatalogInfo();
        							while(reader.hasNext()) {
        								final String keyInfo = reader.nextName();
        								if(keyInfo.equals("id")){
        									info.setId(reader.nextInt());
        								}else if(keyInfo.equals("name")){
        									info.setName(reader.nextString());
        								}else if(keyInfo.equals("image")){
        									info.setImage(reader.nextString());
        								}else{
        									// Skipping the value of an unknown key keeps the
        									// reader on the next name; without it, the following
        									// nextName call would fail on the unread value.
        									reader.skipValue();
        								}
        							}
        							// An object missing some keys is still added, with those
        							// fields left at their defaults.
        							catalogInfos.add(info);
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
		// Each beginObject and beginArray is closed in the same order it was opened, so the reader
		// ends exactly at the end of the top-level object.
		reader.endObject();
		return catalogInfos;
	}
}
