/*
 * Collects the email, and in one mode a password, to link to a Facebook sign-in, and hands them
 * back to the calling screen as an activity result. The launching intent's "type" extra picks the
 * form: "0" asks for a new email, "1" shows a known email from the "email" extra with a password
 * box, and "2" asks for a different email. Mode "2" is reached only by tapping the not-me text,
 * which is shown only in mode "1". The save text reads mShowtype to decide which box to check and
 * what to return, while back finishes without setting a result.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.utils.EmailUtils;

import org.xutils.view.annotation.ViewInject;

public class SaveFacebookAccountActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.layout_account_no_email)
    private LinearLayout mNoEmailLayout;

    @ViewInject(R.id.layout_account_have_email)
    private LinearLayout mHaveEmailLayout;

    @ViewInject(R.id.layout_account_nome_email)
    private LinearLayout mNotMeEmailLayout;

    @ViewInject(R.id.image_back)
    private ImageView mBackImage;

    @ViewInject(R.id.edit_account_new_email)
    private EditText mNewEmailEdit;

    @ViewInject(R.id.edit_account_password)
    private EditText mPassworeEdit;

    @ViewInject(R.id.edit_account_notme_email)
    private EditText mNotMeEmailEdit;

    @ViewInject(R.id.check_pass)
    private CheckBox mPassCheck;

    @ViewInject(R.id.text_account_save)
    private TextView mSaveText;

    @ViewInject(R.id.text_account_notme)
    private TextView mNotAccountText;

    /**
     * Current form mode, "0", "1" or "2". initView overwrites it from the intent, and the not-me
     * text switches it to "2", after which the save handler takes the "2" branch.
     */
    private String mShowtype = "0";

    /**
     * Email returned to the caller. In mode "1" it comes from the intent; in the other modes it is
     * set from the edit box only on a valid save.
     */
    private String email = "";

    @Override
    protected int LayoutResources() {
        return R.layout.activity_facebook_account;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mShowtype = getIntent().getStringExtra("type");
        // Checked means the password is masked. The box is checked before its listener is attached
        // below, so this call does not fire that listener.
        mPassCheck.setChecked(true);
        if (mShowtype.equals("0")) {
            mNoEmailLayout.setVisibility(View.VISIBLE);
            mHaveEmailLayout.setVisibility(View.GONE);
            mNotMeEmailLayout.setVisibility(View.GONE);
            mNotAccountText.setVisibility(View.GONE);
        } else if (mShowtype.equals("1")) {
            email = getIntent().getStringExtra("email");
            mNoEmailLayout.setVisibility(View.GONE);
            mHaveEmailLayout.setVisibility(View.VISIBLE);
            mNotMeEmailLayout.setVisibility(View.GONE);
            mNotAccountText.setVisibility(View.VISIBLE);
        }

        mNotAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both other forms and shows the alternative-email form. The not-me text
                // itself stays visible.
                mShowtype = "2";
                mNoEmailLayout.setVisibility(View.GONE);
                mHaveEmailLayout.setVisibility(View.GONE);
                mNotMeEmailLayout.setVisibility(View.VISIBLE);
            }
        });

        mSaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch ends with setResult(BACK_FACEBOOK_ACCOUNT) and finish, so the caller
                // receives "email" and "password" extras, with password an empty string except in
                // mode "1". An invalid email in mode "0" or "2" shows a toast and keeps the screen
                // open. A mode outside the three values does nothing.
                if (mShowtype.equals("0")) {
                    if (EmailUtils.EmailVerify(mNewEmailEdit.getText())) {
                        email = mNewEmailEdit.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        intent.putExtra("password", "");
                        setResult(IntentCodeManager.BACK_FACEBOOK_ACCOUNT, intent);
                        finish();
                    } else {
                        Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                    }
                } else if (mShowtype.equals("1")) {
                    // Known-email mode runs no email check and returns the password exactly as
                    // typed, possibly empty.
                    Intent intent = new Intent();
                    intent.putExtra("email", email);
                    intent.putExtra("password", mPassworeEdit.getText().toString());
                    setResult(IntentCodeManager.BACK_FACEBOOK_ACCOUNT, intent);
                    finish();
                } else if (mShowtype.equals("2")) {
                    if (EmailUtils.EmailVerify(mNotMeEmailEdit.getText())) {
                        email = mNotMeEmailEdit.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        intent.putExtra("password", "");
                        setResult(IntentCodeManager.BACK_FACEBOOK_ACCOUNT, intent);
                        finish();
                    } else {
                        Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("***********", isChecked + "");
                if (isChecked) {
                    mPassworeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // Unchecking swaps in HideReturnsTransformationMethod, which shows the
                    // password as plain text.
                    mPassworeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }
}
