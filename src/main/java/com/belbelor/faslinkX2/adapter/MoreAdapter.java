/*
 * Binds a list of cells, one for each index shared by the text and icon resource id arrays, and
 * gives each cell a third of the parent height passed in. Every cell comes from item_scan. The
 * HolderView kept in the row's tag lets a recycled row skip its findViewById lookups.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

public class MoreAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read at the same index as mIconIds, and its length sets the count, so mIconIds must be at
     * least as long.
     */
    private int[] mTextIds;
    private int[] mIconIds;
    private int mParentHeight;

    public MoreAdapter(Context context, int[] textIds, int[] iconIds, int parentHeight) {
        this.mContext = context;
        this.mTextIds = textIds;
        this.mIconIds = iconIds;
        this.mParentHeight = parentHeight;
    }

    @Override
    public int getCount() {
        return mTextIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns a formatted description of both resource ids rather than the resources
        // themselves.
        return String.format("TextIds:%d,IconIds:%d", mTextIds[i], mIconIds[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
            view = View.inflate(mContext, R.layout.item_scan, null);
            // Layout params are built here because the row is inflated with no parent, so it has
            // none of its own.
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Integer division: a parent height of 900 gives 300 per cell, and 1000 gives 333.
            lp.height = mParentHeight/3;
            view.setLayoutParams(lp);
            holderView.textView = view.findViewById(R.id.tv_scan);
            holderView.imageView = view.findViewById(R.id.iv_scan);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }

        // The int overload of setText treats the value as a string resource id.
        holderView.textView.setText(mTextIds[i]);
        holderView.imageView.setImageResource(mIconIds[i]);
        return view;
    }

   static class HolderView {
        TextView textView;
        ImageView imageView;
    }
}
