/*
 * Builds a menu from one user. Row 0 is a login entry when no user is held, or the user's avatar
 * and name otherwise. Row 1 is a fixed entry, and each later row stands for one of the user's
 * connections whose status is OK, in list order. getCount, getItem and getView apply the same OK
 * filter, so row counts and positions stay in step across them. getItem returns a
 * MenuInfo.MenuType instead of a data object.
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
import com.ixraren.qudian.data.user.ConnectionInfo;
import com.ixraren.qudian.data.user.UserInfo;

public class UserInfoAdapter extends BaseAdapter {
    private Context context;

    private UserInfo userInfo;

    public UserInfoAdapter(Context aContext, UserInfo userInfo) {
        this.context = aContext;
        this.userInfo = userInfo;
    }

    /**
     * Returns the user passed to the constructor, which may be null.
     */
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    @Override
    public int getCount() {
        // Without a user only the login row exists, so positions 1 and up are never requested and
        // the connection lookups below never run on a null user.
        if (this.userInfo == null) {
            return 1;
        } else {
            if (this.userInfo.getConnections() != null) {
                int count = 0;
                for (ConnectionInfo connection:this.userInfo.getConnections()) {
                    if (connection.getStatus() == ConnectionInfo.ConnectionStatus.OK) {
                        count++;
                    }
                }
                // Example: three connections, of which the first and third are OK, give 2 + 2 = 4
                // rows.
                return count + 2;
            } else {
                return 2;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        MenuInfo.MenuType itemType;
        if (position == 0) {
            if (userInfo == null) {
                itemType = MenuInfo.MenuType.LOGIN;
            } else {
                itemType = MenuInfo.MenuType.PERSONAL;
            }
        } else if (position == 1) {
            itemType = MenuInfo.MenuType.QUDIAN;
        } else {
            // Row position stands for the (position - 2)-th OK connection, counted from 0. WEIBO maps
            // to SINA and every other type to TENCENT. Stays null if none is found.
            MenuInfo.MenuType type = null;
            for (int i = 0, okIndex = position - 2, length = userInfo.getConnections().size(); i < length; i++) {
                ConnectionInfo connection = userInfo.getConnections().get(i);
                // okIndex-- runs only when the status is OK, because && skips it otherwise. For
                // position 3 with connections OK, not OK, OK: at i=0 okIndex is 1, so there is no
                // match and it drops to 0; i=1 is skipped; i=2 matches at 0.
                if (connection.getStatus() == ConnectionInfo.ConnectionStatus.OK && okIndex-- == 0) {
                    if (connection.getType() == ConnectionInfo.ConnectionType.WEIBO) {
                        type = MenuInfo.MenuType.SINA;
                    } else {
                        type = MenuInfo.MenuType.TENCENT;
                    }
                    break;
                }
            }
            itemType = type;
        }
        return itemType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.vision_menu_item, null);
            vh = new UserInfoViewHolder();
            vh.imageView = (AsyncImageView) convertView.findViewById(R.id.vision_menu_image);
            vh.catalog = (TextView) convertView.findViewById(R.id.vision_menu_catalog);
            convertView.setTag(vh);
        } else {
            vh = (UserInfoViewHolder) convertView.getTag();
        }
        if (position == 0) {
            if (this.userInfo == null) {
                // The drawable resource id is passed to setImageUrl as a decimal string, not a
                // URL.
                vh.imageView.setImageUrl(String.valueOf(R.drawable.icon_login));
                vh.catalog.setText(context.getString(R.string.vision_menu_login));
            } else {
                vh.imageView.setImageUrl(this.userInfo.getAvatar());
                vh.catalog.setText(this.userInfo.getName());
            }
        } else if (position == 1) {
            vh.imageView.setImageUrl(String.valueOf(R.drawable.icon_qudian));
            vh.catalog.setText(context.getString(R.string.title_activity_master));
        } else {
            ConnectionInfo connection = null;
            // The same OK-only count as in getItem, so this finds the connection that getItem maps
            // for this position.
            for (int i = 0, okIndex = position - 2, length = userInfo.getConnections().size(); i < length; i++) {
                if (userInfo.getConnections().get(i).getStatus() == ConnectionInfo.ConnectionStatus.OK && okIndex-- == 0) {
                    connection = userInfo.getConnections().get(i);
                    break;
                }
            }
            if (connection != null) {
                // WEIBO and TENCENT rows show a bundled icon and label; any other type falls back
                // to the connection's own avatar and name, though getItem reports such rows as
                // TENCENT.
                if (connection.getType() == ConnectionInfo.ConnectionType.WEIBO) {
                    vh.imageView.setImageUrl(String.valueOf(R.drawable.icon_sina));
                    vh.catalog.setText(context.getString(R.string.vision_login_weibo));
                } else if (connection.getType() == ConnectionInfo.ConnectionType.TENCENT) {
                    vh.imageView.setImageUrl(String.valueOf(R.drawable.icon_tencent));
                    vh.catalog.setText(context.getString(R.string.vision_login_tqq));
                } else {
                    vh.imageView.setImageUrl(connection.getAvatar());
                    vh.catalog.setText(connection.getName());
                }
            }
        }
        return convertView;
    }

    private final class UserInfoViewHolder {
        public AsyncImageView imageView;
        public TextView catalog;
    }
}
