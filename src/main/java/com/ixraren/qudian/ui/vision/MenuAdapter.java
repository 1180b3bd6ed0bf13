/*
 * Shows a list of MenuInfo entries as vision_menu_item rows, each with the entry's image loaded
 * from its URL and its name as the label. The list is kept by reference, not copied, and row ids
 * are positions. A row inflated once keeps its image and label views in a CatalogViewHolder stored
 * as the tag, so a recycled row is rebound without looking them up again.
 */
package com.ixraren.qudian.ui.vision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.controls.AsyncImageView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<MenuInfo> menuList;

    public MenuAdapter(Context aContext, ArrayList<MenuInfo> catalogList) {
        this.context = aContext;
        this.menuList = catalogList;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.vision_menu_item, null);
            vh = new CatalogViewHolder();
            vh.imageView = (AsyncImageView) convertView.findViewById(R.id.vision_menu_image);
            vh.catalog = (TextView) convertView.findViewById(R.id.vision_menu_catalog);
            convertView.setTag(vh);
        } else {
            vh = (CatalogViewHolder) convertView.getTag();
        }
        MenuInfo menuInfo = menuList.get(position);
        // Both views are set again on every call, whatever the recycled row showed before.
        vh.imageView.setImageUrl(menuInfo.getImage());
        vh.catalog.setText(menuInfo.getName());
        return convertView;
    }

    /**
     * The two views found at inflation, reused for every bind of that row.
     */
    private final class CatalogViewHolder {
        public AsyncImageView imageView;
        public TextView catalog;
    }
}
