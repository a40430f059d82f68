package com.Brivovo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.Brivovo.R;

import java.util.List;

/**
 * Full-screen dialog whose layout slides in from the right (the filter panel); every view id in the
 * click list reports to one shared listener.
 */
public class RightDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int layoutRes;
	private List<Integer> clickIds;
	private OnBottomItemClickListener listener;

	public RightDialog(Context context, int layoutRes, List<Integer> clickIds) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.layoutRes = layoutRes;
		this.clickIds = clickIds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.RIGHT);
		window.setWindowAnimations(R.style.DialogRightAnimation);
		setContentView(layoutRes);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		//监听
		if (clickIds != null) {
			for (Integer integer : clickIds) {
				findViewById(integer).setOnClickListener(this);
			}
		}
	}

	public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// A listener must be set before any registered view is clicked.
		listener.onBottomItemClick(this, v);
	}

	public interface OnBottomItemClickListener {
		void onBottomItemClick(RightDialog dialog, View view);
	}
}
