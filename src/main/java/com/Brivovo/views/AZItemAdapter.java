/*
 * Shows each entry's country label in a plain one-line row and exposes the rows' sort letters, so
 * the title decoration and the side bar can find group boundaries and jump targets. Rows are
 * expected in letter order, because groups and first positions are read straight from list order.
 * Clicks are passed on by adapter position to one optional listener.
 */
package com.Brivovo.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.moudle.CountryEntity;

import java.util.List;

/**
 * Country rows (the label) grouped by sort letter; AZTitleDecoration draws the letter titles and
 * AZWaveSideBarView jumps to a letter through getSortLettersFirstPosition.
 */
public class AZItemAdapter extends RecyclerView.Adapter<AZItemAdapter.ItemHolder> {
    /**
     * Kept by reference, so changes to the caller's list show up after a notify call.
     */
    private final List<AZItemEntity<CountryEntity>> mDataList;
    private OnitemClick onitemClick;

    public AZItemAdapter(List<AZItemEntity<CountryEntity>> dataList) {
        mDataList = dataList;
    }

    public interface OnitemClick {
        void onItemClick(int position);
    }

    public void setOnitemClickLintener(OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }

    /** Sort letter of the row at position. */
    public String getSortLetters(int position) {
        return mDataList.get(position).getSortLetters();
    }

    /** First row with the given letter, or -1 when no row has it. */
    public int getSortLettersFirstPosition(String letters) {
        // Linear scan that returns the first match. With rows sorted by letter this is the group's
        // first row; for example, rows A, A, B give 2 for "B".
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getSortLetters().equals(letters)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        final ItemHolder holder = new ItemHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at bind time, so the position stays
                // correct after rows move. NO_POSITION appears while the row is being removed.
                int position = holder.getAdapterPosition();
                if (onitemClick != null && position != RecyclerView.NO_POSITION) {
                    onitemClick.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.mTextName.setText(mDataList.get(position).getValue().getLabel());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView mTextName;

        ItemHolder(View itemView) {
            super(itemView);
            // text1 is the single TextView in android.R.layout.simple_list_item_1.
            mTextName = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
