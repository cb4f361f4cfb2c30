package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * Form for entering a new customer. It prefills name and phone from the intent, limits input
 * lengths, and enables or clears the replacement fields according to the replacement choice.
 */
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    /**
     * 基本信息
     */
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
    private EditText editTextName;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;

    @InjectView(R.id.radio_group_customer_form_new_info_fragment_sex)
    private RadioGroup radioGroupSex;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
    private TextView textViewAgeGroup;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
    private TextView textViewCreateReason;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
    private TextView textViewProfession;

    /**
     * 原始购车信息
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_year)
    private TextView textViewYear;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_month)
    private TextView textViewMonth;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_day)
    private TextView textViewDay;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;

    /**
     * 车辆信息
     */
    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;

    //置换与不置换项
    @InjectView(R.id.radio_group_customer_form_new_info_fragment_replacement)
    private RadioGroup radioGroupReplacement;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;

    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
    private RadioButton radioButtonReplacementYes;

    //置换车型
    @InjectView(R.id.text_view_customer_form_new_info_fragment_replacement_car_type)
    private TextView textViewReplacementCarType;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;

    //购车日期
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
    private TextView textViewBuyCar;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
    private TextView textViewBuyCarYear;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
    private TextView textViewBuyCarMonth;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
    private LinearLayout linearLayoutBuyCar;

    //行驶路程
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
    private EditText editTextMileage;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
    private LinearLayout linearLayoutMileage;

    @InjectView(R.id.textview_customer_form_new_info_fragment_replacement_mileage)
    private TextView textViewmileage;

    /**
     * 备份车型
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
    private TextView textViewBackupCarType;

    /**
     * 其它
     */
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
    private EditText editTextQuoteInfo;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
    private EditText editTextPromotion;

    /**
     * 提交参数生成
     */
    private Customer customer;

    private String name;

    private String phone;

    /**
     * 校验开关
     */
    private boolean hasValidated;

    /**
     * Number of check changes on the replacement group so far; it starts at 0.
     */
    private int initReplaceNo;

    private TextWatcher textWatcher;

    private TextWatcher textPriceWatcher;

    /**
     * Requires the launching intent to carry extras, because getExtras() returns null when there
     * are none. Name and phone are prefilled only when the extras hold non-empty values.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        PushAgent.getInstance(getActivity()).onAppStart();

        // 初始化customer
        customer = new Customer();

        /**
         * 填充默认参数
         */
        name = getActivity().getIntent().getExtras().getString("key_customer_name");

        phone = getActivity().getIntent().getExtras().getString("key_customer_phone");

        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }

        if (phone != null && !"".equals(phone)) {
            editTextPhone.setText(phone);
            // The phone is checked at once only if the activity is not finishing.
            if (!getActivity().isFinishing()) {
                validatePhone(1, null);
            }
        }

        //输入的最大字符数限制

        editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        // Mobile numbers are limited to 11 characters; the backup phone uses the same limit.
        editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)
        });
        displayAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)
        });

        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is looked up through the activity, so its id must be unique
                // in the whole activity layout.
                RadioButton selectRadioButton = (RadioButton) getActivity().findViewById(group.getCheckedRadioButtonId());
                if (selectRadioButton.getId() == R.id.radio_button_customer_form_new_info_fragment_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男");
                }

                // 手机号尚未校验时重新校验
                if (!hasValidated) {
                    validatePhone(1, null);
                }
            }
        });

        editTextName.addTextChangedListener(textWatcher);


        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the phone clears the highlight on both phone and name and marks the
                // phone as unchecked. The next focus loss or sex change then runs validatePhone
                // again.
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });


        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The check is posted 1 ms later so it runs after the focus change has
                    // finished. It is skipped when the activity is finishing or the phone is
                    // blank. The catch also covers getActivity() returning null once the fragment
                    // is detached.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!getActivity().isFinishing() && !"".equals(editTextPhone.getText().toString().trim())) {
                                    validatePhone(1, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                }
            }
        });

        textViewWillingLevel.setOnClickListener(this);

        textViewAgeGroup.setOnClickListener(this);

        textViewCreateReason.setOnClickListener(this);

        textViewSerial.setOnClickListener(this);

        textViewCreateReason.setOnClickListener(this);

        textViewMarketingCampaign.setOnClickListener(this);

        textViewProfession.setOnClickListener(this);

        textViewBuyCarYear.setOnClickListener(this);

        textViewBuyCarMonth.setOnClickListener(this);

        textViewYear.setOnClickListener(this);

        textViewMonth.setOnClickListener(this);

        textViewDay.setOnClickListener(this);

        textViewPrePayMode.setOnClickListener(this);

        textViewPreOrder.setOnClickListener(this);

        imageViewAttention.setOnClickListener(this);

        textViewBackupCarType.setOnClickListener(this);

        radioGroupReplacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton selectRadioButton = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
                // The confirm dialog is skipped only when initReplaceNo equals 1, the second check
                // change. On the first change and on the third and later changes, choosing "no"
                // asks before clearing.
                if (selectRadioButton.getId() == R.id.radio_button_customer_form_new_info_fragment_replacement_no
                        && initReplaceNo != 1) {

                    // Confirming clears the customer's replacement car type, buy date and mileage,
                    // empties the matching inputs and disables them. Cancelling switches back to
                    // "yes".
                    UIUtil.confirm(getActivity(), "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 将customer中关于置换的数据清空
                                    customer.setReplace("不置换");
                                    customer.setReplaceBuyOn(null);
                                    customer.setReplaceCarType(null);
                                    customer.setReplaceMileage(null);
                                    // 将相关的编辑框设为不可用
                                    linearLayoutReplacementCarType.setEnabled(false);
                                    linearLayoutBuyCar.setEnabled(false);
                                    linearLayoutMileage.setEnabled(false);
                                    editTextReplacementCarType.setEnabled(false);
                                    editTextMileage.setEnabled(false);
                                    textViewReplacementCarType.setEnabled(false);
                                    // side_bar grey marks a disabled label and dark_gray an
                                    // enabled one; the enable and disable branches must stay in
                                    // step.
                                    textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
                                    textViewBuyCar.setEnabled(false);
                                    textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
                                    textViewmileage.setEnabled(false);
                                    textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
                                    textViewBuyCarYear.setEnabled(false);
                                    textViewBuyCarMonth.setEnabled(false);
                                    editTextReplacementCarType.setText("");
                                    textViewBuyCarYear.setText("");
                                    textViewBuyCarMonth.setText("");
                                    editTextMileage.setText("");
                                    // Clears any highlight left on the replacement fields, since
                                    // the fields are now empty and disabled.
                                    editTextReplacementCarType.setBackgroundColor(Color.WHITE);
                                    editTextMileage.setBackgroundColor(Color.WHITE);
                                }
                            }

                            , "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Re-checking "yes" fires this listener again and runs the
                                    // "yes" branch, which repeats this enabling work. While the
                                    // dialog is open the group stays on "no" and the customer's
                                    // replace value is left unchanged.
                                    radioButtonReplacementYes.setChecked(true);
                                    customer.setReplace("置换");
                                    linearLayoutReplacementCarType.setEnabled(true);
                                    linearLayoutBuyCar.setEnabled(true);
                                    linearLayoutMileage.setEnabled(true);
                                    editTextReplacementCarType.setEnabled(true);
                                    editTextMileage.setEnabled(true);
                                    textViewBuyCarYear.setEnabled(true);
                                    textViewBuyCarMonth.setEnabled(true);
                                    textViewReplacementCarType.setEnabled(true);
                                    textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
                                    textViewBuyCar.setEnabled(true);
                                    textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
                                    textViewmileage.setEnabled(true);
                                    textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
                                    dialog.dismiss();
                                }
                            }
                    );
                } else if (selectRadioButton.getId() == R.id.radio_button_customer_form_new_info_fragment_replacement_no) {
                    customer.setReplace("不置换");
                    customer.setReplaceBuyOn(null);
                    customer.setReplaceCarType(null);
                    customer.setReplaceMileage(null);
                    linearLayoutReplacementCarType.setEnabled(false);
                    linearLayoutBuyCar.setEnabled(false);
                    linearLayoutMileage.setEnabled(false);
                    editTextReplacementCarType.setEnabled(false);
                    editTextMileage.setEnabled(false);
                    textViewReplacementCarType.setEnabled(false);
                    textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
                    textViewBuyCar.setEnabled(false);
                    textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
                    textViewmileage.setEnabled(false);
                    textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
                    textViewBuyCarYear.setEnabled(false);
                    textViewBuyCarMonth.setEnabled(false);
                    editTextReplacementCarType.setText("");
                    textViewBuyCarYear.setText("");
                    textViewBuyCarMonth.setText("");
                    editTextMileage.setText("");
                    editTextReplacementCarType.setBackgroundColor(Color.WHITE);
                    editTextMileage.setBackgroundColor(Color.WHITE);
                } else {
                    // The button is already checked here, so setChecked does not fire the listener
                    // again.
                    radioButtonReplacementYes.setChecked(true);
                    customer.setReplace("置换");
                    linearLayoutReplacementCarType.setEnabled(true);
                    linearLayoutBuyCar.setEnabled(true);
                    linearLayoutMileage.setEnabled(true);
                    editTextReplacementCarType.setEnabled(true);
                    editTextMileage.setEnabled(true);
                    textViewBuyCarYear.setEnabled(true);
                    textViewBuyCarMonth.setEnabled(true);
                    textViewReplacementCarType.setEnabled(true);
                    textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
                    textViewBuyCar.setEnabled(true);
                    textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
                    textViewmileage.setEnabled(true);
                    textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
                }
                // This counts every check change, including ones fired by setChecked in code.
                // Cancelling the dialog fires this listener a second time and so adds two in all.
                initReplaceNo++;
            }
        });

        // The filter allows 51 characters while the watcher below caps the remark at 50. The 51st
        // character gets through so the watcher can remove it and show the toast; with a filter of
        // 50 the toast could never appear.
        editTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(51)
        });
        editTextRemark.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextRemark.setBackgroundColor(Color.WHITE);
                selectionStart = editTextRemark.getSelectionStart();
                selectionEnd = editTextRemark.getSelectionEnd();
                // temp is set in onTextChanged, which runs before afterTextChanged for the same
                // edit, so it is never null here.
                if (temp.length() > 50) {
                    // Removes the character just before the cursor, which is the one just typed.
                    // For example, typing at position 51 deletes the range 50 to 51 and leaves 50
                    // characters.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText runs this watcher again. The text is then at most 50 characters, so
                    // the branch is skipped and the call does not repeat.
                    editTextRemark.setText(s);
                    editTextRemark.setSelection(tempSelection);
                    UIUtil.toastCenter("说明最多只能输入50个字");
                }
            }
        });

        editTextMileage.addTextChangedListener(textPriceWatcher);

        /**
         * 缓冲客户信息各框限制
         */
        editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)
        });

        editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)
        });

        editTextQuoteInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)
        });

        editTextPromotion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)
        });

        /**
         * 备用手机号码校验
         */

        editTextBackupPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Shares hasValidated with the main phone, so editing the backup phone also makes
                // the next sex change recheck the main phone.
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });

        /**
         * 离开焦点后
         */
        editTextBackupPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    // This follows the same delayed pattern as the main phone: it runs after focus
                    // is lost and only for a non-blank backup number.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!getActivity().isFinishing() && !"".equals(editTextBackupPhone.getText().toString().trim())) {
                                    validateBackupPhone();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                }
            }
        });

    }

}
