package com.Brivovo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.Brivovo.R;

/**
 * Full-screen loading dialog (loading_dialog) with a text line, shown while a request runs.
 * A touch outside does not close it; the back key does.
 */
public class MyLoadingDialog extends Dialog {
	private Context context;
	private String loadingInfo;

	public MyLoadingDialog(Context context, String loadingInfo) {
		super(context, R.style.dialog_full);
		this.context = context;
		this.loadingInfo = loadingInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		setContentView(R.layout.loading_dialog);
		TextView text_loading = (TextView) findViewById(R.id.text_loading);
		text_loading.setText(loadingInfo);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(false);
	}
}
