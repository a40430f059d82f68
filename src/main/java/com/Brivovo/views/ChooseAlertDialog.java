/*
 * Shows a full-screen confirmation dialog from the dialog_choose layout, filling its title, cancel
 * and confirm texts with the strings given to the default-layout constructor. The constructors
 * only store values, and onCreate builds the window. For each view id in the supplied list,
 * onCreate makes this dialog the click listener, and onClick passes the dialog and the clicked
 * view to the one registered OnBottomItemClickListener. Callers therefore tell cancel from confirm
 * by the clicked view's id.
 */
package com.Brivovo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.Brivovo.R;

import java.util.List;

public class ChooseAlertDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private String loadingInfo;
	private String sure;
	private String cancle;

	private View view;
	private int layoutRes;
	private List<Integer> clickIds;
	private OnBottomItemClickListener listener;
	//自定义布局
	public ChooseAlertDialog(Context context, View view) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.view = view;
		this.clickIds = clickIds;
	}
	//指定布局的点击id
	public ChooseAlertDialog(Context context, int layoutRes, List<Integer> ids) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.layoutRes = layoutRes;
		this.clickIds = ids;
	}
	//默认布局
	public ChooseAlertDialog(Context context, String loadingInfo, String cancle, String sure,List<Integer >ids) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.loadingInfo = loadingInfo;
		this.cancle=cancle;
		this.sure=sure;
		this.layoutRes = layoutRes;
		this.clickIds = ids;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogBottomAnimation);
		setContentView(R.layout.dialog_choose);

		TextView text_title = (TextView) findViewById(R.id.text_dialog_title);
		TextView text_cancle = (TextView) findViewById(R.id.text_dialog_cancle);
		TextView text_sure = (TextView) findViewById(R.id.text_dialog_sure);

		ImageView image_close = (ImageView) findViewById(R.id.image_close);

		text_title.setText(loadingInfo);
		text_cancle.setText(cancle);
		text_sure.setText(sure);
		// The layout is set after setContentView so the window spans the whole screen while its
		// content stays centered; both cancel flags let back presses and outside touches dismiss
		// it.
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

	/**
	 * Returns the constructor-supplied view, or, when none was given, inflates a new
	 * loading_dialog view on every call.
	 */
	public View getView() {
		return view == null ? getLayoutInflater().inflate(R.layout.loading_dialog, null)
				: view;
	}

	public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener must be registered before the first click on a listed view, or this call
		// throws NullPointerException.
		listener.onBottomItemClick(this, v);
	}

	public interface OnBottomItemClickListener {
		void onBottomItemClick(ChooseAlertDialog dialog, View view);
	}
}
