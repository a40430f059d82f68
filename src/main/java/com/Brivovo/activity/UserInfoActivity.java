/*
 * Shows and edits the stored user's profile. initView loads the UserEntity from SharePerfaceUtils
 * into the name, email and title fields and picks an avatar. The title field opens a bottom
 * wheel-picker dialog, and the confirm image calls initSoap. The title field holds shared state:
 * the wheel updates it on every selection, the dialog's change button copies it into the title
 * field, and initSoap turns it into a gender code for the /customer/edit request. A successful
 * response replaces the stored user and closes the screen; failures show a toast.
 */
package com.Brivovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.UserGardenUtils;
import com.Brivovo.views.BottomDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.image_user_icon)
    private ImageView mUserIcon;

    @ViewInject(R.id.text_user_firstname)
    private TextView mFristNameText;

    @ViewInject(R.id.edit_user_firstname)
    private EditText mFristNameEdit;

    @ViewInject(R.id.text_user_lastname)
    private TextView mLastNameText;

    @ViewInject(R.id.edit_user_lastname)
    private EditText mLastNameEdit;

    @ViewInject(R.id.text_user_title)
    private TextView mTitleText;

    @ViewInject(R.id.edit_user_title)
    private EditText mTitleEdit;

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.image_sure)
    private ImageView mSureImg;

    @ViewInject(R.id.text_user_email)
    private TextView mEmailText;

    @ViewInject(R.id.edit_user_email)
    private EditText mEmailEdit;

    private BottomDialog dialogBottom;

    /**
     * Loaded once in initView and replaced by the server's copy after a successful edit. initSoap
     * reads memberId and currency from it.
     */
    private UserEntity userEntity;

    //Custom bottom popups
    private WheelPicker wheelPicker;
    /**
     * The titles shown in the wheel. Their order defines the positions that onItemSelected uses to
     * index the list.
     */
    private List<String> titleList = new ArrayList();
    /**
     * Child view ids passed to BottomDialog. The click listener in initBottomDialog handles three
     * of them: image_close, layout_top and text_change.
     */
    private List<Integer> bottomIds = new ArrayList();
    /**
     * Holds the current title. It starts with the stored user's title, changes on each wheel
     * selection and is converted to a gender code when saving.
     */
    private String title = "";

    @Override
    protected int LayoutResources() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Clearing the list first keeps it at exactly five titles if initView runs again.
        titleList.clear();
        titleList.add("Miss.");
        titleList.add("Mrs.");
        titleList.add("Ms.");
        titleList.add("Mr.");
        titleList.add("Secret");

        bottomIds.add(R.id.image_close);
        bottomIds.add(R.id.wheel_sort);
        bottomIds.add(R.id.layout_top);
        bottomIds.add(R.id.text_change);

        // The title field is not focusable, so a tap fires its click listener and opens the picker
        // instead of a keyboard.
        mTitleEdit.setFocusable(false);
        mTitleEdit.setCursorVisible(false);
        mTitleEdit.setFocusableInTouchMode(false);

        // A stored user is required: its fields are read without a null check.
        userEntity = SharePerfaceUtils.getUser(Tag);
        mFristNameEdit.setText(userEntity.getFirstName());
        mLastNameEdit.setText(userEntity.getLastName());
        mEmailEdit.setText(userEntity.getEmail());
        mTitleEdit.setText(UserGardenUtils.getUserGardenTitle(userEntity.getGender()));
        title = UserGardenUtils.getUserGardenTitle(userEntity.getGender());
        // This first chooses an avatar from the gender code: "1", "2" or "3" give the women icon,
        // "4" the man icon, and anything else the default.
        if (userEntity.getGender().equals("1") || userEntity.getGender().equals("2") || userEntity.getGender().equals("3")) {
            mUserIcon.setImageResource(R.mipmap.user_women);
        } else if (userEntity.getGender().equals("4")) {
            mUserIcon.setImageResource(R.mipmap.user_man);
        } else {
            mUserIcon.setImageResource(R.mipmap.user_normal);
        }

        // This title-based choice runs last, so it decides the avatar shown. For example, a title
        // "Mr." gives the man icon whatever the code check chose.
        if (title.equals("Miss.") || title.equals("Mrs.") || title.equals("Ms.")) {
            mUserIcon.setImageResource(R.mipmap.user_women);
        } else if (title.equals("Mr.")) {
            mUserIcon.setImageResource(R.mipmap.user_man);
        } else {
            mUserIcon.setImageResource(R.mipmap.user_normal);
        }

        mTitleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initBottomDialog();
            }
        });

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The confirm image saves the edits through initSoap.
        mSureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSoap();
            }
        });

        // Gaining focus fades the label in. Losing focus fades it out only when the field is
        // empty, so labels of filled fields stay shown.
        mFristNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mFristNameText);
                } else {
                    if (mFristNameEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mFristNameText);
                    }

                }
            }
        });
        mLastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mLastNameText);
                } else {
                    if (mLastNameEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mLastNameText);
                    }
                }
            }
        });

        mTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mTitleText);
                } else {
                    if (mTitleEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mTitleText);
                    }
                }
            }
        });

        mEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mEmailText);
                } else {
                    if (mEmailEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mEmailText);
                    }
                }
            }
        });

    }

    //Custom bottom popups
    private void initBottomDialog() {
        // A new dialog is built on every tap. The wheel inside it is looked up only after show(),
        // once its content view exists.
        dialogBottom = new BottomDialog(Tag, R.layout.item_dialog, bottomIds);
        dialogBottom.show();
        wheelPicker = (WheelPicker) dialogBottom.findViewById(R.id.wheel_sort);
        wheelPicker.setData(titleList);

        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // position indexes titleList directly; for example, position 3 gives "Mr.".
                title = titleList.get(position);
                Log.i("**********", title);
            }
        });


        // Only text_change applies the choice to the field and avatar. Closing by image_close or
        // layout_top just cancels, but title still holds the last wheel pick, and initSoap sends
        // that pick.
        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View v) {
                switch (v.getId()) {

                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.layout_top:
                        dialog.cancel();
                        break;
                    case R.id.text_change:
                        mTitleEdit.setText(title);
                        // Same title-to-avatar mapping as in initView, so the avatar follows the
                        // new title at once.
                        if (title.equals("Miss.") || title.equals("Mrs.") || title.equals("Ms.")) {
                            mUserIcon.setImageResource(R.mipmap.user_women);
                        } else if (title.equals("Mr.")) {
                            mUserIcon.setImageResource(R.mipmap.user_man);
                        } else {
                            mUserIcon.setImageResource(R.mipmap.user_normal);
                        }
                        dialog.cancel();
                        break;
                }
            }
        });

    }



    /**
     * Fades the given label in over one second; fill-after keeps it at alpha 1.
     */
    private void startAlphaAnimation(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Fades the given label out; fill-after leaves it at alpha 0 after the animation.
     */
    private void closeAlphaAnimation(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        view.startAnimation(alphaAnimation);
    }

    /**
     * The loading indicator shown here is hidden on every callback path.
     */
    private void initSoap() {
        showClickLoading(getResources().getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        params.put("firstName", mFristNameEdit.getText().toString());
        params.put("lastName", mLastNameEdit.getText().toString());
        params.put("email", mEmailEdit.getText().toString());
        // Sends the gender code derived from title, not the title text itself.
        params.put("gender", UserGardenUtils.getUserGardenCode(title));

        HeaderEntity headerEntity = new HeaderEntity();
        // If reading memberId or currency from the user throws, the header falls back to an empty
        // cid and the currency chosen in SharePerfaceUtils.
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }


        // Expects the same body shape as other calls: response, then header, then userInfo on
        // success.
        OkHttpManager.getInstance(Tag).requestAsyn("/customer/edit", headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddreAdd result----", result + "");
                //Analytical Json data
                try {
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("response");
                    JSONObject header = jsonObject.getJSONObject("header");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(header.toString(), ResponseHeader.class);
                    // rspCode "0" saves the returned user and closes the screen. Any other code
                    // keeps the screen open and shows rspDesc.
                    if (responseHeader.getRspCode().equals("0")) {
                        JSONObject infoJson = jsonObject.getJSONObject("userInfo");
                        userEntity = JsonUtils.fromJsonObject(infoJson.toString(), UserEntity.class);
                        SharePerfaceUtils.saveUser(userEntity, Tag);
                        finish();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both the success and the error-code branch, so the indicator is
                    // hidden either way.
                    hideClickLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }
}
