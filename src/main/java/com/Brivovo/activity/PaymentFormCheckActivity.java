/*
 * Shows the card payment form for an order that already exists, filled in from the
 * CheckoutPaymentEntity in the launching intent, and sends the card details to the checkout
 * payment endpoint. initView binds the order summary and the billing address, restores a saved
 * card-number prefix, and attaches watchers that format and check the card number, expiry date and
 * CVV as the user types. The pay button and the done action on the name field both run the same
 * save-prefix step and completeness check, then call intiSoap. intiSoap encrypts each card field,
 * posts them, opens PaymentResultActivity and finishes. The billing address is edited through
 * NewAddressActivity and onActivityResult, which posts the new address; the back key and the back
 * image both open a cancel dialog.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.moudle.PaymentEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.CardUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.ChooseAlertDialog;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class PaymentFormCheckActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;
    @ViewInject(R.id.text_card_number)
    private TextView mCardNumText;
    @ViewInject(R.id.edit_card_number)
    private EditText mCardNumEdit;
    @ViewInject(R.id.text_expire_date)
    private TextView mExpireDateText;
    @ViewInject(R.id.edit_expire_date)
    private EditText mExpireDateEdit;
    @ViewInject(R.id.text_cvv)
    private TextView mCVVText;
    @ViewInject(R.id.edit_cvv)
    private EditText mCVVEdit;
    @ViewInject(R.id.text_card_name)
    private TextView mCardNameText;
    @ViewInject(R.id.edit_card_name)
    private EditText mCardNameEdit;


    @ViewInject(R.id.layout_billing_address)
    private RelativeLayout mAddressLayout;
    @ViewInject(R.id.text_billing_1)
    private TextView mBillingText1;
    @ViewInject(R.id.text_billing_2)
    private TextView mBillingText2;
    @ViewInject(R.id.text_billing_3)
    private TextView mBillingText3;
    @ViewInject(R.id.text_pay_order)
    private TextView mOrderText;
    @ViewInject(R.id.text_pay_subtotal)
    private TextView mSubtotalText;
    @ViewInject(R.id.text_pay_handling)
    private TextView mHandingText;
    @ViewInject(R.id.text_pay_discount)
    private TextView mDiscountText;
    @ViewInject(R.id.text_pay_insurance)
    private TextView mInsuranceText;
    @ViewInject(R.id.text_pay_total)
    private TextView mTotalText;
    /**
     * Read at pay time: when checked, the card number minus its last four characters is stored for
     * next time; when unchecked, the stored number is cleared.
     */
    @ViewInject(R.id.switch_card)
    private Switch mCardSwitch;

    @ViewInject(R.id.btn_pay)
    private Button mPayButton;
    /**
     * Shows the accepted card brand icons in one horizontal row, one item per entry of mList.
     */
    @ViewInject(R.id.recyclerview_payment_type)
    private RecyclerView mRecyleView;




    /**
     * Set once in initView from the "check_payment" extra. Every later method reads the order id,
     * revenue, payment code or price labels from it, so it must be non-null before any listener
     * fires.
     */
    private CheckoutPaymentEntity mCheckoutPaymentEntity;
    /**
     * Replaced in initView by the credit type list from the credit info before the adapter is
     * built. convert reads icon names from this field by position.
     */
    private List<PaymentEntity.CreditType>mList=new ArrayList<>();
    private CommonRecyAdapter<PaymentEntity.CreditType>commonPaymentRecyAdapter;
    /**
     * Starts as the address from the credit info and is replaced by the one returned from
     * NewAddressActivity. intiBillingSoap serializes whatever this holds at the time it is called.
     */
    private AddressEntity billingAddress;
    /**
     * Holds the failure description from the last card payment response; it is also passed on as
     * the "rspDesc" extra.
     */
    private String desc;
    /**
     * The order of steps matters. The entity and mList are read before initOrderItemAdapter builds
     * the adapter from mList. The saved card number is set before the card watcher is attached, so
     * restoring it neither regroups nor validates the field.
     */
    @Override
    protected void initView(final Bundle savedInstanceState) {
        // Reports this screen to both the default tracker and Firebase Analytics under the same
        // card-payment screen name.
        mTracker=((MyApplication)getApplication()).getDefaultTracker();
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this,
                GAUtils.GA_Activity_CardPayment,GAUtils.GA_Activity_CardPayment);
        GAUtils.reportFragmentActive(mTracker,GAUtils.GA_Activity_CardPayment);
        mCheckoutPaymentEntity=(CheckoutPaymentEntity) getIntent().getSerializableExtra("check_payment");
        mUser= SharePerfaceUtils.getUser(Tag);
        mList=mCheckoutPaymentEntity.getCreditInfo().getCreditTypeList();

        mBackImg.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        initOrderItemAdapter();

        billingAddress=mCheckoutPaymentEntity.getCreditInfo().getBillingAddress();
        // Three-line address summary: name and phone, street and postcode, city and country.
        // onActivityResult rebuilds the same three lines after an edit.
        mBillingText1.setText(billingAddress.getFirstName()+" "+billingAddress.getLastName()+" "+billingAddress.getTelephone());
        mBillingText2.setText(billingAddress.getStreet()+" "+billingAddress.getPostcode());
        mBillingText3.setText(billingAddress.getCity()+" "+billingAddress.getCountry());
        mSubtotalText.setText(mCheckoutPaymentEntity.getCreditInfo().getPriceDetail().getSubtotalLabel());
        mHandingText.setText(mCheckoutPaymentEntity.getCreditInfo().getPriceDetail().getShippingAmountLabel());
        mDiscountText.setText(mCheckoutPaymentEntity.getCreditInfo().getPriceDetail().getDiscountAmountLabel());
        mInsuranceText.setText(mCheckoutPaymentEntity.getCreditInfo().getPriceDetail().getShippingInsuranceLabel());
        mTotalText.setText(mCheckoutPaymentEntity.getCreditInfo().getPriceDetail().getGrandTotalLabel());
        mOrderText.setText("#"+mCheckoutPaymentEntity.getOrderNumber());
        // The done key on the name field acts like the pay button: same save-or-clear step, then
        // the same completeness check. Returning false leaves the editor free to apply its default
        // handling of the action.
        mCardNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    // The greater-than-four guard keeps the substring end index above zero.
                    // Example: "1234 5678 9012 3456" is 19 characters, so the first 15 are saved,
                    // "1234 5678 9012 " with its trailing space.
                    if(mCardSwitch.isChecked()
                            &&mCardNumEdit.getText().length()>4){
                        SharePerfaceUtils.saveCardNumber(mCardNumEdit.getText().toString().substring(0,mCardNumEdit.getText().length()-4),Tag);
                    }else{
                        SharePerfaceUtils.clearCardNumber(Tag);
                    }
                    // A length of 5 matches a formatted expiry such as "12/34", which guarantees
                    // the four digits intiSoap slices after removing the slash. The card number
                    // and name only need to be non-empty here; their validity labels are not
                    // consulted.
                    if(mExpireDateEdit.getText().toString().length()>=5&&
                            mCVVEdit.getText().toString().length()>=3
                            &&mCardNumEdit.getText().toString().length()>=1
                            &&mCardNameEdit.getText().toString().length()>=1){

                        intiSoap();

                    }else{
                        Toast.makeText(Tag,getResources().getString(R.string.fill_all_infomation_info),Toast.LENGTH_SHORT).show();
                    }

                }
                return false;
            }
        });
        // View.setOnScrollChangeListener needs API 23, so on older devices the small title is
        // never toggled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    final int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    // location[1] is the big title's y position in the window, in pixels. While it
                    // is above 100, for example 240, the small title stays empty. Once the big
                    // title scrolls up to 100 or less, for example 40, the toolbar shows the
                    // payment title.
                    if(location[1]>100) {
                        mTitleText.setText("");
                    }else{
                        mTitleText.setText(getResources().getString(R.string.payment));
                    }
                }
            });
        }
        // If reading the stored number throws, the field is emptied and the switch turned off.
        // Otherwise the switch is turned on whatever value came back.
        try{
            mCardNumEdit.setText(SharePerfaceUtils.getCardNumber(Tag));
            mCardSwitch.setChecked(true);
        }catch (Exception e){
            mCardNumEdit.setText("");
            mCardSwitch.setChecked(false);

        }
        mCardNumEdit.addTextChangedListener(watcher);
        mExpireDateEdit.addTextChangedListener(dataWatcher);
        // Checks the byte length of the text, which for digits gives a valid range of 3 to 4
        // characters. For example, "12" or "12345" show the CVV error in pink, and "123" restores
        // the blue "CVV" label. Only the label changes; at pay time the sole check is length at
        // least 3.
        mCVVEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(mCVVEdit.getText().toString().getBytes().length>4||
                        mCVVEdit.getText().toString().getBytes().length<3){
                    mCVVText.setTextColor(getResources().getColor(R.color.color_login_pink));
                    mCVVText.setText(R.string.cvv_error);
                }else{
                    mCVVText.setText("CVV");
                    mCVVText.setTextColor(getResources().getColor(R.color.text_blue));
                }
            }
        });

    }
    /**
     * Creates the adapter on the first call; later calls only hand it the current mList. In both
     * cases the adapter is set on the RecyclerView. convert maps each credit type's icon name to a
     * bundled image, and a name not in the chain sets no image.
     */
    private void initOrderItemAdapter() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(Tag);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyleView.setLayoutManager(linearLayoutManager);
        if(commonPaymentRecyAdapter==null){
            commonPaymentRecyAdapter=new CommonRecyAdapter<PaymentEntity.CreditType>(Tag,mList,R.layout.item_payment_image) {
                @Override
                public void convert(ViewRecyHolder holder, PaymentEntity.CreditType paymentEntity, int position) {
                    ImageView image=(ImageView) holder.getView(R.id.image_payment);
                    // Looks the item up through mList by position rather than through the passed
                    // entity, so mList must be the same list the adapter holds.
                    if(mList.get(position).getIconName().equals("Pay_Visa")){
                        image.setImageResource(R.mipmap.pay_visa);
                    }else if(mList.get(position).getIconName().equals("Pay_Visa_Debit")){
                        image.setImageResource(R.mipmap.pay_visa_debit);
                    }else if(mList.get(position).getIconName().equals("Pay_Visa_Debit")){
                        image.setImageResource(R.mipmap.pay_visa_debit);
                    }else if(mList.get(position).getIconName().equals("Pay_Visa_Electronic")){
                        image.setImageResource(R.mipmap.pay_visa_electronic);
                    }else if(mList.get(position).getIconName().equals("Pay_MasterCard")){
                        image.setImageResource(R.mipmap.pay_master_card);
                    }else if(mList.get(position).getIconName().equals("Pay_MasterCard_Debit")){
                        image.setImageResource(R.mipmap.pay_master_card_debit);
                    }else if(mList.get(position).getIconName().equals("Pay_MasterCard_Blue")){
                        image.setImageResource(R.mipmap.pay_master_card_blue);
                    }else if(mList.get(position).getIconName().equals("Pay_American_Express")){
                        image.setImageResource(R.mipmap.pay_american_express);
                    }else if(mList.get(position).getIconName().equals("Pay_JCB")){
                        image.setImageResource(R.mipmap.pay_jcb);
                    }

                }
            };
        }else{
            commonPaymentRecyAdapter.setNewData(mList);
        }
        mRecyleView.setAdapter(commonPaymentRecyAdapter);
    }
    /**
     * The layout id the base class inflates for this screen.
     */
    @Override
    protected int LayoutResources() {
        return R.layout.activity_payment_detail;
    }

    /**
     * Posts the current billingAddress together with the order id. Gson has HTML escaping turned
     * off so characters such as & or < in the address stay literal in the JSON. The loading
     * overlay shown first is hidden on every path: success, a non-zero code (which toasts the
     * server's description), an unparseable body, and a transport failure. On success nothing else
     * changes, because onActivityResult already updated the labels.
     */
    private void intiBillingSoap(){
        showClickLoading(getResources().getString(R.string.loading));
        Gson gson=new GsonBuilder().disableHtmlEscaping().create();
        String address_result=gson.toJson(billingAddress);
        HashMap<String,String>hashMap=new HashMap<>();
        hashMap.put("address",address_result);
        hashMap.put("orderId",mCheckoutPaymentEntity.getOrderId());
        HeaderEntity headerEntity=new HeaderEntity();
        // If reading the member id or currency from mUser throws, for example when there is no
        // user, cid is set to an empty string and the currency comes from the saved preference.
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Change_Billing, headerEntity, 1, hashMap, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----order result----",result);
                try {
                    // Expects a body shaped like {"response":{"header":{...}}}, and only rspCode
                    // "0" counts as success. A missing key raises JSONException and ends in the
                    // catch below.
                    JSONObject jsonObject=new JSONObject(result.toString());
                    ResponseHeader responseHeader=JsonUtils.fromJsonObject(jsonObject.getJSONObject("response")
                            .getJSONObject("header").toString(),ResponseHeader.class);
                    if(responseHeader.getRspCode().equals("0")){
                        hideClickLoading();
                    }else  {
                        Toast.makeText(Tag,responseHeader.getRspDesc(),Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }

                } catch (JSONException e) {
                    hideClickLoading();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------",errorMsg);
                hideClickLoading();
                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Precondition: after the slash is removed, the expiry text has at least 4 characters. Both
     * callers ensure this by requiring a length of 5; shorter text would make substring throw.
     */
    private void intiSoap() {
        showClickLoading(getResources().getString(R.string.loading));

        // Example: "12/34" becomes "1234" here and "12/2034" on the next line, so the year always
        // falls in the 2000s.
        String data=mExpireDateEdit.getText().toString().replaceAll("/","");
        // MMYY -> MM/20YY
        final String data1=data.substring(0,2)+"/20"+data.substring(2,4);
        Log.i("-------data-----",data1);
        String cardNo = "";
        String checkCode = "";
        String holderName = "";
        String expireDate = "";
        String paymentCode = "";
        // Each value, the payment code included, goes through AESUtil.aesEncrypt with the same
        // fixed key and IV arguments. The card number keeps its grouping spaces, while every space
        // is removed from the holder name. If a call throws, that value and the ones after it keep
        // their initial values, and the request is still sent.
        try {
            cardNo = AESUtil.aesEncrypt(mCardNumEdit.getText().toString(), "AES_KEY_16_CHARS", "0000000000000000");
            checkCode = AESUtil.aesEncrypt(mCVVEdit.getText().toString(), "AES_KEY_16_CHARS", "0000000000000000");
            holderName = AESUtil.aesEncrypt(mCardNameEdit.getText().toString().replace(" ",""), "AES_KEY_16_CHARS", "0000000000000000");
            expireDate = AESUtil.aesEncrypt(data1, "AES_KEY_16_CHARS", "0000000000000000");
            paymentCode = AESUtil.aesEncrypt(mCheckoutPaymentEntity.getCreditInfo().getPaymentCode(), "AES_KEY_16_CHARS", "0000000000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String,String>hashMap=new HashMap<>();
        hashMap.put("cardNumber",cardNo);
        hashMap.put("CVV",checkCode);
        hashMap.put("orderId",mCheckoutPaymentEntity.getOrderId());
        hashMap.put("cardHolderName",holderName);
        hashMap.put("paymentCode",paymentCode);
        hashMap.put("expireDate",expireDate);
        HeaderEntity headerEntity=new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        // Once the response parses, the screen always moves to PaymentResultActivity and finishes.
        // Code "0" passes the order id, the revenue and "success". Any other code passes "failed",
        // the order id and the server description, and also toasts that description. Revenue is
        // sent only on success.
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_CheckOut_Payment_Card, headerEntity, 3, hashMap, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-------homeresult----",result);
                try {
                    JSONObject jsonObject=new JSONObject(result.toString());
                    ResponseHeader responseHeader=JsonUtils.fromJsonObject(jsonObject.getJSONObject("response")
                            .getJSONObject("header").toString(),ResponseHeader.class);
                    if(responseHeader.getRspCode().equals("0")){
                        Intent intent1=new Intent(Tag,PaymentResultActivity.class);
                        intent1.putExtra("orderID",mCheckoutPaymentEntity.getOrderId());
                        intent1.putExtra("revenue",mCheckoutPaymentEntity.getRevenue());
                        intent1.putExtra("result","success");
                        startActivity(intent1);
                        PaymentFormCheckActivity.this.finish();
                    }else  {
                        Intent intent1=new Intent(Tag,PaymentResultActivity.class);
                        intent1.putExtra("result","failed");
                        intent1.putExtra("orderID",mCheckoutPaymentEntity.getOrderId());
                        desc=responseHeader.getRspDesc();
                        intent1.putExtra("rspDesc",desc);
                        startActivity(intent1);
                        PaymentFormCheckActivity.this.finish();
                        Toast.makeText(Tag,responseHeader.getRspDesc(),Toast.LENGTH_SHORT).show();
                    }
                    // Runs after finish() in both branches, so the overlay is still hidden while
                    // the activity closes.
                    hideClickLoading();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                }

            }

            // A transport failure keeps the user on the form with the entered data, so pay can be
            // pressed again.
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------",errorMsg);
                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }
    /**
     * Validates first. The label turns into the error text in pink when CardUtils.isBankNumber
     * rejects the digits with spaces removed, or when the raw text, spaces included, is 16 bytes
     * or fewer. For example, the grouped "4111 1111 1111 1111" is 19 bytes and passes the length
     * part.
     */
    private TextWatcher watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if(!CardUtils.isBankNumber(editable.toString().trim().replace(" ",""))||
                    mCardNumEdit.getText().toString().getBytes().length<=16){
                mCardNumText.setText(R.string.card_number_error);
                mCardNumText.setTextColor(getResources().getColor(R.color.color_login_pink));
            }else{
                mCardNumText.setText(R.string.card_number);
                mCardNumText.setTextColor(getResources().getColor(R.color.text_blue));
            }
            // Regrouping starts from the digits alone, so old spaces never build up. For example,
            // "411111" becomes "4111 11". Exactly 8 digits first give "4111 1111 ", and the
            // trailing space is then trimmed.
            String content=editable.toString().trim().replace(" ","");

            // Group the card number in blocks of four digits
            if (content.length()>=4 ){
                // The watcher is removed around setText so rewriting the text does not re-enter
                // this method. The cursor is then put at the end so typing continues after the
                // last digit.
                mCardNumEdit.removeTextChangedListener(watcher);
                String amount="";
                  for(int i=0;i<content.length();i++){
                      amount=amount+content.charAt(i);
                      if((i+1)%4 == 0){
                          amount+=" ";
                      }
                  }
                  if(amount.endsWith(" ")){
                      amount=amount.substring(0,amount.length()-1);
                  }
                  mCardNumEdit.setText(amount);
                  mCardNumEdit.addTextChangedListener(watcher);
                  mCardNumEdit.setSelection(mCardNumEdit.getText().toString().length());
            }



        }
    };
    /**
     * Label and formatting are handled separately, and the label is judged on the text as it stood
     * before this pass adds a slash.
     */
    private TextWatcher dataWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String content=editable.toString().trim().replace(" ","");

            Log.i("---datanum---",content.getBytes().length+"");

            // Only a 5-byte text such as "12/34" is checked: its slash is removed and "1234" goes
            // to CardUtils.cardDate. Any other length, such as a partial "12/3", shows the expiry
            // error in pink.
            if(content.getBytes().length==5){
                String time=content.replaceAll("/","");
                Log.i("---data---",time);
                if(CardUtils.cardDate(time)){
                    mExpireDateText.setText(R.string.expire_date);
                    mExpireDateText.setTextColor(getResources().getColor(R.color.text_blue));
                }else{
                    mExpireDateText.setText(R.string.expire_date_error);
                    mExpireDateText.setTextColor(getResources().getColor(R.color.color_login_pink));
                }

            }else{
                Log.i("---data---??","");
                mExpireDateText.setText(R.string.expire_date_error);
                mExpireDateText.setTextColor(getResources().getColor(R.color.color_login_pink));
            }




            // Insert a slash after the month digits
            if(content.length()>=2 ){
                // Rebuilds the text with a slash after the second character. "123" becomes "12/3".
                // For "12/34" the loop yields "12//34", which replaceAll collapses back to
                // "12/34". A bare "12" gets "12/", and the trailing slash is then dropped, so the
                // slash appears only once a third digit is typed. Listener removal and the cursor
                // move work as in the card number watcher.
                mExpireDateEdit.removeTextChangedListener(dataWatcher);
                String amount="";
                for(int i=0;i<content.length();i++){
                    amount=amount+content.charAt(i);
                    if((i)==1){
                        amount+="/";
                    }
                }
                if(amount.endsWith("/")){
                    amount=amount.substring(0,amount.length()-1);
                }
                amount=amount.replaceAll("//","/");
                mExpireDateEdit.setText(amount);
                mExpireDateEdit.addTextChangedListener(dataWatcher);
                mExpireDateEdit.setSelection(mExpireDateEdit.getText().toString().length());
            }



        }
    };
    /**
     * Builds a new dialog on each call and registers four ids with ChooseAlertDialog. The view
     * with id text_dialog_cancle carries the R.string.sure label and abandons the payment: it logs
     * the pay-cancel event to Firebase and the tracker, opens OrderListActivity at this order's
     * detail, and finishes. The close image and text_dialog_sure, labelled R.string.cancle, only
     * dismiss the dialog.
     */
    private void showCancleDialog() {
        mChooseIds = new ArrayList<Integer>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        final TextView mDialogTitle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        final TextView mDialogCancle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        final TextView mDialogSure = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        mDialogTitle.setText(getResources().getString(R.string.cancel_payment_info));
        mDialogCancle.setText(getResources().getString(R.string.sure));
        mDialogSure.setText(getResources().getString(R.string.cancle));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        return;
                    case R.id.text_dialog_cancle:
                        Bundle bundle=new Bundle();
                        MyApplication.mFirebaseAnalytics.logEvent(GAUtils.GA_Action_PayCancel,bundle);
                        GAUtils.reportClickEvent(mTracker,GAUtils.GA_Action,GAUtils.GA_Action_PayCancel,GAUtils.GA_Action_PayCancel,0);
                        Intent intent=new Intent(Tag,OrderListActivity.class);
                        intent.putExtra("goDetail","yes");
                        intent.putExtra("orderId",mCheckoutPaymentEntity.getOrderId());
                        startActivity(intent);
                        PaymentFormCheckActivity.this.finish();
                        dialog.cancel();
                        return;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        return;
                }
            }
        });
    }
    /**
     * Request code 1 pairs with the billing-address click in onClick. Only result code 3003 is
     * handled, and data must then carry an "address" extra. The labels are updated the same way as
     * in initView before the new address is posted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 3003) {
            billingAddress = (AddressEntity)data.getSerializableExtra("address");
            mBillingText1.setText(billingAddress.getFirstName() + " " + billingAddress.getLastName() + " " + billingAddress.getTelephone());
            mBillingText2.setText(billingAddress.getStreet() + " " + billingAddress.getPostcode());
            mBillingText3.setText(billingAddress.getCity() + " " + billingAddress.getCountry());
            intiBillingSoap();
        }
    }

    /**
     * Returns true for every key, so the default handling never sees any key event. Back opens the
     * cancel dialog instead of closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showCancleDialog();

        }
        return true;
    }

    /**
     * onStart and onStop report the visible period of this screen to GAUtils in matching pairs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }

    /**
     * The pay branch repeats the done-key handler from initView, so a change to the save rule or
     * the completeness check has to be made in both places.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.image_back:
                showCancleDialog();
                break;
            case R.id.layout_billing_address:
                Intent intent=new Intent(Tag,NewAddressActivity.class);
                // Opens NewAddressActivity with the current billing address and the "edit" extra
                // "yes1". The result comes back to onActivityResult with request code 1.
                intent.putExtra("edit","yes1");
                intent.putExtra("address",billingAddress);
                startActivityForResult(intent,1);
                break;
            case R.id.btn_pay:
                // The card number is saved or cleared before the completeness check, so an
                // incomplete submit still updates the stored prefix.
                if(mCardSwitch.isChecked()
                        &&mCardNumEdit.getText().length()>4){
                    SharePerfaceUtils.saveCardNumber(mCardNumEdit.getText().toString().substring(0,mCardNumEdit.getText().length()-4),Tag);
                }else{
                    SharePerfaceUtils.clearCardNumber(Tag);
                }
                if(mExpireDateEdit.getText().toString().length()>=5&&
                        mCVVEdit.getText().toString().length()>=3
                        &&mCardNumEdit.getText().toString().length()>=1
                        &&mCardNameEdit.getText().toString().length()>=1){

                    intiSoap();

                }else{
                    Toast.makeText(Tag,getResources().getString(R.string.fill_all_infomation_info),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


}
