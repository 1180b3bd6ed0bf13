/*
 * Lists three share choices as vision_detail_share_item rows that hold only a label. The choices
 * live in a static list that the first constructed adapter fills, so every later instance shares
 * it and shows labels resolved through that first context. getView reuses recycled rows through a
 * one-field holder stored in the view's tag.
 */
package com.ixraren.qudian.ui.vision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.ui.data.ShareInfo;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {

    private static ArrayList<ShareInfo> shareList;

    private Context context;

    public ShareAdapter(Context aContext) {
        this.context = aContext;
        // The list is filled only while it is null, so building more adapters never adds
        // duplicates, and it keeps three entries from then on.
        if (shareList == null) {
            shareList = new ArrayList<>(3);
            ShareInfo shareWeixin = new ShareInfo();
            shareWeixin.setShareType(ShareInfo.ShareType.WEIXIN);
            shareWeixin.setShareName(context.getString(R.string.vision_detail_shareweixin));
            shareList.add(shareWeixin);

            ShareInfo share = new ShareInfo();
            share.setShareType(ShareInfo.ShareType.WEIXINTIMELINE);
            share.setShareName(context.getString(R.string.vision_detail_shareweixintimeline));
            shareList.add(share);

            share = new ShareInfo();
            // The third entry reuses the WEIXIN type of the first; only its label differs.
            share.setShareType(ShareInfo.ShareType.WEIXIN);
            share.setShareName(context.getString(R.string.vision_detail_sharequick));
            shareList.add(share);
        }
    }

    @Override
    public int getCount() {
        return shareList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.vision_detail_share_item, null);
            vh = new ShareViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.vision_detail_share_text);
            convertView.setTag(vh);
        } else {
            vh = (ShareViewHolder) convertView.getTag();
        }
        // Position indexes straight into the static list, from 0 to 2.
        ShareInfo shareInfo = shareList.get(position);
        vh.name.setText(shareInfo.getShareName());
        return convertView;
    }

    private class ShareViewHolder {
        public TextView name;
    }
}
