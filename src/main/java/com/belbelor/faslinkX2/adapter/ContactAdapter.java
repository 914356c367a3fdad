/*
 * Feeds a RecyclerView from two arrays of resource ids, one entry per position. The text array
 * sets the row count, and the icon array must be at least as long. Clicks go to one optional
 * listener as the row's current adapter position.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.faslinkX2.R;

/**
 * Rows of the contact list: an icon and a text each, from two parallel arrays.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Context mContext;
    private final int[] mTextIds;
    private final int[] mIconIds;
    private OnItemClickListener mListener;

    public ContactAdapter(Context context, int[] textIds, int[] iconIds) {
        mContext = context;
        mTextIds = textIds;
        mIconIds = iconIds;
    }

    /**
     * The listener may be set or replaced at any time, because each click reads the field only
     * when it happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_icon_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mIvIcon.setImageResource(mIconIds[position]);
        holder.mTvName.setText(mTextIds[position]);
        // The position is asked for at click time, not taken from the bind, so it stays right if
        // rows have moved since binding. RecyclerView reports NO_POSITION (-1) while the row is
        // being removed.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mTextIds.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvIcon;
        TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon_item);
            mTvName = itemView.findViewById(R.id.tv_name_item);
        }
    }
}
