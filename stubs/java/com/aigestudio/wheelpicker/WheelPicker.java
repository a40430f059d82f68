// Stand-in for the aigestudio WheelPicker (com.aigestudio.wheelpicker): not served by the
// registry. A plain scrolling column of rows instead of a drawn wheel.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per item (its toString()). Tapping a row selects it, shows it in bold black and calls
 * OnItemSelectedListener.onItemSelected(picker, item, position). setData selects row 0 without
 * calling the listener.
 */
public class WheelPicker extends ScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final LinearLayout mColumn;
    private List<?> mData = new ArrayList<>();
    private OnItemSelectedListener mListener;
    private int mCurrentPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumn = new LinearLayout(context);
        mColumn.setOrientation(LinearLayout.VERTICAL);
        addView(mColumn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(List data) {
        mData = data == null ? new ArrayList<>() : data;
        mCurrentPosition = 0;
        mColumn.removeAllViews();
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(mData.get(i)));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            row.setPadding(0, padding, 0, padding);
            // Only a tap on a row selects it in this stub, while the library's wheel selects the
            // item it comes to rest on after a drag or fling. Scrolling this column selects
            // nothing and calls no listener.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (mListener != null) {
                        mListener.onItemSelected(WheelPicker.this, mData.get(position), position);
                    }
                }
            });
            mColumn.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        select(0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }

    private void select(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < mColumn.getChildCount(); i++) {
            TextView row = (TextView) mColumn.getChildAt(i);
            row.setTextColor(i == position ? Color.BLACK : Color.GRAY);
            row.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
