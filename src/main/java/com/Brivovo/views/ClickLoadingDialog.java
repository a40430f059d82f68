/*
 * Shows a full-screen, cancelable loading dialog from the loading_click_dialog layout, with a
 * SpinKit spinner above the message given to the constructor. As in ChooseAlertDialog, onCreate
 * makes this dialog the click listener for each id in clickIds, and onClick hands the dialog and
 * clicked view to the registered OnBottomItemClickListener.
 */
package com.Brivovo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.Brivovo.R;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.List;

public class ClickLoadingDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private String loadingInfo;
	private View view;
	private int layoutRes;
	private List<Integer> clickIds;
	private OnBottomItemClickListener listener;
	//自定义布局
	public ClickLoadingDialog(Context context, View view) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.view = view;
		this.clickIds = clickIds;
	}
	//默认布局
	public ClickLoadingDialog(Context context, String loadingInfo) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.loadingInfo = loadingInfo;
		this.layoutRes = layoutRes;
		this.clickIds = clickIds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// Enters with the right-side animation style, where ChooseAlertDialog uses the bottom one.
		window.setWindowAnimations(R.style.DialogRightAnimation);
		setContentView(R.layout.loading_click_dialog);
		SpinKitView spinKitView= (SpinKitView) findViewById(R.id.spin_kit);
		TextView text_loading = (TextView) findViewById(R.id.text_loading);
		// A message set in the constructor is shown under the spinner each time the dialog is
		// created.
		text_loading.setText(loadingInfo);
		// Sized to MATCH_PARENT after the content is set so the window covers the screen; with
		// both cancel flags true, back presses and outside touches close it.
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

	public View getView() {
		return view == null ? getLayoutInflater().inflate(R.layout.loading_dialog, null)
				: view;
	}

	public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener must be set before any listed view is clicked, or this throws
		// NullPointerException.
		listener.onBottomItemClick(this, v);
	}

	public interface OnBottomItemClickListener {
		void onBottomItemClick(ClickLoadingDialog dialog, View view);
	}
}
