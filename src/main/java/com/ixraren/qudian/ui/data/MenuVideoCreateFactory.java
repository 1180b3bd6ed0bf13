/*
 * Hands out one video factory per menu type and records which menu was opened. Factories are
 * created on first request and then cached, so repeated calls with the same type return the same
 * instance. init must run before the first getFactory, because each factory receives the handler
 * only when it is created. A later init does not reach factories that already exist.
 */
package com.ixraren.qudian.ui.data;

import android.content.Context;

import com.ixraren.qudian.data.HttpEventHandler;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.video.CatalogVideoFactory;
import com.ixraren.qudian.data.video.ConnectionVideoFactory;
import com.ixraren.qudian.data.video.HomeVideoFactory;
import com.ixraren.qudian.data.video.PopularVideoFactory;
import com.ixraren.qudian.data.video.UserShareFactory;
import com.ixraren.qudian.data.video.VideoFactoryBase;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.utils.UMengUtils;

import java.util.ArrayList;

public final class MenuVideoCreateFactory {
	
	/**
	 * Shared by every factory this object creates.
	 */
	private HttpEventHandler<ArrayList<VideoInfo>> httpHandler;
	
	private ConnectionVideoFactory connectionVideoFactory;
	
	private HomeVideoFactory homeVideoFactory;
	
	private CatalogVideoFactory catalogVideoFactory;
	
	private UserShareFactory userShareFactory;
	
	private PopularVideoFactory popularFactory;
	
	public void init(HttpEventHandler<ArrayList<VideoInfo>> httpHandler){
		this.httpHandler = httpHandler;
	}
	
	public VideoFactoryBase getFactory(Context context , MenuInfo.MenuType type , String name){
		VideoFactoryBase factoryBase;
		if(type == MenuInfo.MenuType.POPULAR){
			if(popularFactory == null){
				popularFactory = new PopularVideoFactory();
				popularFactory.setHttpEventHandler(httpHandler);
			}
			// Popular logs a fixed label, while the shared and catalog menus log the name the
			// caller passes in.
			UMengUtils.onEvent(context, "Catalog", "popular");
			factoryBase = popularFactory;
		}
		else if(type == MenuInfo.MenuType.SHARED){
			if(userShareFactory == null){
				userShareFactory = new UserShareFactory();
				userShareFactory.setHttpEventHandler(httpHandler);
			}
			UMengUtils.onEvent(context, "Catalog", name);
			factoryBase = userShareFactory;
		}
		else if(type == MenuInfo.MenuType.CATALOG){
			if(catalogVideoFactory == null){
				catalogVideoFactory = new CatalogVideoFactory();
				catalogVideoFactory.setHttpEventHandler(httpHandler);
			}
			UMengUtils.onEvent(context, "Catalog", name);
			factoryBase = catalogVideoFactory;
		}
		else if(type == MenuInfo.MenuType.QUDIAN){
			if(homeVideoFactory == null){
				homeVideoFactory = new HomeVideoFactory();
				homeVideoFactory.setHttpEventHandler(httpHandler);
			}
			UMengUtils.onEvent(context, "Home");
			factoryBase = homeVideoFactory;
		}
		else{
			// Every type not matched above shares the one connection factory and is logged under
			// Social with the type's name.
			if(connectionVideoFactory == null){
				connectionVideoFactory = new ConnectionVideoFactory();
				connectionVideoFactory.setHttpEventHandler(httpHandler);
			}
			UMengUtils.onEvent(context, "Social", type.toString());
			factoryBase = connectionVideoFactory;
		}
		
		return factoryBase;
	}
}
