/*
 * Runs a form for creating or editing a vehicle customer. It fills the widgets from intent extras
 * or from a stored Customer, lets the user pick age group, profession, birthday, marketing
 * campaign and a province–city–county triple, and writes the result through CustomerService and
 * CustomerRemoteService. One shared customer object is created in initView, then filled or
 * replaced in initData, and every handler reads or writes it. Saving is a chain: save checks the
 * name, validatePhone checks locally then remotely, validateCarNo does the same for a non-empty
 * plate, and only saveCustomer stores and uploads. The fields cityI and countyI carry pending
 * selections into the cascading spinner listeners built by loadSpinner.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 新建、修改客户界面（车）
 */
public class CustomerFormVehicleFragment extends StateFragment implements
        View.OnClickListener {

    /**
     * Customer name input. A length filter in initView admits 9 characters, and a watcher added in
     * initData trims the text back to 8. save refuses to continue while the trimmed text is empty.
     */
    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_name)
    private EditText editTextName;

    /**
     * Main phone input, capped at 11 characters. validatePhone rewrites it with the normalised
     * number and turns it red or white. It is checked when it loses focus, when the sex changes
     * before a successful check, and on save.
     */
    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_phone)
    private EditText editTextPhone;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_phone_)
    private TextView textViewPhone_;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_profession)
    private TextView textViewProfession;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_age_group)
    private TextView textViewAgeGroup;

    @InjectView(R.id.radio_group_customer_form_new_info_vehicle_fragment_sex)
    private RadioGroup radioGroupSex;

    @InjectView(R.id.radio_button_customer_form_new_info_vehicle_fragment_male)
    private RadioButton radioButtonMale;

    @InjectView(R.id.radio_button_customer_form_new_info_vehicle_fragment_female)
    private RadioButton radioButtonFemale;

    /**
     * Year, month and day views each show one formatted part of the same birthday Date. A click on
     * any of them opens the date picker or offers to clear all three together.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_year)
    private TextView textViewYear;
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_month)
    private TextView textViewMonth;
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_day)
    private TextView textViewDay;

    /**
     * Shows the last element of the customer's buy-type JSON array when an existing customer is
     * loaded.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_serial)
    private TextView textViewSerial;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_remark)
    private EditText editTextRemark;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_vehicle_name)
    private EditText editTextVehicleName;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_vehicle_phone)
    private EditText editTextVehiclePhone;

    /**
     * Message slot for phone conflicts. validatePhone either fills it and makes it VISIBLE, or
     * empties it and sets it to GONE.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_other_consultant)
    private TextView textViewOtherConsultant;

    /**
     * Message slot for plate-number conflicts, shown or hidden by validateCarNo in the same way as
     * the phone message.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_exists_plate_number)
    private TextView textViewExistsCarNo;

    /**
     * Whether this view is empty decides two things: whether a default campaign may be filled in
     * by initBase, and whether saveCustomer copies marketingCampaign's id onto the customer.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_buy_on)
    private TextView textViewBuyOn;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_buy_on)
    private LinearLayout linearLayoutBuyCar;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_vinno)
    private LinearLayout linearLayoutVinno;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_plate_number)
    private LinearLayout linearLayoutPlateNumber;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_remark)
    private LinearLayout linearLayoutRemark;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_isInsureIn)
    private TextView textviewIsInsureIn;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_isInsureIn)
    private LinearLayout linearLayoutIsInsureIn;

    /**
     * A non-empty plate makes the save chain go through validateCarNo before saveCustomer.
     * saveCustomer copies the text to carNo, or an empty string when the field is blank.
     */
    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_plate_number)
    private EditText editTextPlateNumber;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_vinno)
    private TextView textviewIsVinno;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_frameno)
    private TextView textviewFrameno;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_vehicle_color)
    private LinearLayout linearLayoutColor;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_vehicle_color)
    private TextView textviewVehicleColor;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_exquisite_decorate)
    private TextView textviewExquisiteDecorate;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_done_price)
    private TextView textViewDonePrice;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_payment)
    private TextView textviewPayment;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_preferential_price)
    private TextView textviewPreferentialPrice;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_presentation)
    private TextView textviewPreferentialPresentation;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_payment)
    private LinearLayout linearLayoutPayment;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_preferential_price)
    private LinearLayout linearLayoutPreferentialPrice;

    /**
     * Free-text address, capped at 100 characters. saveCustomer stores it as is, or an empty
     * string when it is blank.
     */
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;

    // 省
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;

    // 市/地区
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;

    // 县
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;

    /**
     * Message slot for backup-phone conflicts, filled or hidden only by validateBackupPhone.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;

    /**
     * Starts as an empty array so the age-group dialog and its lookup loop work before initBase's
     * callbacks arrive. A callback replaces the whole array only when it gets a non-empty list.
     */
    private String[] ageGroupNames = new String[0];

    /**
     * 品牌车型返回码
     */
    private final int RESULT_CODE_SERIAL = 0;

    /**
     * 手机号码校验:输入框焦点变化效验——有错给出提示，无错将适当信息显示
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;

    /**
     * 手机号码校验:保存时校验——无论何错都禁止保存
     */
    private final int PHONE_VALIDATE_SAVE = 2;

    /**
     * Set to true when a remote phone or plate check returns successfully. Reset to false by any
     * edit of the phone or backup phone. The sex listener runs a new phone check only while this
     * is false.
     */
    private boolean hasValidated = false;

    /**
     * Toast shown when the remote update fails after saveCustomer has already stored the record
     * locally with isSync false.
     */
    final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

    public final String REQUEST_FROM_IMPORT = "request_from_import";

    public final String REQUEST_FROM_CREATE = "request_from_create";

    /**
     * 客户对象
     */
    private Customer customer;

    /**
     * Profession names for the choice dialog. Like ageGroupNames, it starts empty and is replaced
     * whole when initBase's callbacks load a non-empty list.
     */
    private String[] professionNames = new String[0];

    /**
     * A value of 0 means a new customer. initData overwrites it from the "key_customer_id" intent
     * extra with a default of 0, so a value given to setCustomerId before initData does not
     * survive.
     */
    Long customerId = 0L;

    /**
     * Holds the phone number as it was loaded in edit mode, before any change. saveCustomer passes
     * it to the remote update together with the edited customer. It stays null for a new customer.
     */
    private String backupPhone;

    /**
     * initData resets this to 00:00:00.000 today. The birthday pickers reject any Date after that
     * instant.
     */
    private Date todayZero = new Date();

    /**
     * Pending city index for the next province selection, with -1 meaning none. The province
     * listener passes it to select, which applies it to the rebuilt city adapter, and then resets
     * it to -1.
     */
    int cityI = -1;

    /**
     * Pending county index, with -1 meaning none. The three-argument select reads it when it
     * rebuilds a county adapter, and the city listener resets it to -1 right after that call.
     */
    int countyI = -1;

    private ArrayAdapter<CharSequence> province_adapter;

    private ArrayAdapter<CharSequence> city_adapter;

    private ArrayAdapter<CharSequence> county_adapter;

    /**
     * Position of the selected province. The city listener uses it to index cities, so a city
     * selection is only valid after a province selection has set it.
     */
    private Integer provinceId;

    private Integer cityId;

    /**
     * The last province, city and county names chosen in the spinners. saveCustomer does not use
     * these strings; it reads the spinners' selected items directly.
     */
    private String strProvince;

    private String strCity;

    private String strCounty;

    /**
     * Name and phone taken from the starting intent's extras in initView. Each one pre-fills its
     * input only when it is non-empty.
     */
    private String name;

    private String phone;

    /**
     * The chosen campaign. saveCustomer reads its id whenever the campaign text view is non-empty.
     * Each path that writes a campaign name into the view also sets this field.
     */
    private MarketingCampaign marketingCampaign;

    /**
     * Indexed by customer.getPayMode(): payMode 0 shows the first label, 1 the second and 2 the
     * third.
     */
    private String[] prePayModeNames = new String[]{"全款", "分期", "先全款后分期"};

    /**
     * Request code used to start the campaign list; onActivityResult matches it to read the chosen
     * campaign id.
     */
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;

    /**
     * Region tree of CitiesDTO: each province's child list holds its cities, and each city's child
     * list holds its counties. getValue gives the display name at every level. It is null until
     * the cache or the remote load supplies it.
     */
    List<CitiesDTO> cities;

    /**
     * Attached to the name input. After any change to the name it turns both the name and phone
     * backgrounds white, clearing a red error mark left by save or validatePhone.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {

            editTextPhone.setBackgroundColor(Color.WHITE);
            editTextName.setBackgroundColor(Color.WHITE);

        }

    };

    /**
     * Layout that the base fragment inflates for this form; its view ids are the ones injected
     * into the fields above.
     */
    @Override
    protected int getContentView() {
        return R.layout.customer_form_new_info_vehicle_fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
    /**
     * Sets up the blank customer, pre-fills the name and phone from intent extras, and attaches
     * listeners, filters and watchers. It reads getIntent().getExtras() directly, so the starting
     * intent is expected to carry an extras bundle.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        com.umeng.message.PushAgent.getInstance(getActivity()).onAppStart();


        // Placeholder customer that listeners can write to right away. initData either fills in
        // defaults on this object or replaces it with the stored record.
        customer = new Customer();

        name = getActivity().getIntent().getExtras().getString("key_customer_name");
        phone = this.getActivity().getIntent().getExtras().getString("key_customer_phone");
        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }
        // A phone passed in the extras is validated at once in focus-change mode. The isFinishing
        // guard skips the check when the activity is already closing.
        if (phone != null && !"".equals(phone)) {
            editTextPhone.setText(phone);
            if (!this.getActivity().isFinishing()){
                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
            }
       
        }

        // 性别
        radioGroupSex
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup,
                                                 int checkedId) {
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                        // Looks the checked button up through the activity by id. A female id sets
                        // "女", and any other checked id sets "男".
                        RadioButton radioButton = (RadioButton) CustomerFormVehicleFragment.this
                                .getActivity().findViewById(radioButtonId);
                        if (radioButton.getId() == R.id.radio_button_customer_form_new_info_vehicle_fragment_female) {
                            customer.setSex("女");
                        } else {
                            customer.setSex("男");
                        }
                        // A sex change re-runs the phone check, in focus-change mode, only if no
                        // remote check has succeeded since the phone was last edited.
                        if (!hasValidated)
                            validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                    }
                });

        editTextName.addTextChangedListener(textWatcher);

        // 手机号校验
        editTextPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any phone edit, including validatePhone's own setText, clears both red marks and
                // forces the next sex change to validate again.
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                hasValidated = false;

            }

        });

        editTextPhone
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // Validation is posted 1 ms later, so it runs on a later turn of the
                            // message loop, after this focus change has been dispatched.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // An empty phone is not checked on focus loss. Any
                                        // exception, for example from getActivity once the
                                        // fragment is detached, is printed instead of being
                                        // thrown.
                                        if (!getActivity().isFinishing() && !"".equals(editTextPhone.getText().toString().trim())) {
                                            validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1);
                        }
                    }
                });

        textViewAgeGroup.setOnClickListener(this);
        textViewProfession.setOnClickListener(this);
        textViewMarketingCampaign.setOnClickListener(this);

        textViewYear.setOnClickListener(this);
        textViewMonth.setOnClickListener(this);
        textViewDay.setOnClickListener(this);

        // The filter admits 51 characters, one more than the watcher's limit of 50. This lets the
        // watcher see an overlong text, trim it and show its toast; a filter of 50 would silently
        // drop the extra character.
        editTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(51)});

        // 限制字数
        editTextRemark.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the latest text so afterTextChanged can test its length.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                editTextRemark.setBackgroundColor(Color.WHITE);
                // 设置最大限制为50个
                selectionStart = editTextRemark.getSelectionStart();
                selectionEnd = editTextRemark.getSelectionEnd();

                // When the remark grows past 50 characters, the character just before the cursor
                // is removed. For example, typing a 51st character at the end has start and end at
                // 51, so delete(50, 51) brings the text back to 50, and then the toast appears.
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextRemark.setText(s);
                    editTextRemark.setSelection(tempSelection);
                    UIUtil.toastCenter("说明最多只能输入50个字");
                }
            }
        });
        // 限制
        editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        editTextVehicleName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // Eleven characters is enough for a mainland mobile number. validatePhone then requires at
        // least 6 characters after normalising.
        editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        displayAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // The backup phone uses the same 11-character cap as the main phone. Weixin is capped at
        // 20, and saveCustomer stores it as is or as an empty string.
        editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        editTextBackupPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the backup phone clears its red mark and marks validation as pending,
                // just like an edit of the main phone.
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                hasValidated = false;

            }

        });


        editTextBackupPhone
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // Same 1 ms deferral as the main phone. A non-empty backup phone is
                            // checked by validateBackupPhone, which never continues into a save.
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

    /**
     * Loads the region tree and computes midnight today. It then either sets defaults for a new
     * customer or copies a stored customer into the widgets, and finally starts the base lookups
     * and the name length watchers. For a stored customer owned by another consultant it finishes
     * the activity and returns early, skipping everything after that check.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        try {
            // 从Preferences中读取省市县信息
            String citiesJson = PreferencesUtil
                    .getString("sp_cities_info_key");
            cities = ((Page<CitiesDTO>) Constants.GSON_SDF.fromJson(
                    citiesJson,
                    new TypeToken<Page<CitiesDTO>>() {
                    }.getType())).getData();
        } catch (Exception e1) {
            e1.printStackTrace();
            cities = null;
            // 获取省市县信息
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // With cached data the province spinner is built synchronously. Otherwise the remote
        // callback builds it later and then calls preselectStoredRegion.
        if (cities != null && cities.size() > 0) {
            // 已有省市县信息，直接加载省份下拉框
            loadSpinner();
        } else {
            // 获取省市县信息
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // Clearing hour, minute, second and millisecond gives 00:00:00.000 of the current day. The
        // birthday pickers compare against this instant.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();

        String phone = getActivity().getIntent().getStringExtra("key_customer_phone");
        if (phone != null) {
            editTextPhone.setText(phone);
        }

        // A missing "key_customer_id" extra gives 0, which selects the new-customer defaults
        // below. Any other id loads the stored record.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        if (customerId == 0) {
            customer.setSex("男");
            customer.setStatus("有效客户");
            customer.setCreatedOn(new Date());
            // A new record starts as a valid customer owned by the current user, who is also set
            // as its consultant by name and by id.
            customer.setUser(App.getUser_2());
            customer.setConsultant(App.getUser_2().getName());
            customer.setConsultantId(App.getUser_2().getId());
            customer.setReplace("置换");
        } else {

            customer = CustomerService.getInstance().load(customerId);
            if (customer != null) {
                customer.getRemoteId();
            }
            // Only the consultant who owns the record may edit it. For anyone else a toast names
            // the owner and the activity finishes.
            if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改");
                getActivity().finish();
                return;
            }
            editTextName.setText(customer.getName());

            backupPhone = customer.getPhone();
            editTextPhone.setText(customer.getPhone());

            // A stored record without a sex is treated as male. That value is then written back
            // onto the customer and used to check the matching radio button.
            if (customer.getSex() == null) {
                customer.setSex("男");
            }
            if (customer.getSex().equals("男")) {
                radioButtonMale.setChecked(true);
            } else {
                radioButtonFemale.setChecked(true);
            }

            textViewAgeGroup.setText(customer.getAge());

            if (StringUtil.isNotEmpty(customer.getJob())) {
                textViewProfession.setText(customer.getJob());
            }

            if (customer.getBirthday() != null) {

                textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
                textViewMonth
                        .setText(Constants.SDF_M.format(customer.getBirthday()));
                textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
            }

            if (customer.getBuyType() != null) {
                try {
                    // The buy type is a JSON string array, and only its last element is shown. For
                    // example, a three-element array displays its third entry. Parse errors are
                    // ignored and leave the view unchanged.
                    String[] carTypes = new Gson().fromJson(customer
                            .getBuyType(), String[].class);
                    textViewSerial.setText(carTypes[carTypes.length - 1]);
                } catch (Exception e1) {
                }
            }
            textViewProfession.setText(customer.getJob());
            textViewAgeGroup.setText(customer.getAge());

            if (customer.getOwnerName() != null) {
                editTextVehicleName.setText(customer.getOwnerName());
            }

            if (customer.getOwnerPhone() != null) {
                editTextVehiclePhone.setText(customer.getOwnerPhone());
            }

            XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM" + customer.getBirthday());
            // 颜色
            if (customer.getColor() != null) {
                textviewVehicleColor.setText(customer.getColor());
            }


            // 购车时间
            if (customer.getBuyOn() != null) {
                textViewBuyOn.setText(Constants.SDF_YMD.format(customer.getBuyOn()));
            }

            if (StringUtil.isNotEmpty(customer.getRemarkB())) {
                editTextRemark.setText(customer.getRemarkB());
            }

            if (customer.getPayMode() != null) {
                // payMode is used directly as an index into prePayModeNames. A null payMode shows
                // an empty label.
                textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
            } else {
                textviewPayment.setText("");
            }

            // Prints up to two decimals without trailing zeros. For example, 1200.0 becomes "1200"
            // and 98765.4321 becomes "98765.43".
            DecimalFormat df = new DecimalFormat("##########.##");

            if (customer.getBuyPriceD() != null) {
                textViewDonePrice.setText(df
                        .format(customer.getBuyPriceD()));
            }

            if (customer.getPriceDiscountD() != null) {
                textviewPreferentialPrice.setText(df.format(customer
                        .getPriceDiscountD()));
            }

            if (StringUtil.isNotEmpty(customer.getGift())) {
                textviewPreferentialPresentation.setText(customer.getGift());
            }

            // The insurance flag is tri-state: true shows "是", false shows "否", and null leaves
            // the view unchanged.
            if (customer.getIsInsureIn() != null) {
                if (customer.getIsInsureIn()) {
                    textviewIsInsureIn.setText("是");
                } else {
                    textviewIsInsureIn.setText("否");
                }
            }

            if (StringUtil.isNotEmpty(customer.getEngineNo())) {
                textviewFrameno.setText(customer.getEngineNo());

            }
            if (StringUtil.isNotEmpty(customer.getVinNumber())) {
                textviewIsVinno.setText(customer.getVinNumber());
            }
            if (StringUtil.isNotEmpty(customer.getCarNo())) {
                editTextPlateNumber.setText(customer.getCarNo());
            }
            if (StringUtil.isNotEmpty(customer.getDecoration())) {
                textviewExquisiteDecorate.setText(customer.getDecoration());
            }

            // 市区县
            if (cities != null) {
                CharSequence[] provinces = new CharSequence[cities.size()];
                for (int i = 0; i < cities.size(); i++) {
                    provinces[i] = cities.get(i).getValue();
                }

                if (StringUtil.isNotEmpty(customer.getProvince())) {
                    for (int i = 0; i < provinces.length; i++) {
                        if (customer.getProvince().equals(provinces[i])) {
                            // Selecting the province makes its listener rebuild the city adapter
                            // later. The cityI stored below is what that rebuild selects, because
                            // the city list does not exist yet when this line runs.
                            province_spinner.setSelection(i);

                            if (StringUtil.isNotEmpty(customer.getCity())) {
                                CharSequence[] citys = new CharSequence[cities
                                        .get(i).getChild().size()];
                                for (int ii = 0; ii < cities.get(i).getChild()
                                        .size(); ii++) {
                                    citys[ii] = ((CitiesDTO) cities.get(i).getChild()
                                            .get(ii)).getValue();
                                }
                                for (int j = 0; j < citys.length; j++) {
                                    if (customer.getCity().equals(citys[j])) {
                                        city_spinner.setSelection(j);
                                        cityI = j;

                                        if (StringUtil.isNotEmpty(customer.getDistrict())) {

                                            CharSequence[] countys = new CharSequence[((CitiesDTO) cities
                                                    .get(i).getChild().get(j))
                                                    .getChild().size()];
                                            for (int iii = 0; iii < ((CitiesDTO) cities
                                                    .get(i).getChild().get(j))
                                                    .getChild().size(); iii++) {
                                                countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i)
                                                        .getChild().get(j))
                                                        .getChild().get(iii))
                                                        .getValue();
                                            }
                                            for (int k = 0; k < countys.length; k++) {

                                                if (customer.getDistrict()
                                                        .equals(countys[k])) {
                                                    // countyI is set before select is called because the
                                                    // three-argument select applies countyI to the
                                                    // adapter it creates.
                                                    countyI = k;
                                                    select(county_spinner,
                                                            county_adapter,
                                                            countys);
                                                    county_spinner
                                                            .setSelection(k);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {

                    // When the stored customer has no province, the region of the record returned
                    // by getFirstByCustomer is used as the default, following the same province,
                    // city and county matching.
                    Customer cc = CustomerService.getInstance()
                            .getFirstByCustomer();
                    if (cc != null) {
                        if (StringUtil.isNotEmpty(cc.getProvince())) {
                            for (int i = 0; i < provinces.length; i++) {
                                if (cc.getProvince().equals(provinces[i])) {
                                    province_spinner.setSelection(i);

                                    if (StringUtil.isNotEmpty(cc.getCity())) {
                                        CharSequence[] citys = new CharSequence[cities
                                                .get(i).getChild().size()];
                                        for (int ii = 0; ii < cities.get(i)
                                                .getChild().size(); ii++) {
                                            citys[ii] = ((CitiesDTO) cities.get(i)
                                                    .getChild().get(ii))
                                                    .getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (cc.getCity().equals(citys[j])) {
                                                city_spinner.setSelection(j);
                                                cityI = j;

                                                if (StringUtil.isNotEmpty(cc.getDistrict())) {

                                                    CharSequence[] countys = new CharSequence[((CitiesDTO) cities
                                                            .get(i).getChild()
                                                            .get(j)).getChild()
                                                            .size()];
                                                    for (int iii = 0; iii < ((CitiesDTO) cities
                                                            .get(i).getChild()
                                                            .get(j)).getChild()
                                                            .size(); iii++) {
                                                        countys[iii] = ((CitiesDTO) ((CitiesDTO) cities
                                                                .get(i)
                                                                .getChild()
                                                                .get(j))
                                                                .getChild()
                                                                .get(iii))
                                                                .getValue();
                                                    }
                                                    for (int k = 0; k < countys.length; k++) {

                                                        if (cc.getDistrict()
                                                                .equals(countys[k])) {
                                                            countyI = k;
                                                            select(county_spinner,
                                                                    county_adapter,
                                                                    countys);
                                                            county_spinner
                                                                    .setSelection(k);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Last fallback: the current user's company province and city. No county
                        // is preselected on this path.
                        if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
                            for (int i = 0; i < provinces.length; i++) {
                                if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
                                    province_spinner.setSelection(i);

                                    if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                                        CharSequence[] citys = new CharSequence[cities
                                                .get(i).getChild().size()];
                                        for (int ii = 0; ii < cities.get(i)
                                                .getChild().size(); ii++) {
                                            citys[ii] = ((CitiesDTO) cities.get(i)
                                                    .getChild().get(ii))
                                                    .getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            // The company city matches when the city name appears
                                            // anywhere in it: "XX省YY市" contains "YY市" at index 3,
                                            // and a company city equal to "YY市" gives 0.
                                            if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString()) >= 0) {
                                                city_spinner.setSelection(j);
                                                cityI = j;


                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                }

            }


            // Address, backup phone and Weixin fall back to an empty text when they are blank, so
            // the edit fields never show stale input.
            if (StringUtil.isNotEmpty(customer.getAddress())) {
                displayAddress.setText(customer.getAddress());
            } else {
                displayAddress.setText("");
            }

            if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
                editTextBackupPhone.setText(customer.getBackupPhone());
            } else {
                editTextBackupPhone.setText("");
            }

            if (StringUtil.isNotEmpty(customer.getWeixin())) {
                editTextWeixin.setText(customer.getWeixin());
            } else {
                editTextWeixin.setText("");
            }


            // The campaign is looked up locally by id. Its name is shown only if the lookup finds
            // a record, which also sets the marketingCampaign field that saveCustomer reads.
            if (customer.getCampaignId() != null) {
                marketingCampaign = MarketingCampaignService.getInstance()
                        .load(customer.getCampaignId());
            }

            if (marketingCampaign != null) {
                textViewMarketingCampaign.setText(marketingCampaign.getName());
            }

        }

        // Starts three independent asynchronous loads. Their callbacks can finish in any order,
        // and the campaign one can also change the customer.
        initBase();

        // 限制
        editTextVehicleName.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming as the remark watcher, with a limit of 8 characters. The filter's
                // 9-character cap gives the watcher one extra character to catch.
                editTextVehicleName.setBackgroundColor(Color.WHITE);
                // 设置最大限制为8个
                selectionStart = editTextVehicleName.getSelectionStart();
                selectionEnd = editTextVehicleName.getSelectionEnd();

                if (temp.length() > 8) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextVehicleName.setText(s);
                    editTextVehicleName.setSelection(tempSelection);
                    UIUtil.toastCenter("姓名最多只能输入8个字");
                }
            }
        });
        // 限制
        editTextName.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A second watcher on the name input. The shared textWatcher also runs for every
                // change, so the phone's red mark is cleared too.
                editTextName.setBackgroundColor(Color.WHITE);
                // 设置最大限制为8个
                selectionStart = editTextName.getSelectionStart();
                selectionEnd = editTextName.getSelectionEnd();

                if (temp.length() > 8) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextName.setText(s);
                    editTextName.setSelection(tempSelection);
                    UIUtil.toastCenter("姓名最多只能输入8个字");
                }
            }
        });

    }

    /**
     * Loads age groups, professions and the default campaign. Each load tries the server first; on
     * failure it falls back to the records stored locally by earlier successful loads.
     */
    private void initBase() {
        // 加载年龄组：先查询服务器，失败时再查本地
        AgeGroupRemoteService.getInstance().queryAll(
                new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // On success each DTO is saved locally, which fills the cache used by the
                        // failure branch, and the names array is rebuilt in server order. An empty
                        // or null list leaves the previous names in place.
                        List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(
                                response.getData(),
                                new TypeToken<List<AgeGroupDTO>>() {
                                }.getType());
                        if (list != null && list.size() > 0) {

                            List<String> ageGroupNameList = new ArrayList<String>();
                            for (AgeGroupDTO ageGroupDTO : list) {
                                AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                                ageGroupNameList.add(ageGroupDTO.getName());
                            }
                            ageGroupNames = ageGroupNameList
                                    .toArray(new String[ageGroupNameList.size()]);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // If the server request fails, names come from the locally saved age
                        // groups. If none were ever saved, the array stays empty.
                        List<AgeGroup> list = AgeGroupService.getInstance()
                                .loadAll();
                        if (list != null && list.size() > 0) {
                            List<String> ageGroupNameList = new ArrayList<String>();
                            for (AgeGroup willingLevel : list) {
                                ageGroupNameList.add(willingLevel.getName());
                            }
                            ageGroupNames = ageGroupNameList
                                    .toArray(new String[ageGroupNameList.size()]);

                        }
                    }
                });

        ProfessionRemoteService.getInstance().queryAll(
                new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        List<ProfessionDTO> list = Constants.GSON_SDF
                                .fromJson(
                                        response.getData(),
                                        new TypeToken<List<ProfessionDTO>>() {
                                        }.getType());
                        if (list != null && list.size() > 0) {
                            List<String> professionNameList = new ArrayList<String>();
                            for (ProfessionDTO professionDTO : list) {
                                ProfessionService.getInstance().save(professionDTO.toProfession());
                                professionNameList
                                        .add(professionDTO.getName());
                            }
                            // Replaces professionNames only after the loop has finished, so the
                            // dialog never sees a half-built array.
                            professionNames = professionNameList
                                    .toArray(new String[professionNameList
                                            .size()]);
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        List<Profession> list = ProfessionService.getInstance().loadAll();
                        if (list != null && list.size() > 0) {
                            List<String> professionNameList = new ArrayList<String>();
                            for (Profession profession : list) {
                                professionNameList
                                        .add(profession.getName());
                            }
                            professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                        }
                    }
                });

        MarketingCampaignRemoteService.getInstance().getDefault(
                new AsyncCallBack<Response<String>>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // The default campaign endpoint returns a Page. Its data is scanned for
                        // the first campaign flagged as default.
                        Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(
                                response.getData(),
                                new TypeToken<Page<MarketingCampaignDTO>>() {
                                }.getType());

                        for (MarketingCampaignDTO marketingCampaignDTO
                                : page.getData()) {
                            MarketingCampaign marketingCampaign =
                                    marketingCampaignDTO.toMarketingCampaign();

                            // A campaign is skipped when it is not the default or when the view
                            // already shows a name. This way a campaign loaded for an existing
                            // customer, or one the user picked, is never replaced.
                            if (!marketingCampaign.getIsDefault()
                                    || textViewMarketingCampaign.getText() == null
                                    || !"".equals(textViewMarketingCampaign
                                    .getText().toString())) {
                                continue;
                            }
                            // The default campaign is written to the customer, the text view and
                            // the marketingCampaign field together, keeping all three consistent
                            // for saveCustomer.
                            customer.setCampaignId(
                                    marketingCampaign.getId());
                            textViewMarketingCampaign.setText(
                                    marketingCampaign.getName());
                            textViewMarketingCampaign
                                    .setBackgroundColor(
                                            Color.WHITE);
                            setMarketingCampaign(marketingCampaign);
                            break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // On failure the same default-campaign rule is applied to the locally
                        // stored campaigns instead.
                        List<MarketingCampaign> list = MarketingCampaignService
                                .getInstance().loadAll();
                        if (list != null && list.size() > 0) {
                            for (MarketingCampaign marketingCampaign : list) {
                                if (!marketingCampaign.getIsDefault()
                                        || textViewMarketingCampaign.getText() == null
                                        || !"".equals(textViewMarketingCampaign
                                        .getText().toString())) {
                                    continue;
                                }
                                customer.setCampaignId(
                                        marketingCampaign.getId());
                                textViewMarketingCampaign.setText(
                                        marketingCampaign.getName());
                                textViewMarketingCampaign
                                        .setBackgroundColor(
                                                Color.WHITE);
                                setMarketingCampaign(marketingCampaign);
                                break;
                            }
                        }
                    }
                });

    }

    private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
        this.marketingCampaign = marketingCampaign;
    }

    /**
     * Handles only the campaign list result. A null intent is ignored. An id that is missing or
     * has no local record shows a failure toast and leaves the current choice unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case RESULT_CODE_MARKETING_CAMPAIGN:
                    String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
                    if (marketingCampaignId == null) {
                        UIUtil.toastLong("营销活动选择失败");
                        return;
                    }
                    marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
                    if (marketingCampaign == null) {
                        UIUtil.toastLong("营销活动选择失败");
                        return;
                    }
                    // 如果选择和上次一样，则取消选择
                    if (customer.getCampaignId() != null
                            && customer.getCampaignId().equals(marketingCampaignId)) {
                        customer.setCampaignId(null);
                        textViewMarketingCampaign.setText("");
                    } else {
                        customer.setCampaignId(marketingCampaignId);
                        textViewMarketingCampaign.setText(marketingCampaign.getName());
                        textViewMarketingCampaign
                                .setBackgroundColor(Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.text_view_customer_form_new_info_vehicle_fragment_age_group:
                // Preselects the stored age group in the dialog. The value stays -1, meaning no
                // preselection, when no age is set or the age is not among the loaded names.
                int ageGroupcheckedItem = -1;

                if (customer.getAge() != null) {
                    for (int i = 0; i < ageGroupNames.length; i++) {
                        if (ageGroupNames[i].equals(customer.getAge())) {
                            ageGroupcheckedItem = i;
                            break;
                        }
                    }
                }

                UIUtil.singleChoice(getActivity(), "选择年龄组", null, null, null,
                        null, null, ageGroupNames, ageGroupcheckedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int position) {
                                // The chosen name goes to both the view and the customer, so
                                // saveCustomer does not need to read the view back.
                                textViewAgeGroup.setText(ageGroupNames[position]);
                                customer.setAge(ageGroupNames[position]);

                                di.dismiss();
                            }
                        });
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_year:

                // 重复点击时，出现确认框，选择取消还是重新选择日期
                if (textViewYear.getText().toString().equals("")) {
                    showBirthDayYear();
                } else {
                    UIUtil.confirm(
                            getActivity(),
                            "提示",
                            null,
                            "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showBirthDayYear();
                                }
                            });
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_month:

                // 重复点击时，出现确认框，选择取消还是重新选择日期
                if (textViewMonth.getText().toString().equals("")) {
                    showBirthDayYear();
                } else {
                    UIUtil.confirm(
                            getActivity(),
                            "提示",
                            null,
                            "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showBirthDayYear();
                                }
                            });
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_day:

                // 重复点击时，出现确认框，选择取消还是重新选择日期
                if (textViewDay.getText().toString().equals("")) {
                    showBirthDayYear();
                } else {
                    UIUtil.confirm(
                            getActivity(),
                            "提示",
                            null,
                            "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showBirthDayYear();
                                }
                            });
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_profession:
                // Same preselection logic as the age group, matched against professionNames and
                // the customer's job.
                int professioncheckedItem = -1;

                if (customer.getJob() != null) {
                    for (int i = 0; i < professionNames.length; i++) {
                        if (professionNames[i].equals(customer.getJob())) {
                            professioncheckedItem = i;
                            break;
                        }
                    }
                }

                UIUtil.singleChoice(getActivity(), "选择职业", null, null, null,
                        null, null, professionNames, professioncheckedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int position) {
                                textViewProfession
                                        .setText(professionNames[position]);
                                customer.setJob(professionNames[position]);
                                di.dismiss();
                            }
                        });

                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_marketing_campaign:
                if (customer.getCampaignId() != null) {
                    // When a campaign is already chosen, its id is passed to the list screen as an
                    // extra. Either way, the result comes back through
                    // RESULT_CODE_MARKETING_CAMPAIGN.
                    Intent intent = new Intent(getActivity(),
                            MarketingCampaignListScreen.class);
                    intent.putExtra("key_customer_campaign_id",
                            customer.getCampaignId());
                    startActivityForResult(intent,
                            RESULT_CODE_MARKETING_CAMPAIGN);
                } else {
                    startActivityForResult(new Intent(getActivity(),
                                    MarketingCampaignListScreen.class),
                            RESULT_CODE_MARKETING_CAMPAIGN);
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_serial:
                // Opens the brand list with RESULT_CODE_SERIAL as its request code.
                // onActivityResult sends that code to its default branch.
                startActivityForResult(new Intent(getActivity(),
                        BrandListScreen.class), RESULT_CODE_SERIAL);
                break;
            default:
                break;
        }

    }

    // 保存

    public void save() {
        // First step of the save chain. A blank name stops it with a red field. Otherwise
        // validatePhone in save mode runs the rest, ending in saveCustomer only when every check
        // passes or a remote check fails.
        if (editTextName.getText().toString().trim().equals("")) {
            UIUtil.toastCenter("姓名不能为空，请输入");
            editTextName.setBackgroundColor(Color.RED);
            editTextName.requestFocus();
        } else {
            editTextName.setBackgroundColor(Color.WHITE);
            validatePhone(PHONE_VALIDATE_SAVE);

        }
    }

    /**
     * Normalises the phone and rejects numbers shorter than 6. It then checks the local store and,
     * if nothing conflicts, queries the server. In save mode it continues to validateCarNo or
     * saveCustomer; in focus-change mode it only marks errors.
     */
    private void validatePhone(final int type) {
        // Writing the normalised text back fires the phone watcher, which resets hasValidated and
        // both backgrounds. That is why the colour chosen below is applied after this setText.
        String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone
                .getText().toString().trim()));
        editTextPhone.setText(phone);

        // For example, a normalised "12345" has length 5, so it gets the toast and a red field,
        // and nothing further runs.
        if (phone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
        } else {
            editTextPhone.setBackgroundColor(Color.WHITE);
            customer.setPhone(phone);

            // 效验号码是否存在
            Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(
                    phone, null);

            if (customer.getId() == null && searchCustomer != null) {

                // 新建客户，号码本地已有卡
                textViewOtherConsultant.setText("号码已被" + App.getUser_2().getName()
                        + "建卡");
                textViewOtherConsultant.setVisibility(View.VISIBLE);
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();
            } else if (customer.getId() != null && searchCustomer != null
                    && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue()){

                // 修改， 更改过电话，新电话本地已有卡

                textViewOtherConsultant.setText("号码已被" + App.getUser_2().getName()
                        + "建卡");
                textViewOtherConsultant.setVisibility(View.VISIBLE);
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();
            } else {
                textViewOtherConsultant.setText("");
                textViewOtherConsultant.setVisibility(View.GONE);
                editTextPhone.setBackgroundColor(Color.WHITE);
                // The server check runs only when the local check passes. Its reply can still stop
                // the chain.
                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        hasValidated = true;
                        if (response != null && response.getData() != null) {
                            Customer customerRemote = response.getData().toCustomer();

                            // A number registered as a lead ("线索") on the server blocks the form
                            // and names the lead's creator.
                            if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
                                String toast = "号码是" + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
                                textViewOtherConsultant.setText(toast);
                                textViewOtherConsultant.setVisibility(View.VISIBLE);
                                editTextPhone.requestFocus();
                                editTextPhone.setBackgroundColor(Color.RED);
                                return;
                            }
                            else if (customerRemote.getConsultantId() != null) {
                                // A number owned by another consultant blocks the form. If the
                                // current user owns it but this form's customer has no remote id,
                                // the server copy is saved locally and the chain stops.
                                if (!customerRemote.getConsultantId().equals(
                                        App.getUser_2().getId())) {
                                    String toast = "号码已被" + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "建卡";
                                    textViewOtherConsultant.setText(toast);
                                    textViewOtherConsultant.setVisibility(View.VISIBLE);
                                    editTextPhone.requestFocus();
                                    editTextPhone.setBackgroundColor(Color.RED);
                                    return;
                                } else {
                                    if (customer.getRemoteId() == null) {
                                        showDuplicateToast(customerRemote);
                                        return;
                                    }
                                }
                            }
                        } else {
                            textViewOtherConsultant.setText("");
                            textViewOtherConsultant.setVisibility(View.GONE);
                        }

                        // Only save mode continues past a successful check. A non-empty plate adds
                        // the plate check before storing.
                        if (type == PHONE_VALIDATE_SAVE) {
                            if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
                                validateCarNo(type);
                            } else {
                                saveCustomer();
                            }
                        }
                    }

                    // Stores the server's version of the customer locally and marks the phone red,
                    // which stops this save.
                    private void showDuplicateToast(Customer customerRemote) {
                        CustomerService.getInstance().save(customerRemote);
                        UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                        editTextPhone.setBackgroundColor(Color.RED);
                        editTextPhone.requestFocus();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // In focus-change mode a failed request leaves the form unchanged, without
                        // any error mark.
                        super.onFailure(t, errorNo, strMsg);

                        // 防止由于网络原因导致不能修改的情况，这里不处理验证结果
                        if (type == PHONE_VALIDATE_SAVE) {
                            if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
                                validateCarNo(type);
                            } else {
                                saveCustomer();
                            }
                        }

                    }

                });

            }
        }

    }

    /**
     * 车牌校验
     */
    private void validateCarNo(final int type) {

        // Local lookup by the plate text, not narrowed by sale event. It uses the same rule as the
        // phone check: any match blocks a new customer, and a match with a different id blocks an
        // edit.
        Customer searchCustomer = CustomerService.getInstance().getByCarNoOwn(editTextPlateNumber.getText().toString());

        if (customer.getId() == null && searchCustomer != null) {

            // 新建客户，车牌本地已有卡

            textViewExistsCarNo.setText("车牌号码已被" + searchCustomer.getName() + "使用了");
            textViewExistsCarNo.setVisibility(View.VISIBLE);
            editTextPlateNumber.setBackgroundColor(Color.RED);
            editTextPlateNumber.requestFocus();
        } else if (customer.getId() != null && searchCustomer != null
                && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue()) {

            // 更改过车牌，新车牌本地已有卡
            textViewExistsCarNo.setText("车牌号码已被" + searchCustomer.getName() + "使用了");
            textViewExistsCarNo.setVisibility(View.VISIBLE);
            editTextPlateNumber.setBackgroundColor(Color.RED);
            editTextPlateNumber.requestFocus();
        } else {
            textViewExistsCarNo.setText("");
            textViewExistsCarNo.setVisibility(View.GONE);
            editTextPlateNumber.setBackgroundColor(Color.WHITE);

            // The owner name and phone are copied onto the customer before the remote call.
            // saveCustomer copies them again from the same fields.
            if (StringUtil.isNotEmpty(editTextVehicleName.getText().toString())) {

                customer.setOwnerName(editTextVehicleName.getText().toString());
            } else {
                customer.setOwnerName("");
            }
            if (StringUtil.isNotEmpty(editTextVehiclePhone.getText().toString())) {

                customer.setOwnerPhone(editTextVehiclePhone.getText().toString());
            } else {
                customer.setOwnerPhone("");
            }
            // The server check is scoped by the customer's sale event id, and its answer decides
            // whether saving continues.
            CustomerRemoteService.getInstance().queryCarNo(editTextPlateNumber.getText().toString(), customer.getSaleEventId(),

                    new AsyncCallBack<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            super.onSuccess(response);
                            hasValidated = true;

                            String isExists = null;

                            // A reply without an "isExist" member, or with a null body, shows an
                            // error toast and stops without saving.
                            try {
                                isExists = response.getData().get("isExist")
                                        .getAsString();
                            } catch (Exception e) {
                                UIUtil.toastCenter("服务器返回错误，创建不成功");
                                return;
                            }
                            // Only the exact string "true" marks the plate as taken; any other
                            // value lets the save go ahead.
                            if ("true".equals(isExists)) {

                                textViewExistsCarNo.setText("车牌号码已被使用了");
                                textViewExistsCarNo.setVisibility(View.VISIBLE);
                                editTextPlateNumber.setBackgroundColor(Color.RED);
                                editTextPlateNumber.requestFocus();
                            } else {
                                textViewExistsCarNo.setText("");
                                textViewExistsCarNo.setVisibility(View.GONE);
                                editTextPlateNumber.setBackgroundColor(Color.WHITE);

                                if (type == PHONE_VALIDATE_SAVE) {

                                    saveCustomer();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

            /*防止由于网络原因导致不能修改的情况,这里不处理验证结果*/
                            super.onFailure(t, errorNo, strMsg);
                            // A failed plate request still saves in save mode, matching how the
                            // phone check handles network failures.
                            if (type == PHONE_VALIDATE_SAVE) {
                                saveCustomer();
                            }
                        }
                    });
        }
    }

    /**
     * Copies the form into the customer and stores it locally with isSync false. It then uploads
     * through update when the record already has a remote id; otherwise it finishes at once. Every
     * path ends by setting result 5 and finishing the activity.
     */
    private void saveCustomer() {

        // 隐藏错误信息
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
        // 保存客户内容
        customer.setName(editTextName.getText().toString().trim());

        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString());
        } else {
            customer.setRemarkB("");
        }

        if (StringUtil.isNotEmpty(editTextVehicleName.getText().toString())) {
            customer.setOwnerName(editTextVehicleName.getText().toString());
        } else {
            customer.setOwnerName("");
        }
        if (StringUtil.isNotEmpty(editTextVehiclePhone.getText().toString())) {
            customer.setOwnerPhone(editTextVehiclePhone.getText().toString());
        } else {
            customer.setOwnerPhone("");
        }

        // Region fields are overwritten only when a spinner has a selected item, so an unloaded
        // region tree keeps the stored values.
        if (province_spinner != null && province_spinner.getSelectedItem() != null) {
            customer.setProvince(province_spinner.getSelectedItem().toString());
        }
        if (city_spinner != null && city_spinner.getSelectedItem() != null) {
            customer.setCity(city_spinner.getSelectedItem().toString());
        }
        if (county_spinner != null && county_spinner.getSelectedItem() != null) {
            customer.setDistrict(county_spinner.getSelectedItem().toString());
        }
        if (displayAddress.getText() != null
                && !"".equals(displayAddress.getText().toString())) {
            customer.setAddress(displayAddress.getText().toString());
        } else {
            customer.setAddress("");
        }


        if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
            customer.setCarNo(editTextPlateNumber.getText().toString());
        } else {
            customer.setCarNo("");
        }


        if (StringUtil.isNotEmpty(editTextBackupPhone.getText().toString())) {
            customer.setBackupPhone(editTextBackupPhone.getText().toString());
        } else {
            customer.setBackupPhone("");
        }


        if (StringUtil.isNotEmpty(editTextWeixin.getText().toString())) {
            customer.setWeixin(editTextWeixin.getText().toString());
        } else {
            customer.setWeixin("");
        }

        if (textViewMarketingCampaign.getText() != null
                && !"".equals(textViewMarketingCampaign.getText().toString())) {
            // Relies on marketingCampaign being set whenever the campaign text is non-empty, as
            // every path that writes that text also sets the field.
            customer.setCampaignId(marketingCampaign.getId());
        }

        // The local save happens before any network call, so the edit survives an upload failure.
        // The flag stays false until the update succeeds.
        customer.setIsSync(false);
        CustomerService.getInstance().save(customer);
        // The loading dialog and keypad hiding are skipped while the activity is finishing.
        // Exceptions from a detached fragment are printed and do not abort the save.
        try {
            if ((!getActivity().isFinishing())) {
                UIUtil.showLoadingDialog(getActivity());

                UIUtil.hideKeypad(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (customer.getRemoteId() != null) {
            // Both outcomes dismiss the dialog and finish with result 5. Only success sets isSync
            // to true and saves again; failure keeps the unsynced local copy and shows
            // uploadErrorToast.
            CustomerRemoteService.getInstance().update(customer, backupPhone, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    customer.setIsSync(true);
                    CustomerService.getInstance().save(customer);
                    UIUtil.dismissLoadingDialog();

                    try {

                        getActivity().setResult(5);

                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastLong(uploadErrorToast);
                    UIUtil.dismissLoadingDialog();

                    try {

                        getActivity().setResult(5);

                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });

        } else {
            // A customer with no remote id is kept only locally here. It finishes right away with
            // isSync still false.
            UIUtil.dismissLoadingDialog();

            try {
                getActivity().setResult(5);

                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * 选择生日：年
     */
    protected void showBirthDayYear() {
        // Picker mode 0. A date after todayZero returns false and shows a toast; otherwise all
        // three views and the birthday are set, and it returns true.
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                // The check is against midnight today, so whether a date picked for today passes
                // depends on the time of day that the returned Date carries.
                if (date.after(todayZero)) {
                    UIUtil.toastLong("不能选择今日之后的日期！");
                } else {
                    textViewYear.setText(Constants.SDF_Y.format(date));
                    textViewMonth.setText(Constants.SDF_M.format(date));
                    textViewDay.setText(Constants.SDF_D.format(date));
                    customer.setBirthday(date);

                    return true;
                }
                return false;
            }
        }, 0);
    }

    /**
     * 选择生日：月
     */
    protected void showBirthDayMonth() {
        // Picker mode 1. It replaces the month and, once year and day are also filled, rebuilds
        // the birthday from the three texts. Unlike the year picker it applies no check against
        // future dates.
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {

                textViewMonth.setText(Constants.SDF_M.format(date));

                if (textViewYear.getText().toString().equals("")) {
                    return true;
                }

                if (textViewDay.getText().toString().equals("")) {
                    return true;
                }

                // Calendar months are zero-based, hence month - 1. For example, "1990", "05", "12"
                // gives set(1990, 4, 12), which is 12 May 1990 at the current time of day.
                int year = Integer.parseInt(textViewYear.getText()
                        .toString());
                int month = Integer.parseInt(textViewMonth.getText()
                        .toString());
                int day = Integer.parseInt(textViewDay.getText()
                        .toString());

                Calendar c = Calendar.getInstance();
                c.set(year, month - 1, day);
                Date time = c.getTime();

                customer.setBirthday(time);
                return true;
            }
        }, 1);
    }

    /**
     * 选择生日：日
     */
    protected void showBirthDayDay() {
        // Picker mode 2. It rejects dates after todayZero, then replaces the day and rebuilds the
        // birthday the same way as showBirthDayMonth once month and year are filled.
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                if (date.after(todayZero)) {
                    UIUtil.toastLong("不能选择今日之后的日期！");
                    return false;
                } else {
                    textViewDay.setText(Constants.SDF_D.format(date));

                    if (textViewMonth.getText().toString().equals("")) {
                        return true;
                    }

                    if (textViewYear.getText().toString().equals("")) {
                        return true;
                    }

                    int year = Integer.parseInt(textViewYear.getText()
                            .toString());
                    int month = Integer.parseInt(textViewMonth.getText()
                            .toString());
                    int day = Integer.parseInt(textViewDay.getText()
                            .toString());

                    Calendar c = Calendar.getInstance();
                    c.set(year, month - 1, day);
                    Date time = c.getTime();

                    customer.setBirthday(time);
                    return true;
                }
            }
        }, 2);
    }


    /**
     * Pairs the analytics page start and resume when the fragment becomes visible with page end
     * and pause when it is hidden, using the same page name for both.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerFormVehicleFragment"); // 统计页面
            MobclickAgent.onResume(getActivity());
        } else {
            MobclickAgent.onPageEnd("CustomerFormVehicleFragment");
            MobclickAgent.onPause(getActivity());

        }

    }


    /**
     * Builds the province adapter from cities, which must be non-null. It installs a province
     * listener that builds the city list, and that listener installs a city listener that builds
     * the county list. Each selection re-installs the listener one level down.
     */
    private void loadSpinner() {
        province_spinner.setPrompt("请选择省份");
        CharSequence[] strings = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            strings[i] = cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.spinner_item, strings);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);

        province_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The selected position doubles as the index into cities, since the
                        // adapter was built from cities in order.
                        provinceId = province_spinner.getSelectedItemPosition();
                        strProvince = province_spinner.getSelectedItem()
                                .toString();
                        Log.v("test", "province: "
                                + province_spinner.getSelectedItem().toString()
                                + provinceId.toString());

                        city_spinner.setPrompt("请选择城市");

                        CharSequence[] strings = new CharSequence[cities.get(
                                provinceId).getChild().size()];
                        for (int i = 0; i < cities.get(provinceId).getChild()
                                .size(); i++) {
                            strings[i] = ((CitiesDTO) cities.get(provinceId).getChild()
                                    .get(i)).getValue();
                        }

                        // Applies the pending cityI to the new city adapter and then clears it, so
                        // only the first rebuild after a preselection restores a saved city.
                        select(city_spinner, city_adapter, strings, cityI);
                        cityI = -1;

                        city_spinner
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                                        // cityId is a position inside the selected province's
                                        // child list, which is valid only because this listener is
                                        // installed by the province listener that set provinceId.
                                        cityId = city_spinner
                                                .getSelectedItemPosition();
                                        strCity = city_spinner.getSelectedItem()
                                                .toString();
                                        Log.v("test", "city: "
                                                + city_spinner.getSelectedItem()
                                                .toString()
                                                + cityId.toString());

                                        county_spinner.setPrompt("请选择县区");
                                        CharSequence[] strings = new CharSequence[((CitiesDTO) cities
                                                .get(provinceId).getChild()
                                                .get(cityId)).getChild().size()];
                                        for (int i = 0; i < ((CitiesDTO) cities
                                                .get(provinceId).getChild()
                                                .get(cityId)).getChild().size(); i++) {
                                            strings[i] = ((CitiesDTO) ((CitiesDTO) cities.get(provinceId)
                                                    .getChild().get(cityId))
                                                    .getChild().get(i))
                                                    .getValue();
                                        }

                                        // The three-argument select applies any pending countyI.
                                        // It is then cleared, so later city changes start with the
                                        // first county.
                                        select(county_spinner, county_adapter,
                                                strings);
                                        countyI = -1;

                                        county_spinner
                                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                    @Override
                                                    public void onItemSelected(
                                                            AdapterView<?> arg0,
                                                            View arg1,
                                                            int arg2, long arg3) {
                                                        // Records the county name only; saveCustomer reads
                                                        // the spinner itself.
                                                        strCounty = county_spinner
                                                                .getSelectedItem()
                                                                .toString();
                                                    }

                                                    @Override
                                                    public void onNothingSelected(
                                                            AdapterView<?> parent) {
                                                    }
                                                });

                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {
                                    }
                                });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Rebuilds the spinner's adapter from the given names and selects countyI when it is set. The
     * pending index comes from the field, not from a parameter. Assigning adapter changes only
     * this local parameter, not the caller's field.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
                        CharSequence[] arry) {
        CharSequence[] strings = arry;
        adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.spinner_item, strings);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter);
        try {
            if (countyI != -1) {
                spin.setSelection(countyI, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as the other select, but the index to restore is passed as pos, with -1 leaving the
     * default first item.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
                        CharSequence[] arry, int pos) {
        CharSequence[] strings = arry;
        adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.spinner_item, strings);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter);
        if (pos != -1) {
            try {
                spin.setSelection(pos, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取省市县回调
     */
    class LoadCitiesCallback extends AsyncCallBack<Response<String>> {


        /**
         * Parses the Page, stores its list as cities and caches the whole page JSON under the key
         * initData reads. It then builds the province spinner and restores the customer's saved
         * region.
         */
        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
                    new TypeToken<Page<CitiesDTO>>() {
                    }.getType());

            analyseCities(page.getData());
            PreferencesUtil
                    .putString("sp_cities_info_key", new Gson().toJson(page));

            loadSpinner();
            preselectStoredRegion();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // On failure cities stays unset and the province spinner is never built, so
            // saveCustomer keeps the stored region fields.
            super.onFailure(t, errorNo, strMsg);
        }
    }

    /**
     * Replaces the region tree used by loadSpinner, the spinner listeners and
     * preselectStoredRegion.
     */
    private void analyseCities(List<CitiesDTO> cities) {
        this.cities = cities;
    }

    /**
     * Selects the loaded customer's stored region once the cities have arrived asynchronously.
     */
    private void preselectStoredRegion() {
        // Nothing is preselected for a customer without a province, such as a new one.
        if (!StringUtil.isNotEmpty(customer.getProvince())) {
            return;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (!customer.getProvince().equals(cities.get(i).getValue())) {
                continue;
            }
            List<?> citys = cities.get(i).getChild();
            for (int j = 0; j < citys.size(); j++) {
                CitiesDTO city = (CitiesDTO) citys.get(j);
                // Only the pending indexes are recorded here. The spinners do not yet have city or
                // county adapters, so the listeners apply cityI and countyI when they rebuild
                // them.
                if (customer.getCity() != null && customer.getCity().equals(city.getValue())) {
                    cityI = j;
                    List<?> countys = city.getChild();
                    for (int k = 0; k < countys.size(); k++) {
                        if (customer.getDistrict() != null && customer.getDistrict()
                                .equals(((CitiesDTO) countys.get(k)).getValue())) {
                            countyI = k;
                        }
                    }
                }
            }
            // Selecting the province starts the chain: the province listener builds the cities
            // with cityI, and the city listener builds the counties with countyI.
            province_spinner.setSelection(i);
            return;
        }
    }


    /**
     * 备用手机号码校验
     */
    private void validateBackupPhone() {

        // Follows validatePhone for the backup number, but it only marks conflicts and never
        // continues into a save. Its local lookup is scoped by the customer's sale event id.
        String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextBackupPhone
                .getText().toString().trim()));
        editTextBackupPhone.setText(phone);

        if (phone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextBackupPhone.setBackgroundColor(Color.RED);
            editTextBackupPhone.requestFocus();
        } else {
            editTextBackupPhone.setBackgroundColor(Color.WHITE);
            customer.setBackupPhone(phone);

            // 效验号码是否存在
            Customer searchCustomer = CustomerService.getInstance().
                    getByPhoneOwn(phone, customer.getSaleEventId());

            // Blocks a new customer on any local match, or an existing customer on a match with a
            // different id, using intValue as validatePhone does.
            if ((customer.getId() == null && searchCustomer != null)
                    || (customer.getId() != null && searchCustomer != null
                    && searchCustomer.getId() != null
                    && customer.getId().intValue() != searchCustomer.getId().intValue())) {
                textViewOtherConsultantBackup.setText("号码已被" + App.getUser_2().getName()
                        + "建卡");
                textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                editTextBackupPhone.setBackgroundColor(Color.RED);
                editTextBackupPhone.requestFocus();
            } else {
                textViewOtherConsultantBackup.setText("");
                textViewOtherConsultantBackup.setVisibility(View.GONE);
                editTextBackupPhone.setBackgroundColor(Color.WHITE);

                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        hasValidated = true;
                        if (response != null && response.getData() != null) {
                            Customer customerRemote = response.getData().toCustomer();
                            if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
                                String toast = "号码是" + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
                                textViewOtherConsultantBackup.setText(toast);
                                textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                                editTextBackupPhone.requestFocus();
                                editTextBackupPhone.setBackgroundColor(Color.RED);
                            } else {
                                if (customerRemote.getConsultantId() != null) {
                                    if (!customerRemote.getConsultantId().equals(
                                            App.getUser_2().getId())) {
                                        String toast = "号码已被" + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "建卡";
                                        textViewOtherConsultantBackup.setText(toast);
                                        textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                                        editTextBackupPhone.requestFocus();
                                        editTextBackupPhone.setBackgroundColor(Color.RED);

                                    } else {
                                        // When the current user owns the number and this customer
                                        // has no remote id, the server copy is saved locally, as
                                        // for the main phone.
                                        if (customer.getRemoteId() == null) {
                                            showDuplicateToast(customerRemote);
                                        }
                                    }
                                }
                            }
                        } else {
                            textViewOtherConsultantBackup.setText("");
                            textViewOtherConsultantBackup.setVisibility(View.GONE);
                        }
                    }

                    private void showDuplicateToast(Customer customerRemote) {
                        CustomerService.getInstance().save(customerRemote);
                        UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                        editTextBackupPhone.setBackgroundColor(Color.RED);
                        editTextBackupPhone.requestFocus();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A failed backup-phone request leaves the form unchanged and marks no
                        // error.
                        super.onFailure(t, errorNo, strMsg);

                        // 防止由于网络原因导致不能修改的情况，这里不处理验证结果

                    }


                });

            }
        }

    }


}
