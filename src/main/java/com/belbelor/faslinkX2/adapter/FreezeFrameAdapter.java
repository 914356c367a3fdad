/*
 * Lists freeze-frame results as plain rows showing a pid, a name and a value with its unit. It
 * uses the view-holder pattern: the three text views are looked up once per new row and cached in
 * the row's tag.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.ObdResultBean;
import com.belbelor.faslinkX2.R;

import java.util.List;

public class FreezeFrameAdapter extends BaseAdapter {

    private Context mContext;
    private List<ObdResultBean> mData;

    public FreezeFrameAdapter(Context context, List<ObdResultBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Items and ids are not exposed; getView reads mData by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated and its holder stored as the tag, while a recycled row gets its
        // holder back from that tag, so the tag must always be a ViewHolder.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_freeze_frame,viewGroup,false);
            holder.tvPid = view.findViewById(R.id.tv_pid);
            holder.tvDescription = view.findViewById(R.id.tv_description);
            holder.tvValue = view.findViewById(R.id.tv_value);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        ObdResultBean bean = mData.get(i);
        holder.tvPid.setText(bean.getPid());
        holder.tvDescription.setText(bean.getName());
        // Value and unit are joined with no separator; for example, a value of 12 with unit km/h
        // shows as "12km/h".
        holder.tvValue.setText(bean.getValue()+bean.getUnit());
        return view;
    }

    static class ViewHolder {
        TextView tvPid;
        TextView tvDescription;
        TextView tvValue;
    }
}
