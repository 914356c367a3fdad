/*
 * Feeds a draggable list of ScanBean cells. Each cell is inflated from item_scan and sized to a
 * third of the given parent height. When DragAdapter reports a move, the bean is moved in the list
 * and the new order is saved to preferences under "scan_data1". getItem returns null and every
 * item id is 0.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.ScanBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.DragAdapter;

import java.util.List;

public class ScanAdapter extends DragAdapter {
    private Context mContext;
    private List<ScanBean> mData;
    private int mParentHeight;

    public ScanAdapter(Context context, List<ScanBean> beans, int parentHeight) {
        this.mContext = context;
        this.mData = beans;
        this.mParentHeight = parentHeight;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false gives the view layout params,
            // which getLayoutParams below relies on.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_scan, viewGroup, false);
            holder.iv = view.findViewById(R.id.iv_scan);
            holder.tv = view.findViewById(R.id.tv_scan);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Integer division: a parent height of 900 gives 300.
            lp.height = mParentHeight/3;
            view.setLayoutParams(lp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.iv.setImageResource(mData.get(i).getRes());
        holder.tv.setText(mData.get(i).getName());
        return view;
    }

    @Override
    public void onDataModelMove(int from, final int to) {
        // The item at from is taken out and put back at to. The new order is then saved.
        ScanBean obj = mData.remove(from);
        // For A,B,C,D with from 0 and to 2, removing A leaves B,C,D, and adding at index 2 gives
        // B,C,A,D.
        mData.add(to, obj);
        saveData();
    }

    /**
     * Stores the current order as the items' positions joined by "-".
     */
    private void saveData() {
        // For beans whose positions are 2, 0 and 1, the loop builds "2-0-1-".
        StringBuilder sb = new StringBuilder();
        for (ScanBean bean : mData) {
            sb.append(bean.getPosition());
            sb.append("-");
        }
        String s = sb.toString();
        // The trailing "-" is cut, giving "2-0-1". This needs at least one bean, since an empty
        // list makes substring(0, -1) throw.
        PreferencesUtil.put(mContext, "scan_data1", s.substring(0, s.length() - 1));
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
