/*
 * Runs a customer card form: initView sets input limits, text watchers and the replacement radio
 * logic; initData fills a new card (defaults, lead data, region guesses) or loads an existing one;
 * initBase fetches the pick lists with a local fallback. Saving is a chain: save, save(History) or
 * updateCustomerSaveHistory checks the name, a phone check tests the number locally and then on
 * the server, and only that check's callback calls a saveCustomer variant or
 * updateCustomerWithAddHistory. Those validate the form, store the customer locally unsynced,
 * upload it and close the screen with result 5. All steps share customer, serial,
 * marketingCampaign and hasValidated.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Form for entering a new customer. It prefills name and phone from the intent, limits input
 * lengths, and enables or clears the replacement fields according to the replacement choice.
 *
 * Form for creating or editing a customer card. The phone is checked against local and remote
 * records, the card is always saved locally first, and only then uploaded.
 *
 * Form for one customer's details. It validates the inputs, copies them into customer, saves
 * locally and, for customers that already have a remote id, pushes the update to the server.
 *
 * Form for editing a customer's details. On save it validates the form, writes the fields into the
 * customer, and stores it locally. It can then sync a conversion history, the new history and the
 * customer with the server.
 */
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    /**
     * Positions of the current province and city selections, written by the spinner listeners in
     * loadSpinner and used as indexes into cities to reach the child lists. The city listener is
     * attached inside the province listener, so provinceId is always set before the city listener
     * reads it.
     */
    private Integer provinceId;
    private Integer cityId;
    /**
     * Text of the latest province, city and district selections, set by the same spinner listeners
     * each time a selection changes.
     */
    private String strProvince;
    private String strCity;
    private String strCounty;
    private ArrayAdapter<CharSequence> province_adapter;
    private ArrayAdapter<CharSequence> city_adapter;
    private ArrayAdapter<CharSequence> county_adapter;

    /**
     * Region tree: each entry is a province whose getChild holds cities, each of which holds
     * districts in its own getChild, and getValue gives the shown name. Index i here is position i
     * in the province spinner, because loadSpinner builds that spinner's list in this same order.
     * It is null when the cached copy could not be read, and the prefill blocks in initData check
     * for that before using it.
     */
    List<CitiesDTO> cities;

    /**
     * Choice lists filled by the initBase callbacks. An empty array means the list has not arrived
     * yet: the click handlers then call initBase again instead of opening a dialog, so the user
     * has to tap a second time once the list has loaded.
     */
    private String[] willingLevelNames = new String[0];
    private String[] ageGroupNames = new String[0];
    private String[] createReasonNames = new String[0];

    /**
     * Request codes for startActivityForResult; onActivityResult tells the picked series and the
     * picked campaign apart by them, and RESULT_CODE_BACKUP_CAR_TYPE (66) is the third one, for
     * the backup series.
     */
    private final int RESULT_CODE_SERIAL = 0;
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
    /**
     * Passed as type to the phone checks. PHONE_VALIDATE_FOCUS_CHANGE only marks problems and does
     * not save this card; PHONE_VALIDATE_SAVE goes on into the save step once the remote check
     * passes, or when the server cannot be reached.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
    private final int PHONE_VALIDATE_SAVE = 2;

    /**
     * phone and name come from the intent extras or from setSaleleadId. backupPhone keeps the
     * phone an existing customer had when it was loaded, before any edit, and saveCustomer() sends
     * it along with the update.
     */
    private String phone;
    private String backupPhone;
    private String name;

    /**
     * True once a remote phone query has answered. Any edit of the phone or the backup phone
     * resets it to false, and the sex radio listener runs validatePhone again while it is false.
     */
    private boolean hasValidated = false;
    /**
     * Toast text shown by finishWithLocalHistory when the card is kept only on the phone for now.
     */
    final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

    public final String REQUEST_FROM_IMPORT = "request_from_import";
    public final String REQUEST_FROM_CREATE = "request_from_create";

    /**
     * The views below are filled by roboguice from the layout ids named in each annotation.
     */
    @InjectView(R.id.radio_group_customer_form_new_info_fragment_replacement)
    private RadioGroup radioGroupReplacement;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
    private RadioButton radioButtonReplacementYes;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_no)
    private RadioButton radioButtonReplacementNo;
    /**
     * The replacement layouts, edit texts and labels are enabled, disabled and recoloured together
     * by the replacement radio listener and by initData; the colour side_bar marks the off state
     * and dark_gray the on state.
     */
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
    private LinearLayout linearLayoutBuyCar;
    /**
     * textViewWillingLevel shows the chosen level and opens the level dialog;
     * textViewWillingLevel_ is the label beside it, recoloured only in edit mode and by
     * setAllGray.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;
    /**
     * Province, city and district spinners form a cascade: picking a province rebuilds the city
     * list, and picking a city rebuilds the district list, as set up in loadSpinner.
     */
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_)
    private TextView textViewWillingLevel_;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
    private TextView textViewAgeGroup;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;
    /**
     * Shows why the main phone was refused, such as a local or remote duplicate or a number that
     * belongs to a lead; textViewOtherConsultantBackup does the same for the backup phone.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
    private TextView textViewOtherConsultant;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
    private TextView textViewProfession;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_phone_)
    private TextView textViewPhone_;
    /**
     * Both red marks are hidden in edit mode; the willing level one stays visible when isDeal is
     * set.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_phone_red)
    private TextView textViewPhoneRed;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_red)
    private TextView textViewWillingRed;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_female)
    private RadioButton radioButtonFemale;
    @InjectView(R.id.radio_group_customer_form_new_info_fragment_sex)
    private RadioGroup radioGroupSex;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_year)
    private TextView textViewYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_month)
    private TextView textViewMonth;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_day)
    private TextView textViewDay;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_replacement_car_type)
    private TextView textViewReplacementCarType;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
    private TextView textViewBuyCar;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;
    /**
     * Address input, limited to 100 characters in initView and copied into customer at save, with
     * empty text stored as an empty string.
     */
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
    private EditText editTextPromotion;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
    private EditText editTextQuoteInfo;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_compare_car)
    private LinearLayout linearLayoutCompareCar;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_remark)
    private LinearLayout linearLayoutRemark;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
    private LinearLayout linearLayoutMileage;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
    private EditText editTextMileage;
    @InjectView(R.id.textview_customer_form_new_info_fragment_replacement_mileage)
    private TextView textViewmileage;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
    private TextView textViewBackupCarType;

    /**
     * Attention toggle, handled in onClick; it is hidden for a customer whose status is '战败客户'.
     */
    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;

    /**
     * The record the form reads from and writes into. initView creates a blank one; initData
     * replaces it with the stored record in edit mode, and every save path copies the field values
     * into it before storing it.
     */
    private Customer customer;
    /**
     * Lead loaded from saleleadId when a lead is being turned into a customer; its remote id is
     * passed with the new customer in addCustomerWithHistory.
     */
    private SaleLead saleLead;
    /**
     * Chosen intent series. Each save path needs it to build the carType JSON and the serialId,
     * and it is set by the series picker, by a sale lead, or from the stored carType of an
     * existing card.
     */
    private Serial serial;
    /**
     * Chosen backup series; only its id goes into customer, and the backup series picker or the
     * stored backup car type sets it.
     */
    private Serial backupCarType;
    /**
     * Campaign whose id is written into customer at save whenever the campaign text is not empty.
     * It is set by the campaign picker, by the stored campaign id, and by the default-campaign
     * lookup in initBase.
     */
    private MarketingCampaign marketingCampaign;

    /**
     * Loaded only for an existing customer. The attention toggle sends and flips this record, and
     * saveCustomer() copies its attention flag into customer before saving, so the result of the
     * toggle survives a later save.
     */
    private Customer customerAttention;
    /**
     * Holds the moment this fragment object was constructed until initData moves it to midnight.
     */
    private Date todayZero = new Date();
    /**
     * Local id of an earlier conversion history to reuse; 0 means none.
     * updateCustomerWithAddHistory unboxes it in a comparison, so setConversionHistoryId has to be
     * called before that flow runs.
     */
    Long conversionHistoryId;

    public void setConversionHistoryId(Long conversionHistoryId) {
        this.conversionHistoryId = conversionHistoryId;
    }

    /**
     * When true for an existing customer, initData calls setAllGray, which blanks several fields
     * and lets the willing level be chosen again, and the red mark on the willing level stays
     * visible.
     */
    public void setIsDeal(boolean isDeal) {

        this.isDeal = isDeal;
    }

    @Override
    protected int getContentView() {
        return R.layout.customer_form_new_info_fragment;
    }

    /**
     * initData overwrites customerId with the intent extra key_customer_id (0 when absent), so the
     * intent decides whether the form creates or edits a card.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * Null arguments keep the current name and phone. initView later reads name and phone from the
     * intent extras again, so a value set here before initView runs is replaced by the extras,
     * even by null when the extras lack those keys.
     */
    public void setSaleleadId(String saleleadId, String name, String phone) {
        this.saleleadId = saleleadId;
        if (name != null)
            this.name = name;
        if (phone != null)
            this.phone = phone;
    }

    /**
     * The introducer id, reason and content are used after a new customer is uploaded: when id and
     * reason are both set, a linkage history for the introducer is built and sent by
     * addIntroducerHistory. The id is also passed to addCustomerWithHistory.
     */
    public void setIntroducerId(String introducerId) {
        this.introducerId = introducerId;
    }

    public void setIntroducerReason(String introducerReason) {
        this.introducerReason = introducerReason;
    }

    public void setIntroducerContent(String introducerContent) {
        this.introducerContent = introducerContent;
    }

    /**
     * The conversion fields feed updateCustomerWithAddHistory: it contacts the server only when
     * conversionId and conversionReason are both set, looks up the converted customer by
     * conversionId, and copies images, content and reason into the conversion history.
     */
    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public void setConversionReason(String conversionReason) {
        this.conversionReason = conversionReason;
    }

    public void setConversionContent(String conversionContent) {
        this.conversionContent = conversionContent;
    }

    public void setConversionImages(String conversionImages) {
        this.conversionImages = conversionImages;
    }

    /**
     * 0 means a new customer; any other value is the local id of the customer being edited, and
     * onClick uses it to choose between the local and the remote attention toggle.
     */
    Long customerId = 0L;
    /**
     * Counts replacement radio callbacks. While it is 1, choosing 'no' clears the replacement
     * fields without asking; at any other value it asks first. initData sets it to 1 before
     * checking 'no' for a new card so that check skips the dialog, and the listener increments it
     * after each callback.
     */
    private int initReplaceNo = 0;
    /**
     * Context set by the hosting screen through the setters above: a lead to convert, an
     * introducer to log a history for, or a conversion history to create.
     */
    String saleleadId, introducerId, introducerReason, introducerContent, conversionId, conversionReason, conversionContent, conversionImages;
    private boolean isDeal = false;
    /**
     * Positions of the city and district to reselect after the cascade rebuilds their lists.
     * initData sets them while prefilling; the province and city listeners pass them to select and
     * then reset them to -1, so later picks by the user are not forced back to them.
     */
    int cityI = -1, countyI = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private String[] professionNames = new String[0];

    /**
     * The customer stores the position in these arrays, not the text: choosing '分期' stores 1 as
     * prePayMode, and a stored preOrder of 2 shows '1个月内'. Reordering or inserting entries changes
     * what stored numbers mean, and a stored value past the end of an array throws when it is
     * shown.
     */
    private String[] prePayModeNames = new String[]{"全款", "分期", "先全款后分期"};
    private String[] preOrderNames = new String[]{"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};

    /**
     * Request code for the backup series picker, handled in onActivityResult.
     */
    private final int RESULT_CODE_BACKUP_CAR_TYPE = 66;

    /**
     * Added to the name field: any edit clears the red error background. -1 is the ARGB int
     * 0xFFFFFFFF, the same colour as Color.WHITE used elsewhere.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            editTextPhone.setBackgroundColor(-1);
            editTextName.setBackgroundColor(-1);
        }
    };

    // Restores the last accepted text whenever the new input is not a valid price.
    private TextWatcher textPriceWatcher = new TextWatcher() {
        // Starts empty, so an invalid first entry is cleared.
        private CharSequence tempStr = "";

        @Override
        public void afterTextChanged(Editable edt) {
            String temp = edt.toString();
            if (!StringUtil.isPrice(temp)) {
                // Replacing the text inside afterTextChanged runs this watcher again with the
                // restored text before the outer call goes on; the outer call then stores that
                // same text in tempStr.
                edt.replace(0, edt.length(), tempStr, 0, tempStr.length());
            }
            tempStr = edt.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Reports the app start to the push library for this activity.
        PushAgent.getInstance(getActivity()).onAppStart();

        // 初始化customer
        customer = new Customer();

        /**
         * 填充默认参数
         */
        name = getActivity().getIntent().getExtras().getString("key_customer_name");

        // getExtras() returns null when the launching intent has no extras, so this screen must be
        // started with an extras bundle; a missing key only leaves name or phone null, which the
        // checks below skip.
        phone = getActivity().getIntent().getExtras().getString("key_customer_phone");

        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }

        // A number passed in is checked at once with the focus-change type, so duplicates are
        // flagged but this card is not saved. The finishing check avoids starting a remote query
        // for a screen that is already closing.
        if (phone != null && !"".equals(phone)) {
            editTextPhone.setText(phone);
            if (!getActivity().isFinishing()) {
                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE, null);
            }
        }

        //输入的最大字符数限制

        editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        // The name filter allows 9 characters while the name watcher added in initData trims
        // anything over 8, so a ninth character reaches that watcher, is removed and triggers its
        // toast. Phone and backup phone stop at 11 characters.
        editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)
        });
        displayAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)
        });

        // Writes '女' or '男' into customer from the checked button. initData checking a sex button
        // also lands here, so loading a card can start a phone check while hasValidated is still
        // false.
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button is looked up through the activity's view tree, so the group must be
                // part of the activity's layout when this fires.
                RadioButton selectRadioButton = (RadioButton) getActivity().findViewById(group.getCheckedRadioButtonId());
                if (selectRadioButton.getId() == R.id.radio_button_customer_form_new_info_fragment_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男");
                }

                // 手机号尚未校验时重新校验
                if (!hasValidated) {
                    validatePhone(PHONE_VALIDATE_FOCUS_CHANGE, null);
                }
            }
        });

        editTextName.addTextChangedListener(textWatcher);


        // Any edit of the phone clears both red backgrounds and marks the number unchecked.
        // validatePhone's own setText also fires this watcher, which is why hasValidated is set to
        // true only later, in the remote callback.
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });


        // On losing focus the check is posted with a 1 ms delay rather than run inside the focus
        // callback. Empty input is skipped, and the catch absorbs failures such as getActivity()
        // returning null after the fragment has been detached.
        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!getActivity().isFinishing() && !"".equals(editTextPhone.getText().toString().trim())) {
                                    validatePhone(PHONE_VALIDATE_FOCUS_CHANGE, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                }
            }
        });

        // These views share onClick, which switches on the view id to open the matching dialog or
        // picker.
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
                // The checked button is found through the activity, as in the sex listener.
                RadioButton selectRadioButton = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
                // Three branches: 'no' outside the initial programmatic check asks before
                // clearing; 'no' while initReplaceNo is 1 clears silently; 'yes' enables the
                // fields. Example: a new card sets the counter to 1 and checks 'no' (silent,
                // counter 2 if that check changed the selection); the user picks 'yes' (counter
                // 3), then 'no' again, which now shows the dialog.
                if (selectRadioButton.getId() == R.id.radio_button_customer_form_new_info_fragment_replacement_no
                        && initReplaceNo != 1) {

                    // The radio already shows 'no' while the dialog is open. Confirming wipes the
                    // replacement values from customer and the screen and disables the fields;
                    // cancelling checks 'yes' again and restores the enabled state.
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
                                }
                            }

                            , "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checking 'yes' re-enters this listener, whose 'yes' branch
                                    // enables the same views and increments initReplaceNo once
                                    // more; the lines after it repeat that enabling.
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
                    // 'yes' branch. The button is already checked here, so setChecked does not
                    // fire the listener again.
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
                // Incremented even when the dialog was only shown and not yet answered, so the
                // silent branch can run only while the counter is still 1.
                initReplaceNo++;
            }
        });

        // Same two-step limit as the name: the filter allows 51 characters and the watcher trims
        // to 50. Because the filter caps input at 51, at most one extra character reaches the
        // check, and the one just before the cursor is deleted.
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
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText re-enters this watcher with 50 characters, which passes the check,
                    // so the nested call changes nothing.
                    editTextRemark.setText(s);
                    editTextRemark.setSelection(tempSelection);
                    UIUtil.toastCenter("说明最多只能输入50个字");
                }
            }
        });

        // Mileage keeps only text that StringUtil.isPrice accepts; anything else is rolled back by
        // textPriceWatcher to the last accepted text.
        editTextMileage.addTextChangedListener(textPriceWatcher);

        /**
         * 缓冲客户信息各框限制
         */
        editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)
        });

        // Weixin, quote and promotion fields each stop at 20 characters; their values are copied
        // into customer at save, with empty text stored as an empty string.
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
                // Editing the backup phone clears its red background and also resets hasValidated,
                // a flag shared with the main phone.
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
                // Same deferred check as for the main phone, but it runs validateBackupPhone,
                // which only marks problems and does not save this card.
                if (!arg1) {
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

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		//更新城市
		try {
			// The region tree is cached under this key by LoadCitiesCallback. Any failure to read
			// or parse the cache, including a page that comes back null, lands in the catch and
			// asks the server instead.
			String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
			cities = Constants.GSON_SDF.<Page<CitiesDTO>>fromJson(citiesJson, new TypeToken<Page<CitiesDTO>>() {
			}.getType()).getData();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// With a usable cache the spinners are built now; otherwise they are built when
		// LoadCitiesCallback succeeds, and the region prefill below is skipped because cities is
		// still null.
		if (cities != null && cities.size() > 0) {
			loadSpinner();
		}else {
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		
		//今天零点
		Calendar c = Calendar.getInstance();
		// Midnight today: the birthday and purchase date dialogs refuse any Date after this
		// instant.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero  = c.getTime();
		
		// This local phone shadows the field; a phone passed in the intent is written into the
		// phone field again here.
		String phone = getActivity().getIntent().getStringExtra("key_customer_phone");
		if (phone != null) {
			//传入的电话号码自动填上
			editTextPhone.setText(phone);
		}
		
		// 0, the default when the extra is absent, starts a new card; any other value loads and
		// edits the stored customer with that local id.
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);
		if (customerId == 0) {
			// New-card defaults: male, status '有效客户', created now, owned by the current user, and
			// no replacement.
			customer.setSex("男");
			//新建客户默认状态为有效客户
			customer.setStatus("有效客户");
			customer.setCreatedOn(new Date());
			customer.setUser(App.getUser_2());
			customer.setConsultant(App.getUser_2().getName());
			customer.setConsultantId(App.getUser_2().getId());
			customer.setReplace("不置换");
			// Set before checking 'no' so the replacement listener takes its silent branch instead
			// of asking to confirm.
			initReplaceNo = 1;
			linearLayoutReplacementCarType.setEnabled(false);
			linearLayoutBuyCar.setEnabled(false);
			linearLayoutMileage.setEnabled(false);
			editTextReplacementCarType.setEnabled(false);
			editTextMileage.setEnabled(false);
			textViewBuyCarYear.setEnabled(false);
			textViewBuyCarMonth.setEnabled(false);
			textViewReplacementCarType.setEnabled(false);
			textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
			textViewBuyCar.setEnabled(false);
			textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
			textViewmileage.setEnabled(false);
			textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
			radioButtonReplacementNo.setChecked(true);

			// Region prefill for a new card: the last customer's province, city and district if
			// one is stored, otherwise the user's company province and city.
			if (cities != null) {
				//新建客户带入上一次填写客户的信息
				Customer cc =  CustomerService.getInstance().getFirstByCustomer();

				// Province names in spinner order, so an index found here is also a spinner
				// position.
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					provinces[i] = cities.get(i).getValue();
				}
				if (cc != null) {
					if(StringUtil.isNotEmpty(cc.getProvince())){
						for (int i = 0; i < provinces.length; i++) {
							if (cc.getProvince().equals(provinces[i])) {
								province_spinner.setSelection(i);
								if(StringUtil.isNotEmpty(cc.getCity())){
									// Each level narrows one step: province index i gives the city
									// list, and city index j gives the district list. cityI keeps
									// j because the province listener rebuilds the city adapter
									// later and must reselect it.
									CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										if (cc.getCity().equals(citys[j])) {
											city_spinner.setSelection(j);
											cityI = j;
											if(StringUtil.isNotEmpty(cc.getDistrict())){
												CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
												for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
													countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
												}
												for(int k = 0;k<countys.length;k++){
													if (cc.getDistrict().equals(countys[k])) {
														countyI = k;
														// Builds the district adapter now and selects k; the
														// city listener rebuilds it again later and
														// reselects through countyI.
														select(county_spinner, county_adapter, countys);
														county_spinner.setSelection(k);

													}
												}
											}
										}
									}
								}
							}
						}
					}
				}else {
					// Company fallback: the province must match a list entry exactly, while the
					// city follows the looser rule described below.
					if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
						for (int i = 0; i < provinces.length; i++) {
							if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
								province_spinner.setSelection(i);
								if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
									CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										// The company city matches a list entry when the entry
										// occurs anywhere in it, at index 0 too. The loop never
										// breaks, so the last matching entry wins, and this
										// fallback never selects a district.
										if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString())>=0) {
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

			//线索转客户
			if (saleleadId != null) {
				// Lead conversion: copies the lead's fields into the form, leaving the customer
				// defaults in place where the lead has nothing.
				saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);
				if (saleLead!=null) {
					if (saleLead.getName() != null) {
						editTextName.setText(saleLead.getName());
					}
					if (saleLead.getPhone() != null) {
						editTextPhone.setText(saleLead.getPhone());
					}
					if (saleLead.getSource() != null) {
						// The lead's source is shown only when it is also a known local create
						// reason.
						CreateReason reasonLocal = CreateReasonService.getInstance().loadByName(saleLead.getSource());
						if (reasonLocal != null) {
							textViewCreateReason.setText(saleLead.getSource());
						}
					}
					if (saleLead.getCarType() != null) {
						// The lead's carType is a JSON array of strings whose last element is the
						// series name, the same shape the save step writes: for ["B","B","N"] the
						// series named N is looked up.
						String[] carTypes = new Gson().fromJson(saleLead.getCarType(), String[].class);
						serial = SerialService.getInstance().getByName(carTypes[carTypes.length-1]);
					}
					// Falls back to the lead's serialId; if that also fails, '未知' is shown. That
					// text is not empty, so saveCustomer(History) passes its text check and then
					// catches the null serial in its try block, which asks for a series.
					if (serial != null) {
						textViewSerial.setText(serial.getName());
					}else {
						if (saleLead.getSerialId() != null) {
							serial = SerialService.getInstance().load(saleLead.getSerialId());
						}
						if (serial != null) {
							textViewSerial.setText(serial.getName());
						}else {
							textViewSerial.setText("未知");
						}
					}
					//备用手机
					if (StringUtil.isNotEmpty(saleLead.getBackupPhone())) {
						editTextBackupPhone.setText(saleLead.getBackupPhone());
					}else {
						editTextBackupPhone.setText("");
					}
					// A lead without sex defaults to male, and the radio is set to match, which
					// also fires the sex listener.
					if (saleLead.getSex() == null) {
						customer.setSex("男");
					}else {
						customer.setSex(saleLead.getSex());
					}
					if (customer.getSex().equals("男")) {
						radioButtonMale.setChecked(true);
					}else {
						radioButtonFemale.setChecked(true);
					}
					if(StringUtil.isNotEmpty(saleLead.getJob())){
						textViewProfession.setText(saleLead.getJob());
					}

					if(StringUtil.isNotEmpty(saleLead.getWeixin())){
						editTextWeixin.setText(saleLead.getWeixin());
					}else {
						editTextWeixin.setText("");
					}
					if(StringUtil.isNotEmpty(saleLead.getRemark())){
						editTextRemark.setText(saleLead.getRemark());
					}else {
						editTextRemark.setText("");
					}
					if(saleLead.getPrePayMode() != null){
						// prePayMode and preOrder are positions in the name arrays, so they must
						// lie from 0 to 2 and from 0 to 5.
						textViewPrePayMode.setText(prePayModeNames[saleLead.getPrePayMode()]);
					}else{
						textViewPrePayMode.setText("");
					}

					if(saleLead.getPreOrder() != null){
						textViewPreOrder.setText(preOrderNames[saleLead.getPreOrder()]);
					}else{
						textViewPreOrder.setText("");
					}
					if(StringUtil.isNotEmpty(saleLead.getQuoteInfo())){
						editTextQuoteInfo.setText(saleLead.getQuoteInfo());
					}else{
						editTextQuoteInfo.setText("");
					}
					if(StringUtil.isNotEmpty(saleLead.getPromotion())){
						editTextPromotion.setText(saleLead.getPromotion());
					}else{
						editTextPromotion.setText("");
					}

					//城市
					if (cities != null) {
						// For a lead the region comes from the lead itself; if it has no province,
						// the same last-customer or company fallback as a plain new card applies.
						CharSequence[] provinces = new CharSequence[cities.size()];
						for (int i = 0; i < cities.size(); i++) {
							provinces[i] = cities.get(i).getValue();
						}
						if (StringUtil.isNotEmpty(saleLead.getProvince())) {
							for (int i = 0; i < provinces.length; i++) {
								if (saleLead.getProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(saleLead.getCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (saleLead.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if(StringUtil.isNotEmpty(saleLead.getDistrict())){
													CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
														countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
													}
													for(int k = 0;k<countys.length;k++){
														if (saleLead.getDistrict().equals(countys[k])) {
															countyI = k;
															select(county_spinner, county_adapter, countys);
															county_spinner.setSelection(k);
														}
													}
												}
											}
										}
									}
								}
							}
						}else {
							Customer cc =  CustomerService.getInstance().getFirstByCustomer();
							if (cc != null) {
								if(StringUtil.isNotEmpty(cc.getProvince())){
									for (int i = 0; i < provinces.length; i++) {
										if (cc.getProvince().equals(provinces[i])) {
											province_spinner.setSelection(i);
											if(StringUtil.isNotEmpty(cc.getCity())){
												CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
												for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
													citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
												}
												for (int j = 0; j < citys.length; j++) {
													if (cc.getCity().equals(citys[j])) {
														city_spinner.setSelection(j);
														cityI = j;
														if(StringUtil.isNotEmpty(cc.getDistrict())){
															CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
															for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
																countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
															}
															for(int k = 0;k<countys.length;k++){
																if (cc.getDistrict().equals(countys[k])) {
																	countyI = k;
																	select(county_spinner, county_adapter, countys);
																	county_spinner.setSelection(k);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}else {
								if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
									for (int i = 0; i < provinces.length; i++) {
										if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
											province_spinner.setSelection(i);
											if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
												CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
												for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
													citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
												}
												for (int j = 0; j < citys.length; j++) {
													if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString())>=0) {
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
					// The lead's address is shown, and an empty one clears the field.
					if(StringUtil.isNotEmpty(saleLead.getAddress())){
						displayAddress.setText(saleLead.getAddress());
					}else {
						displayAddress.setText("");
					}
				}
			}

		}else {
			//编辑已有客户
			textViewWillingLevel_.setTextColor(getResources().getColor(R.color.enable_color));

			// Edit mode: the stored customer is loaded twice, once into customer for the form and
			// once into customerAttention for the attention toggle.
			customer = CustomerService.getInstance().load(customerId);
			customerAttention = CustomerService.getInstance().load(customerId);
			if (customer != null) {
				customer.getRemoteId();
			}
			
			try {
				// Only the assigned consultant may edit: anyone else gets a toast and the screen
				// closes. If the record is missing, the comparison throws and the method returns
				// with an empty form.
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("此客户是顾问："+customer.getConsultant()+"的客户,不能修改");
					getActivity().finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			editTextName.setText(customer.getName());
			// The phone as loaded, before any edit; saveCustomer() sends it with the update.
			backupPhone = customer.getPhone();
			editTextPhone.setText(customer.getPhone());
			if (customer.getSex() == null) {
				customer.setSex("男");
			}
			if (customer.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
			}else {
				radioButtonFemale.setChecked(true);
			}
			// Age, source and willing level are shown as stored text; the choice dialogs later
			// compare against these strings to preselect an entry.
			textViewAgeGroup.setText(customer.getAge());
			textViewCreateReason.setText(customer.getCreateReason());

			textViewWillingLevel.setText(customer.getWillingLevel());
			// Rebuilds the series from the stored carType JSON; when no series matches,
			// textViewSerial is left unchanged and serial stays null.
			serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if (serial != null) {
				textViewSerial.setText(serial.getName());
			}
			if(StringUtil.isNotEmpty(customer.getBackupCarType())){
				// Refreshes backupCarTypeId from the stored backup series; the stored text is
				// shown even when no series matches.
				backupCarType = SerialService.getInstance().getByCarTypeJsonArray(customer.getBackupCarType());
				if (backupCarType != null) {
					customer.setBackupCarTypeId(backupCarType.getId());
				}
				textViewBackupCarType.setText(customer.getBackupCarType());
			}
			
			if (StringUtil.isNotEmpty(customer.getJob())) {
				textViewProfession.setText(customer.getJob());
			}
			
			//意向等级不可修改，置灰
			textViewWillingLevel.setOnClickListener(null);
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			textViewPhoneRed.setVisibility(View.INVISIBLE);
			if (!isDeal) {
				textViewWillingRed.setVisibility(View.INVISIBLE);
			}
			
			// Sets initReplaceNo so the checks below take the right listener branch: '置换' raises
			// it to 2 and checks 'yes' (3 after the callback); any other value raises it to 1, so
			// checking 'no' clears silently; null also raises it to 1, enables the fields, then
			// checks 'no', whose silent branch disables them again and stores '不置换'.
			if (customer.getReplace() !=  null) {
				//此客户是否置换
				if (customer.getReplace().equals("置换") ) {
					initReplaceNo++;
					initReplaceNo++;
					radioButtonReplacementYes.setChecked(true);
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
				}else {
					initReplaceNo++;
					customer.setReplace("不置换");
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
					radioButtonReplacementNo.setChecked(true);
				}
			}else {
				initReplaceNo++;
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
				radioButtonReplacementNo.setChecked(true);
				customer.setReplace("不置换");
			}
			
			if (StringUtil.isNotEmpty(customer.getCampaignId())) {
				// The campaign is looked up by the stored id; when it is not found locally the
				// campaign text stays unset, and initBase's default campaign may then fill it.
				marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
				if (marketingCampaign != null) {
					textViewMarketingCampaign.setText(marketingCampaign.getName());
				}
			}

			if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
				editTextReplacementCarType.setText(customer.getReplaceCarType());
			}else {
				editTextReplacementCarType.setText("");
			}
			
			if (customer.getBirthday() != null) {
				// The birthday is split into three labels by the year, month and day formats; the
				// date dialogs rebuild it from those labels.
				textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
			}
			if (customer.getReplaceBuyOn() != null) {
				// The purchase date of the replaced car is shown as year and month labels only.
				textViewBuyCarYear.setText(Constants.SDF_Y.format(customer.getReplaceBuyOn()));
				textViewBuyCarMonth.setText(Constants.SDF_M.format(customer.getReplaceBuyOn()));
			}
			if (StringUtil.isNotEmpty(customer.getCompareCar())) {
				editTextCompareCar.setText(customer.getCompareCar());
			}else {
				editTextCompareCar.setText("");
			}

			if (StringUtil.isNotEmpty(customer.getRemarkB())) {
				editTextRemark.setText(customer.getRemarkB());
			}else {
				editTextRemark.setText("");
			}
			if (customer.getReplaceMileage() != null) {
				editTextMileage.setText(customer.getReplaceMileage().toString());
			}else {
				editTextMileage.setText("");
			}
			//城市
			if (cities != null) {
				// Same region lookup as for a new card, but the customer's own province, city and
				// district come first.
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					provinces[i] = cities.get(i).getValue();
				}
				if (StringUtil.isNotEmpty(customer.getProvince())) {
					for (int i = 0; i < provinces.length; i++) {
						if (customer.getProvince().equals(provinces[i])) {
							province_spinner.setSelection(i);
							if(StringUtil.isNotEmpty(customer.getCity())){
								CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
								for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
									citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
								}
								for (int j = 0; j < citys.length; j++) {
									if (customer.getCity().equals(citys[j])) {
										city_spinner.setSelection(j);
										cityI = j;
										if(StringUtil.isNotEmpty(customer.getDistrict())){
											CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
											for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
												countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
											}
											for(int k = 0;k<countys.length;k++){
												if (customer.getDistrict().equals(countys[k])) {
													countyI = k;
													select(county_spinner, county_adapter, countys);
													county_spinner.setSelection(k);
												}
											}
										}
									}
								}
							}
						}
					}
				}else {
					Customer cc =  CustomerService.getInstance().getFirstByCustomer();
					if (cc != null) {
						if(StringUtil.isNotEmpty(cc.getProvince())){
							for (int i = 0; i < provinces.length; i++) {
								if (cc.getProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(cc.getCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (cc.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if(StringUtil.isNotEmpty(cc.getDistrict())){
													CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().size(); iii++) {
														countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
													}
													for(int k = 0;k<countys.length;k++){
														if (cc.getDistrict().equals(countys[k])) {
															countyI = k;
															select(county_spinner, county_adapter, countys);
															county_spinner.setSelection(k);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}else {
						if(StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())){
							for (int i = 0; i < provinces.length; i++) {
								if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString())>=0) {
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
			if(StringUtil.isNotEmpty(customer.getAddress())){
				displayAddress.setText(customer.getAddress());
			}else {
				displayAddress.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getBackupPhone())){
				editTextBackupPhone.setText(customer.getBackupPhone());
			}else {
				editTextBackupPhone.setText("");
			}

			if(StringUtil.isNotEmpty(customer.getWeixin())){
				editTextWeixin.setText(customer.getWeixin());
			}else {
				editTextWeixin.setText("");
			}
			if(customer.getPrePayMode() != null){
				textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
			}else{
				textViewPrePayMode.setText("");
			}

			if(customer.getPreOrder() != null){
				textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
			}else{
				textViewPreOrder.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getQuoteInfo())){
				editTextQuoteInfo.setText(customer.getQuoteInfo());
			}else{
				editTextQuoteInfo.setText("");
			}
			if(StringUtil.isNotEmpty(customer.getPromotion())){
				editTextPromotion.setText(customer.getPromotion());
			}else{
				editTextPromotion.setText("");
			}
			//重视客户
			if (!"战败客户".equals(customer.getStatus())) {
				imageViewAttention.setVisibility(View.VISIBLE);
				// A null attention flag shows as not followed.
				if (customer.getAttention() != null && customer.getAttention()) {
					imageViewAttention.setImageResource(R.drawable.attention_yes);
				}else {
					imageViewAttention.setImageResource(R.drawable.attention_no);
				}
			}else {
				// For status '战败客户' both the attention icon and the backup series are hidden.
				textViewBackupCarType.setVisibility(View.GONE);
				imageViewAttention.setVisibility(View.GONE);
			}
			
			// A deal flow clears fields in setAllGray, after everything above has been filled.
			if (isDeal) {
				setAllGray();
			}
		}
		
		// Runs after the mode-specific setup, so the default campaign fills the campaign text only
		// if that setup left it empty.
		initBase();
		
		editTextName.addTextChangedListener(new TextWatcher() {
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
				editTextName.setBackgroundColor(Color.WHITE);
				//获取光标位置
				selectionStart = editTextName.getSelectionStart();
				selectionEnd = editTextName.getSelectionEnd();
				// Trims to 8 characters: with the 9-character filter only one extra character can
				// arrive, and the one before the cursor is removed before the cursor is restored.
				if (temp.length() > 8) {
		            s.delete(selectionStart - 1, selectionEnd);
		            int tempSelection = selectionEnd;
					editTextName.setText(s);
		            editTextName.setSelection(tempSelection);//恢复光标位置
		            UIUtil.toastCenter("姓名最多只能输入8个字");
				}
			}
		});
	}

    /**
     * Starts five independent requests: willing levels, create reasons, age groups, the default
     * campaign and professions. Each answer fills its own array or field on the main flow's
     * callbacks; none waits for another, and a tap on a list that has not arrived calls this
     * method again.
     */
    private void initBase() {
        // On success every level is also saved locally, and on failure the list is read from local
        // storage, so the last fetched list serves offline.
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> willingLevelNameList = new ArrayList<String>();
                for (WillingLevelDTO willingLevelDTO : list) {
                    WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
                    // Names 'O', 'F' and 'O(订车)' are left out of the dialog, while an empty name
                    // is kept. Each entry gets the days appended: name A with days ["1.0","3.0"]
                    // becomes 'A    第1,3天推电话任务', each day cut to an int. The four spaces mark
                    // where showWillingLevelDialog cuts the name back out.
                    if(!("O".equals(willingLevelDTO.getName()) || "F".equals(willingLevelDTO.getName()) || "O(订车)".equals(willingLevelDTO.getName())) || StringUtil.isEmpty(willingLevelDTO.getName())){
                        StringBuilder sb = new StringBuilder();
                        if(willingLevelDTO.getDay() != null){
                            for (int i = 0; i < willingLevelDTO.getDay().length; i++) {
                                if(i == willingLevelDTO.getDay().length -1){
                                    sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
                                }else{
                                    sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
                                    sb.append(",");
                                }
                            }
                        }
                        willingLevelNameList.add(willingLevelDTO.getName() + "    " + "第" + sb.toString() + "天推电话任务");
                    }
                }
                // The array is replaced only after a non-empty list, so an empty answer keeps the
                // previous names.
                willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Offline copy: the days are stored as one comma-separated string. A null string
                // throws in split, which the empty catch absorbs, leaving no days: 'A    第天推电话任务'.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> willingLevelNameList = new ArrayList<String>();
                for (WillingLevel willingLevel : list) {
                    if(!("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()) || "O(订车)".equals(willingLevel.getName())) || StringUtil.isEmpty(willingLevel.getName())){
                        StringBuilder sb = new StringBuilder();
                        String[] day = null;
                        try {
                            day = willingLevel.getDay().split(",");
                        }catch (Exception e){

                        }
                        if(day != null){
                            for (int i = 0; i < day.length; i++) {
                                if(i == day.length -1){
                                    sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
                                }else{
                                    sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
                                    sb.append(",");
                                }
                            }
                        }
                        willingLevelNameList.add(willingLevel.getName() + "    " + "第" + sb.toString() + "天推电话任务");
                    }
                }
                willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
            }
        });

        // Create reasons: same fetch-then-fallback pattern, with names kept in the order the
        // server or the local store returns them.
        CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<CreateReasonDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> createReasonNameList = new ArrayList<String>();
                for (CreateReasonDTO createReasonDTO : list) {
                    CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
                    createReasonNameList.add(createReasonDTO.getName());
                }
                createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<CreateReason> list = CreateReasonService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> createReasonNameList = new ArrayList<String>();
                for (CreateReason willingLevel : list) {
                    createReasonNameList.add(willingLevel.getName());
                }
                createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
            }
        });

        // Age groups: same pattern; the names are matched by exact text against customer.getAge()
        // when the dialog opens.
        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> ageGroupNameList = new ArrayList<String>();
                for (AgeGroupDTO ageGroupDTO : list) {
                    AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                    ageGroupNameList.add(ageGroupDTO.getName());
                }
                ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<AgeGroup> list = AgeGroupService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> ageGroupNameList = new ArrayList<String>();
                for (AgeGroup willingLevel : list) {
                    ageGroupNameList.add(willingLevel.getName());
                }
                ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
            }
        });

        // Picks the first default campaign and applies it only when the campaign text is still
        // empty, so a chosen or stored campaign is kept. The success path does not store campaigns
        // locally; the failure path reads them from the local store.
        MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<Page<MarketingCampaignDTO>>() {
                }.getType());
                for(MarketingCampaignDTO dto:page.getData()){
                    MarketingCampaign marketingCampaign = dto.toMarketingCampaign();
                    if(marketingCampaign.getIsDefault()) {
                        if(textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString())){
                            customer.setCampaignId(marketingCampaign.getId());
                            textViewMarketingCampaign.setText(marketingCampaign.getName());
                            textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                            setMarketingCampaign(marketingCampaign);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<MarketingCampaign> list = MarketingCampaignService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                for (MarketingCampaign MarketingCampaign : list) {
                    if(MarketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString()))) {

                        customer.setCampaignId(MarketingCampaign.getId());
                        textViewMarketingCampaign.setText(MarketingCampaign.getName());
                        textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                        setMarketingCampaign(MarketingCampaign);
                        break;
                    }
                }
            }
        });
        // Professions: same pattern; a chosen name goes into customer's job.
        ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> professionNameList = new ArrayList<String>();
                for (ProfessionDTO professionDTO : list) {
                    ProfessionService.getInstance().save(professionDTO.toProfession());
                    professionNameList.add(professionDTO.getName());
                }
                professionNames = professionNameList.toArray(new String[professionNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<Profession> list = ProfessionService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> professionNameList = new ArrayList<String>();
                for (Profession profession : list) {
                    professionNameList.add(profession.getName());
                }
                professionNames = professionNameList.toArray(new String[professionNameList.size()]);
            }
        });
    }

    /**
     * Stores the region tree fetched by LoadCitiesCallback before the spinners are built from it.
     */
    private void analyseCities(List<CitiesDTO> cities) {
        this.cities = cities;
    }

    private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
        this.marketingCampaign = marketingCampaign;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the picker closes without a result, is ignored; resultCode is not
        // inspected.
        if (data != null) {
            switch (requestCode) {
                case RESULT_CODE_SERIAL://选择车型
                    String serialId = data.getStringExtra("key_serial_id");
                    if(serialId == null){
                        UIUtil.toastLong("车型选择失败");
                        break;
                    }
                    // The picker returns only an id; the series itself is read from the local
                    // store, and an id that is not found is reported as a failed pick.
                    serial = SerialService.getInstance().load(serialId);
                    if(serial == null){
                        UIUtil.toastLong("车型选择失败");
                        break;
                    }
                    textViewSerial.setText(serial.getName());
                    textViewSerial.setBackgroundColor(Color.WHITE);
                    break;
                case RESULT_CODE_MARKETING_CAMPAIGN://选择营销活动
                    String campaignId = data.getStringExtra("key_customer_campaign_id");
                    if(campaignId == null){
                        UIUtil.toastLong("营销活动选择失败");
                        break;
                    }
                    marketingCampaign = MarketingCampaignService.getInstance().load(campaignId);
                    if(marketingCampaign == null){
                        UIUtil.toastLong("营销活动选择失败");
                        break;
                    }
                    // Picking the campaign that is already set clears it: id and text are emptied.
                    // marketingCampaign keeps the loaded campaign, but save reads it only when the
                    // text is not empty.
                    if(customer.getCampaignId() != null && customer.getCampaignId().equals(campaignId)){
                        customer.setCampaignId(null);
                        textViewMarketingCampaign.setText("");
                    }else{
                        customer.setCampaignId(campaignId);
                        textViewMarketingCampaign.setText(marketingCampaign.getName());
                        textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                    }
                    break;
                case RESULT_CODE_BACKUP_CAR_TYPE:
                    String backUpSerialId = data.getStringExtra("key_serial_id");
                    if(backUpSerialId == null){
                        UIUtil.toastLong("备用车型选择失败");
                        break;
                    }
                    backupCarType = SerialService.getInstance().load(backUpSerialId);
                    if(backupCarType == null){
                        UIUtil.toastLong("备用车型选择失败");
                        break;
                    }
                    // Only the id goes into customer; the name is shown in the label.
                    customer.setBackupCarTypeId(backupCarType.getId());
                    textViewBackupCarType.setText(backupCarType.getName());
                    break;
                default:
                    break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_customer_form_new_fragment_attention:
			// New card: the flag is flipped locally and saved later with the customer; null counts
			// as not followed, so the first tap sets true.
			if(customerId==0){		//新建
				if(customer.getAttention()!=null&&customer.getAttention()){
					imageViewAttention.setImageResource(R.drawable.attention_no);
					customer.setAttention(false);
				}else{
					imageViewAttention.setImageResource(R.drawable.attention_yes);
					if(customer.getAttention()==null){
						customer.setAttention(true);
					}else{
						customer.setAttention(true);
					}
				}
			}else{		//编辑
				// Existing card: the server is asked first, and the icon and the stored flag flip
				// only when it answers status 0. Any other status shows a failure toast chosen
				// from the flag's current value; a network failure changes nothing.
				CustomerRemoteService.getInstance()
								     .attention(customerAttention, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> t) {
						super.onSuccess(t);
						UIUtil.dismissLoadingDialog();
						if(((JsonObject) new JsonParser().parse(t.getData())).get("status").getAsInt()==0){
							if(customerAttention.getAttention()!=null&&customerAttention.getAttention()){
								imageViewAttention.setImageResource(R.drawable.attention_no);
								customerAttention.setAttention(false);
							}else{
								imageViewAttention.setImageResource(R.drawable.attention_yes);
								customerAttention.setAttention(true);
							}
							CustomerService.getInstance().save(customerAttention);
						}else {
							UIUtil.toastCenter(customerAttention.getAttention() != null && customerAttention.getAttention() ? "取消关注失败" : "关注失败");
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
			break;

		case R.id.text_view_customer_form_new_info_fragment_age_group:
			// checkedItem stays -1, nothing preselected, when the stored age matches no name.
			if(ageGroupNames.length==0) {
				initBase();
			}else{
				int checkedItem = -1;
				if (customer.getAge() != null) {
					for (int i = 0; i < ageGroupNames.length; i++) {
						if (ageGroupNames[i].equals(customer.getAge())) {
							checkedItem = i;
							break;
						}
					}
				}
				UIUtil.singleChoice(getActivity(), "选择年龄组", null, null, null, null, null, ageGroupNames, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iDialog, int iPosition){
						textViewAgeGroup.setText(ageGroupNames[iPosition]);
						customer.setAge(ageGroupNames[iPosition]);
						iDialog.dismiss();
					}
				});
			}
			break;
		// Year, month and day all open the full date dialog. When a date is already shown, the
		// prompt offers clearing all three labels and the birthday, or picking again.
		case R.id.text_view_customer_form_new_info_fragment_year:
			if(textViewYear.getText().toString().equals("")){
				showBirthDayYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_month:
			if(textViewMonth.getText().toString().equals("")){
				showBirthDayYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_day:
			if(textViewDay.getText().toString().equals("")){
				showBirthDayYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewYear.setText("");
						textViewMonth.setText("");
						textViewDay.setText("");
						customer.setBirthday(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showBirthDayYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_create_reason:
			// Same pattern as the age group: load on first tap, then a single-choice dialog
			// preselecting the stored source.
			if(createReasonNames.length==0) {
				initBase();
			}else {
				int checkedItem = -1;
				if (customer.getCreateReason() != null) {
					for (int i = 0; i < createReasonNames.length; i++) {
						if (createReasonNames[i].equals(customer.getCreateReason())) {
							checkedItem = i;
							break;
						}
					}
				}
				UIUtil.singleChoice(getActivity(), "选择客户来源", null, null, null, null, null, createReasonNames, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iDialog, int iPosition) {
						textViewCreateReason.setText(createReasonNames[iPosition]);
						customer.setCreateReason(createReasonNames[iPosition]);
						iDialog.dismiss();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_marketing_campaign:	
			// The current campaign id is passed so the list screen can show it; the pick comes
			// back through onActivityResult.
			if(customer.getCampaignId()!=null){
				Intent intent = new Intent(getActivity(), MarketingCampaignListScreen.class);
				intent.putExtra("key_customer_campaign_id", customer.getCampaignId());
				startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
			}else{
				Intent intent = new Intent(getActivity(), MarketingCampaignListScreen.class);
				startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_profession:
			if(professionNames.length==0){
				initBase();
			}else{
				int checkedItem = -1;
				if (customer.getJob() != null) {
					for (int i = 0; i < professionNames.length; i++) {
						if (professionNames[i].equals(customer.getJob())) {
							checkedItem = i;
							break;
						}
					}
				}
				UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null, null, professionNames, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iDialog, int iPosition) {
						textViewProfession.setText(professionNames[iPosition]);
						customer.setJob(professionNames[iPosition]);
						iDialog.dismiss();
					}
				});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_willing_level:
			// The level dialog opens only after the list has loaded; initData removes this
			// listener in edit mode unless setAllGray restores it.
			if(willingLevelNames.length==0){
				initBase();
			}else{
				if (customer.getWillingLevel() != null) {
					for (int i = 0; i < willingLevelNames.length; i++) {
						if (willingLevelNames[i].equals(customer.getWillingLevel())) {
							break;
						}
					}
				}
				showWillingLevelDialog();
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_serial:
			// Both series pickers use the same list screen; the request code decides which field
			// the result fills.
			Intent serialIntent = new Intent(getActivity(), BrandListScreen.class);
			startActivityForResult(serialIntent, RESULT_CODE_SERIAL);
			break;
		case R.id.text_view_customer_form_new_info_fragment_backupCarType:
			Intent backUpCarIntent = new Intent(getActivity(), BrandListScreen.class);
			startActivityForResult(backUpCarIntent, RESULT_CODE_BACKUP_CAR_TYPE);
			break;
			
		case R.id.text_view_customer_form_new_info_fragment_pre_pay_mode:
			showPrePayModeDialog();;
			break;
		case R.id.text_view_customer_form_new_info_fragment_pre_order:
			showPreOrderDialog();
			break;
		case R.id.text_view_customer_form_new_info_fragment_buy_car_year:
			// Year and month of the replaced car's purchase share one dialog that sets both labels
			// and replaceBuyOn together.
			if(textViewBuyCarYear.getText().toString().equals("")){
				showReplaceBuyOnYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewBuyCarYear.setText("");
						textViewBuyCarMonth.setText("");
						customer.setReplaceBuyOn(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReplaceBuyOnYear();
					}});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_buy_car_month:
			if(textViewBuyCarMonth.getText().toString().equals("")){
				showReplaceBuyOnYear();
			}else{
				UIUtil.confirm(getActivity(), "提示", null,"取消选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textViewBuyCarYear.setText("");
						textViewBuyCarMonth.setText("");
						customer.setReplaceBuyOn(null);
					}}, "重新选择", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReplaceBuyOnYear();
					}});
			}
			break;
			
		default:
			break;
		}
	}

	/**意向等级*/
	private void showWillingLevelDialog(){
		new WillingLevelDialog(getActivity(), willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {
			
			@Override
			public boolean save(String willingLevel) {
				if(willingLevel == null || "".equals(willingLevel)){
					UIUtil.toastLong("请选择意向等级");
					return false;
				}
				
				// The dialog returns an entry built in initBase, such as 'A    第1,3天推电话任务'; the
				// text before the four spaces, 'A', becomes the willing level.
				textViewWillingLevel.setText(willingLevel.substring(0, willingLevel.indexOf("    ")));
				customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
				textViewWillingLevel.setBackgroundColor(Color.WHITE);
				return true;
			}
		});
	}

	/**
	 * 保存客户
	 * */
	public void save(final History history) {
		// Used by the new-card flow with a history: checks the name, stamps the history with
		// customer, user and time, then starts the phone check, which saves only if it passes or
		// cannot reach the server.
		if(editTextName.getText().toString().trim().equals("")){
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		}else{
			editTextName.setBackgroundColor(Color.WHITE);
			history.setIsSync(false);
			history.setCustomer(customer);
			history.setRemoteCustomerId(customer.getRemoteId());
			history.setUser(App.getUser_2());
			history.setUserPhone(App.getUser_2().getPhone());
			history.setContactOn(new Date());
			// customer's phone here is whatever the last check stored; validatePhone writes the
			// field value into customer only afterwards.
			history.setCustomerPhone(customer.getPhone());

			validatePhone(PHONE_VALIDATE_SAVE, history);
		}
	}	

	/**
	 * 保存客户
	 * */
	public void save() {
		// Variant without a history: same name check, then the one-argument phone check, which
		// leads to saveCustomer().
		if(editTextName.getText().toString().trim().equals("")){
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		}else{
			editTextName.setBackgroundColor(Color.WHITE);
			validatePhone(PHONE_VALIDATE_SAVE);
		}
	}	

	/**
	 * 校验手机号
	 * type:为2时校验后保存
	 * */
	private void validatePhone(final int type, final History history) {
		String phone = editTextPhone.getText().toString().trim();
		// Normalises the number with StringUtil and writes it back, which fires the phone watcher
		// and resets hasValidated.
		phone = StringUtil.stringFilter(phone);		//过滤非法字符
		phone = StringUtil.phoneNumber(phone);
		editTextPhone.setText(phone);
		// Fewer than 6 characters is refused: '12345' fails, '123456' passes.
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			customer.setPhone(phone);
			
			// Local duplicate check: a new card clashes with any stored match, an existing card
			// only with a match of another id, compared as int. A local clash blocks the save
			// without any server call.
			Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);

			XLog.d("" + App.getUser_2().getId());
			//			只针对存在本地匹配的情况
			if (	
					(customer.getId() == null && searchCustomer != null) 
					|| (
						customer.getId() != null 
						&& searchCustomer != null 
						&& searchCustomer.getId() != null 
						&& customer.getId().intValue() != searchCustomer.getId().intValue()
					)
				) {		
				// The local duplicate message names the current user.
				textViewOtherConsultant.setText("号码已被"+App.getUser_2().getName()+"建卡");
				textViewOtherConsultant.setVisibility(View.VISIBLE);
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
			} else {
				textViewOtherConsultant.setText("");
				textViewOtherConsultant.setVisibility(View.GONE);
				editTextPhone.setBackgroundColor(Color.WHITE);		
				//请求服务端验证手机号是否合法
				CustomerRemoteService.getInstance().query(
						phone, 
						new AsyncCallBack<Response<CustomerDTO>>() {
							/**验证接口返回数据 listener*/
							@Override
							public void onSuccess(Response<CustomerDTO> t) {
								super.onSuccess(t);
								// Reaching the server counts as checked, whatever the answer says.
								hasValidated = true;
								if(t != null && t.getData()!=null) {
									Customer customerRemote = t.getData().toCustomer();
									// A number that belongs to a lead blocks the card unless this
									// form is converting a lead; a card of another consultant
									// blocks too. The user's own card on the server, while this
									// card has no remote id, is copied into the local store and
									// the save stops.
									if(customerRemote.getType()!=null&&"线索".equals(customerRemote.getType())&&saleleadId==null){
										String phoneName = "号码是";
										if (customerRemote.getCreator() == null) {
											phoneName += "" + "的线索";
										} else {
											phoneName += customerRemote.getCreator() + "的线索";
										}
										textViewOtherConsultant.setText(phoneName);
										textViewOtherConsultant.setVisibility(View.VISIBLE);
										editTextPhone.requestFocus();
										editTextPhone.setBackgroundColor(Color.RED);
										return;
									}else if(customerRemote.getConsultantId()!=null&&saleleadId==null) {
										if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())){
											String phoneName = "号码已被" ;
											if(customerRemote.getConsultant() == null) {
												phoneName +=  "建卡";
											} else {
												phoneName +=  customerRemote.getConsultant() +"建卡";
											}
											textViewOtherConsultant.setText(phoneName);
											textViewOtherConsultant.setVisibility(View.VISIBLE);
											editTextPhone.requestFocus();
											editTextPhone.setBackgroundColor(Color.RED);
											return;
										}
										else if(customer.getRemoteId() == null){	
											showDuplicateToast(customerRemote);
											return;
										}
									}	
								}else{
									textViewOtherConsultant.setText("");
									textViewOtherConsultant.setVisibility(View.GONE);
								}
								//需要保存
								if(type == PHONE_VALIDATE_SAVE){
									// Only the save type goes on; a focus-change check ends here.
									saveCustomer(history);
								}

							}
							private void showDuplicateToast(Customer customerRemote){	//客户重复提示
								CustomerService.getInstance().save(customerRemote);
								UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
								editTextPhone.setBackgroundColor(Color.RED);
								editTextPhone.requestFocus();
							}

							/**接口调用异常或一开始就失败*/
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// A server or network failure still saves with the save type, so a
								// card can be created offline.
								super.onFailure(t, errorNo, strMsg);
								//需要保存
								if(type == PHONE_VALIDATE_SAVE){
									saveCustomer(history);
								}
							}
						}
				);	
			}
		}
	}

	/**
	 * Phone check for save(). Unlike the two-argument check, the local lookup passes the
	 * customer's saleEventId, and the lead and consultant checks apply even while converting a
	 * lead.
	 */
	private void validatePhone(final int type){
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));//去掉空格
		editTextPhone.setText(phone);
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			customer.setPhone(phone);
			Customer databaseCustomer=CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
			// Same local duplicate test as in the two-argument check, with the two cases written
			// in the other order.
			if((customer.getId()!=null &&databaseCustomer!=null&&databaseCustomer.getId()!=null&&customer.getId().intValue()!=databaseCustomer.getId().intValue())||(customer.getId()==null &&databaseCustomer!=null )){//手机号在本地被建卡
				textViewOtherConsultant.setText("号码已被"+App.getUser_2().getName()+"建卡");
				textViewOtherConsultant.setVisibility(View.VISIBLE);
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
			}else{
				textViewOtherConsultant.setText("");
				textViewOtherConsultant.setVisibility(View.GONE);
				editTextPhone.setBackgroundColor(Color.WHITE);
				//查看是否被建卡
				CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>(){
					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						hasValidated = true;
						if(response!=null &&response.getData()!=null){
							Customer customerRemote=response.getData().toCustomer();
							if(customerRemote.getType()!=null && "线索".equals(customerRemote.getType())){
								 String text="号码是"+(customerRemote.getCreator()==null?"":customerRemote.getCreator())+"的线索";
								 textViewOtherConsultant.setText(text);
								 textViewOtherConsultant.setVisibility(View.VISIBLE);
								 editTextPhone.requestFocus();
								 editTextPhone.setBackgroundColor(Color.RED);
								 return;
							}
							if(customerRemote.getConsultantId()!=null){
								if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())){
									 String text="号码已被"+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"建卡";
									 textViewOtherConsultant.setText(text);
									 textViewOtherConsultant.setVisibility(View.VISIBLE);
									 editTextPhone.requestFocus();
									 editTextPhone.setBackgroundColor(Color.RED);
									 return;
								}else if(customer.getRemoteId()==null){
									// Copies the server's record into the local store and stops,
									// as showDuplicateToast does in the other check.
									CustomerService.getInstance().save(customerRemote);
									UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
									editTextPhone.setBackgroundColor(Color.RED);
									editTextPhone.requestFocus();
									return;
								}
							}
						}else{
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
						}
						if(type == PHONE_VALIDATE_SAVE){
							saveCustomer();
						}
					}
					@Override
					public void onFailure(Throwable t,int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(type == PHONE_VALIDATE_SAVE){
							saveCustomer();
						}
					}
				});
			}
		}
		
	}

	/**
	 * Save step after a passed phone check. Checks in order: willing level for new cards, series,
	 * then replacement fields; the first failure marks the field red, focuses it and returns.
	 * Region and optional fields are written into customer before the replacement checks, so an
	 * early return leaves them changed in memory but unsaved.
	 */
	private void saveCustomer(final History history){
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);
		// Only a card without a remote id must have a willing level here.
		if(customer.getRemoteId()==null){//远程没有Id说明是新增需要判断意向等级
			if(customer.getWillingLevel()==null){
				UIUtil.toastCenter("意向等级不能为空，请输入");
				textViewWillingLevel.setBackgroundColor(Color.RED);
				textViewWillingLevel.requestFocus();
				UIUtil.hideKeypad(getActivity());
				return;
			}
		}
		textViewWillingLevel.setBackgroundColor(Color.WHITE);
		if(editTextName!=null)
			customer.setName(editTextName.getText().toString().trim());
		// The check is on the shown text; a non-empty text with a null serial is caught later by
		// the carType block.
		if(textViewSerial.getText().toString().equals("")){
			UIUtil.toastCenter("请选择意向车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try{
				UIUtil.hideKeypad(getActivity());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}else{
			textViewSerial.setBackgroundColor(Color.WHITE);
		}
		// Spinner selections overwrite the region; an empty district spinner stores an empty
		// district, while an empty province or city keeps the old value.
		if(province_spinner!=null && province_spinner.getSelectedItem()!=null)
			customer.setProvince(province_spinner.getSelectedItem().toString());
		if(city_spinner!=null&& city_spinner.getSelectedItem()!=null)
			customer.setCity(city_spinner.getSelectedItem().toString());
		if(county_spinner!=null&&county_spinner.getSelectedItem()!=null)
			customer.setDistrict(county_spinner.getSelectedItem().toString());
		else{
			customer.setDistrict("");
		}
		// Empty optional texts are stored as empty strings rather than left at the previous value.
		if(textViewCreateReason.getText()!=null&&!("".equals(textViewCreateReason.getText().toString())))
			customer.setCreateReason(textViewCreateReason.getText().toString());
		else{
			customer.setCreateReason("");
		}
		if(textViewProfession.getText()!=null&&!("".equals(textViewProfession.getText().toString())))
			customer.setJob(textViewProfession.getText().toString());
		else{
			customer.setJob("");
		}
		if(displayAddress.getText()!=null && !("".equals(displayAddress.getText().toString())))
			customer.setAddress(displayAddress.getText().toString());
		else{
			customer.setAddress("");
		}
		
		if(editTextBackupPhone.getText()!=null&&!("".equals(editTextBackupPhone.getText().toString())))
			customer.setBackupPhone(editTextBackupPhone.getText().toString());
		else{
			customer.setBackupPhone("");
		}
		if(editTextWeixin.getText()!=null&&!("".equals(editTextWeixin.getText().toString())))
			customer.setWeixin(editTextWeixin.getText().toString());
		else{
			customer.setWeixin("");
		}
		if(editTextQuoteInfo.getText()!=null&&!("".equals(editTextQuoteInfo.getText().toString())))
			customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
		else{
			customer.setQuoteInfo("");
		}
		if(editTextPromotion.getText()!=null&&!("".equals(editTextPromotion.getText().toString())))
			customer.setPromotion(editTextPromotion.getText().toString());
		else{
			customer.setPromotion("");
		}
		// Stores the position of the shown name: '先全款后分期' gives 2. A text not in the list leaves
		// the old value.
		if(textViewPrePayMode.getText()!=null&&!("".equals(textViewPrePayMode.getText().toString()))){
			for(int i=0;i<prePayModeNames.length;i++){
				if(textViewPrePayMode.getText().toString().equals(prePayModeNames[i])){
					customer.setPrePayMode(i);
				}
			}
		}
		// Same for the purchase time: '半年内' gives 4.
		if(textViewPreOrder.getText()!=null&&!("".equals(textViewPreOrder.getText().toString()))){
			for(int i=0;i<preOrderNames.length;i++){
				if(textViewPreOrder.getText().toString().equals(preOrderNames[i])){
					customer.setPreOrder(i);
				}
			}
			
		}
		
		// replace is set in every initData path, so it is not null here.
		if(customer.getReplace().equals("置换")){//置换的时候
			if(!StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())){
				UIUtil.toastCenter("请输入置换车型，请确认");
				editTextReplacementCarType.setBackgroundColor(Color.RED);
				editTextReplacementCarType.requestFocus();
				try{
					UIUtil.hideKeypad(getActivity());
				}catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}else {
				customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
				editTextReplacementCarType.setBackgroundColor(Color.WHITE);
			}
			// A purchase date already set by the dialog, or loaded, skips the label checks; the
			// dialog sets the date and the labels together, and clearing empties both.
			if(customer.getReplaceBuyOn()==null){
				if(StringUtil.isEmpty(textViewBuyCarYear.getText().toString())){
					UIUtil.toastCenter("请选择购车年，请确认");
					textViewBuyCarYear.setBackgroundColor(Color.RED);
					textViewBuyCarYear.requestFocus();
					try{
						UIUtil.hideKeypad(getActivity());
					}catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}else{
					textViewBuyCarYear.setBackgroundColor(Color.WHITE);
					if(StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())){
						UIUtil.toastCenter("请选择购车月，请确认");
						textViewBuyCarMonth.setBackgroundColor(Color.RED);
						textViewBuyCarMonth.requestFocus();
						try{
							UIUtil.hideKeypad(getActivity());
						}catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}else{
					textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
				}
				}
			}
		
			
			if(!StringUtil.isNotEmpty(editTextMileage.getText().toString())){
				UIUtil.toastCenter("请输入行驶里程，请确认");
				editTextMileage.setBackgroundColor(Color.RED);
				editTextMileage.requestFocus();
				try{
					UIUtil.hideKeypad(getActivity());
				}catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}else {
				// A decimal is cut to its whole part. Text that is not a number makes parseDouble
				// throw, and that exception is not caught in this method.
				customer.setReplaceMileage((int) Double.parseDouble(editTextMileage.getText().toString()));
				editTextMileage.setBackgroundColor(Color.WHITE);
			}
		}else {//购车的时候，置换内容全部置为空
			customer.setReplaceCarType(null);
			customer.setReplaceMileage(null);
			customer.setReplaceBuyOn(null);
		}
		
		try{
			// carType is a JSON array [brand, brand, series name]: brand B and series N give
			// ["B","B","N"]. A null serial throws inside the try and the series is asked for
			// again.
			JsonArray typeJson=new JsonArray();
			JsonPrimitive json=new JsonPrimitive(serial.getBrand());
			typeJson.add(json);
			typeJson.add(json);
			json=new JsonPrimitive(serial.getName());
			typeJson.add(json);
			customer.setCarType(typeJson.toString());
			customer.setSerialId(serial.getId());
		}catch (Exception e) {
			UIUtil.toastCenter("请选择意向车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try{
				UIUtil.hideKeypad(getActivity());
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		}
		// The campaign id comes from the marketingCampaign field whenever a campaign name is
		// shown.
		if(textViewMarketingCampaign.getText()!=null&&!("".equals(textViewMarketingCampaign.getText().toString())))
			customer.setCampaignId(marketingCampaign.getId());
		// Compare car and remark are written only when not empty, so clearing one of them keeps
		// the earlier value on the customer.
		if(StringUtil.isNotEmpty(editTextCompareCar.getText().toString()))
			customer.setCompareCar(editTextCompareCar.getText().toString());
		if(StringUtil.isNotEmpty(editTextRemark.getText().toString())){
			customer.setRemarkB(editTextRemark.getText().toString());
		}
		// The card is stored locally, unsynced, before any upload, so a failed upload still leaves
		// it on the phone.
		customer.setIsSync(false);
		CustomerService.getInstance().save(customer);
		try{
		if(!getActivity().isFinishing()){
			UIUtil.showLoadingDialog(getActivity());
			UIUtil.hideKeypad(getActivity());
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(customer.getRemoteId()==null){//新增
			// New card: the history is stored locally first, reusing the id of a matching stored
			// history so it replaces that row instead of adding one.
			history.setCustomer(customer);
			History byH=HistoryService.getInstance().getBySave(history);
			if(byH!=null){
				history.setId(byH.getId());
			}
			HistoryService.getInstance().save(history);
			// The lead's remote id goes in the third argument; it stays null when no lead is being
			// converted.
			String campaignId = null;
			if(saleLead!=null){
				campaignId = saleLead.getRemoteId();
			}
			CustomerRemoteService.getInstance().addCustomerWithHistory(customer,history, campaignId,introducerId, new AsyncCallBack<Response<JsonObject>>(){
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String id=null;
					String eventId=null;
					try{
					// Both customer_id and eventId must be non-empty strings to mark the card
					// synced; a missing key throws into the catch and leaves the card unsynced.
					// The history is deleted locally either way.
					id=response.getData().get("customer_id").getAsString();
					eventId=response.getData().get("eventId").getAsString();
					}catch(Exception e){
						UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
					}
					if(id!=null&&!id.equals("")&&eventId!=null&&!eventId.equals("")){
						customer.setIsSync(true);
						customer.setRemoteId(id);
						customer.setSaleEventId(eventId);
						CustomerService.getInstance().save(customer);
					}else{
						UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
					}
					HistoryService.getInstance().delete(history);
					UIUtil.dismissLoadingDialog();
					//添加联动历史记录
					
					if(introducerId!=null&&introducerReason!=null){
						// With an introducer id and reason, a linkage history is logged against
						// the introducer, who must be in the local store under that remote id.
						Customer introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId,null);
						History historyLinkage= new History();
						historyLinkage.setContactOn(new Date());
						historyLinkage.setCustomer(introducer);
						historyLinkage.setRemoteCustomerId(introducer.getRemoteId());
						historyLinkage.setCustomerPhone(introducer.getPhone());
						historyLinkage.setUserPhone(App.getUser_2().getPhone());
						historyLinkage.setUser(App.getUser_2());
						historyLinkage.setDescription(introducerContent);
						historyLinkage.setReason(introducerReason);
						historyLinkage.setIsSync(false);
						addIntroducerHistory(historyLinkage);
					}
					
					
					// Result code 5 tells the caller that a save happened.
					try{
						getActivity().setResult(5);
						getActivity().finish();
						if (CustomerInfoDealNewScreen.instance != null)
							CustomerInfoDealNewScreen.instance.finish();
						if (CustomerInfoVehicleHistoryFormScreen.instance != null)
							CustomerInfoVehicleHistoryFormScreen.instance.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Upload failed: the card stays local and unsynced; the history is deleted
					// only when it has no reason, so one with a reason stays stored. Result 5 is
					// set and the related screens close as on success.
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
					try{
					getActivity().setResult(5);
					}catch (Exception e) {
						e.printStackTrace();
					}
					if(history.getReason()==null)
					HistoryService.getInstance().delete(history);
					UIUtil.dismissLoadingDialog();
					try{
					getActivity().finish();
					if (CustomerInfoDealNewScreen.instance != null)
						CustomerInfoDealNewScreen.instance.finish();
					if (CustomerInfoVehicleHistoryFormScreen.instance != null)
						CustomerInfoVehicleHistoryFormScreen.instance.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}else{//修改
			// Existing card: a plain update with null as the second argument, marked synced on
			// success; on failure it stays unsynced locally.
			CustomerRemoteService.getInstance().update(customer,null,new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);
					UIUtil.dismissLoadingDialog();
					try{
					getActivity().setResult(5);
					getActivity().finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t,int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
					UIUtil.dismissLoadingDialog();
					try{
					getActivity().setResult(5);
					getActivity().finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}
		
	}

	/**
	 * Sets the same result 5 as a save but does not close the screen.
	 */
	public void cancel(){
		getActivity().setResult(5);
	}

	/**
	 * Save step after the one-argument phone check. Unlike saveCustomer(History): a null replace
	 * skips the replacement checks, no replacement clears the car type to '' but keeps
	 * replaceBuyOn, compare car and remark are written even when empty, and attention comes from
	 * customerAttention. Only a card with a remote id is uploaded; otherwise it is kept locally
	 * and the screen closes.
	 */
	private void saveCustomer() {

		textViewOtherConsultant.setVisibility(View.GONE);

		editTextPhone.setBackgroundColor(Color.WHITE);

		if(customer.getRemoteId()==null){

			if(null==customer.getWillingLevel()){
				UIUtil.toastCenter("意向等级不能为空，请输入");
				textViewWillingLevel.setBackgroundColor(Color.RED);
				textViewWillingLevel.requestFocus();
				UIUtil.hideKeypad(getActivity());
				return;
			}		 
		}

		textViewWillingLevel.setBackgroundColor(Color.WHITE);
		customer.setName(editTextName.getText().toString().trim());
		
		if(textViewSerial.getText().toString().equals("")){
			UIUtil.toastCenter("请选择意向车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			UIUtil.hideKeypad(getActivity());
			return;
		}
		
		textViewSerial.setBackgroundColor(Color.WHITE);
		
		if(customer.getReplace()!=null){
			if(customer.getReplace().equals("置换")){
				//置换车型
				if(StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())){
					customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
				}else{
					UIUtil.toastCenter("请输入置换车型，请确认");
					editTextReplacementCarType.setBackgroundColor(Color.RED);
					editTextReplacementCarType.requestFocus();
					try {
						UIUtil.hideKeypad(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}			
					return;
				}
				editTextReplacementCarType.setBackgroundColor(Color.WHITE);

				//置换购车时间
				if(customer.getReplaceBuyOn() == null){
					if(StringUtil.isEmpty(textViewBuyCarYear.getText().toString())){
						UIUtil.toastCenter("请选择购车年，请确认");
						textViewBuyCarYear.setBackgroundColor(Color.RED);
						textViewBuyCarYear.requestFocus();
						UIUtil.hideKeypad(getActivity());
						return;
					}
					textViewBuyCarYear.setBackgroundColor(Color.WHITE);

					if(StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())){
						UIUtil.toastCenter("请选择购车月，请确认");
						textViewBuyCarMonth.setBackgroundColor(Color.RED);
						textViewBuyCarMonth.requestFocus();
						UIUtil.hideKeypad(getActivity());
						return;
					}
					textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
				}

				//行驶里程
				if(StringUtil.isNotEmpty(editTextMileage.getText().toString())){
					// A decimal is cut to its whole part.
					customer.setReplaceMileage((int) Double.parseDouble(editTextMileage.getText().toString()));
				}else{
					UIUtil.toastCenter("请输入行驶里程，请确认");
					editTextMileage.setBackgroundColor(Color.RED);
					editTextMileage.requestFocus();
					UIUtil.hideKeypad(getActivity());
					return;
				}
				editTextMileage.setBackgroundColor(Color.WHITE);
			}else{
				customer.setReplaceCarType("");
				customer.setReplaceMileage(null);
			}
		}
		
			if(textViewCreateReason.getText()!=null&&!"".equals(textViewCreateReason.getText().toString())){
				customer.setCreateReason(textViewCreateReason.getText().toString());
			}else{
				customer.setCreateReason("");
			}
			
			if(textViewProfession.getText()!=null&&!"".equals(textViewProfession.getText().toString())){
				customer.setJob(textViewProfession.getText().toString());
			}else{
				customer.setJob("");
			}
			
			if(editTextBackupPhone.getText()!=null&&!"".equals(editTextBackupPhone.getText().toString())){
				customer.setBackupPhone(editTextBackupPhone.getText().toString());
			}else{
				customer.setBackupPhone("");
			}
			
			if(editTextWeixin.getText()!=null&&!"".equals(editTextWeixin.getText().toString())){
				customer.setWeixin(editTextWeixin.getText().toString());
			}else{
				customer.setWeixin("");
			}
			
			if(editTextQuoteInfo.getText()!=null&&!"".equals(editTextQuoteInfo.getText().toString())){
				customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
			}else{
				customer.setQuoteInfo("");
			}
			
			if(editTextPromotion.getText()!=null&&!"".equals(editTextPromotion.getText().toString())){
				customer.setPromotion(editTextPromotion.getText().toString());
			}else{
				customer.setPromotion("");
			}
			
			// 付款方式：按名称在列表中的位置保存
			if(textViewPrePayMode.getText()!=null&&!"".equals(textViewPrePayMode.getText().toString())){
				for(int i=0;i<prePayModeNames.length;i++){
					if(textViewPrePayMode.getText().toString().equals(prePayModeNames[i])){
						customer.setPrePayMode(i);
					}
				}
			}
			
			if(textViewPreOrder.getText()!=null&&!"".equals(textViewPreOrder.getText().toString())){
				for(int i=0;i<preOrderNames.length;i++){
					if(textViewPreOrder.getText().toString().equals(preOrderNames[i])){
						customer.setPreOrder(i);
					}
				}			
			}
			
			if(null != province_spinner && null != province_spinner.getSelectedItem()){
				customer.setProvince(province_spinner.getSelectedItem().toString());
			}
			
			if(null != city_spinner && null != city_spinner.getSelectedItem()){
				customer.setCity(city_spinner.getSelectedItem().toString());
			}
			
			if(null != county_spinner && null != county_spinner.getSelectedItem()){
				customer.setDistrict(county_spinner.getSelectedItem().toString());
			}else{
				customer.setDistrict("");
			}
			
			if(textViewCreateReason.getText()!=null&&!"".equals(textViewCreateReason.getText().toString())){
				customer.setCreateReason(textViewCreateReason.getText().toString());
			}else{
				customer.setCreateReason("");
			}
			
			if(textViewProfession.getText()!=null&&!"".equals(textViewProfession.getText().toString())){
				customer.setJob(textViewProfession.getText().toString());
			}else{
				customer.setJob("");
			}
			
			
			if(displayAddress.getText()!=null&&!"".equals(displayAddress.getText().toString())){
				customer.setAddress(displayAddress.getText().toString());
			}else{
				customer.setAddress("");
			}
			
			// Same [brand, brand, name] shape as in saveCustomer(History), but without a try
			// block: a null serial throws here.
			JsonArray jsonArray = new JsonArray();
			
			JsonPrimitive brand = new JsonPrimitive(serial.getBrand());
			jsonArray.add(brand);
			jsonArray.add(brand);
			JsonPrimitive name = new JsonPrimitive(serial.getName());
			jsonArray.add(name);
			customer.setCarType(jsonArray.toString());
			customer.setSerialId(serial.getId());


		if(textViewMarketingCampaign.getText()!=null&&!"".equals(textViewMarketingCampaign.getText().toString())){
			customer.setCampaignId(marketingCampaign.getId());
		}
		
		if(StringUtil.isNotEmpty(editTextCompareCar.getText().toString())){
			customer.setCompareCar(editTextCompareCar.getText().toString());
		}else{			
			customer.setCompareCar("");
		}
		
		if(StringUtil.isNotEmpty(editTextRemark.getText().toString())){
			customer.setRemarkB(editTextRemark.getText().toString());
		}else{			
			customer.setRemarkB("");
		}
		
		// customerAttention is loaded only in edit mode, so this line needs an existing card.
		customer.setAttention(customerAttention.getAttention());
		
		customer.setIsSync(false);
		CustomerService.getInstance().save(customer);
		try {		
			if (!getActivity().isFinishing()) {			
				UIUtil.showLoadingDialog(getActivity());
				UIUtil.hideKeypad(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				// Cards without a remote id are not uploaded here; they stay local with isSync
				// false and the screen closes with result 5.
				if(customer.getRemoteId()!=null){
					CustomerRemoteService.getInstance().update(customer,backupPhone, new AsyncCallBack<Response<String>>() {
	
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
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
							UIUtil.dismissLoadingDialog();
							try {
								getActivity().setResult(5);
								getActivity().finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	
	
					});
				}else{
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
	 * 設置生日-年
	 * */
	protected void showBirthDayYear() {
		// Full date dialog (mode 0): a date after midnight today is refused with a toast, and
		// returning false rejects the pick; otherwise the year, month and day labels and the
		// birthday are set together.
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {
					
					@Override
					public boolean save(Date date) {
						if (date.after(todayZero)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						}
						textViewYear.setText(Constants.SDF_Y.format(date));
						textViewMonth.setText(Constants.SDF_M.format(date));
						textViewDay.setText(Constants.SDF_D.format(date));
						customer.setBirthday(date);
						return true;
					}
				}, 0);
	}

	/**
	 * 設置生日-月
	 * */
	protected void showBirthDayMonth() {
		// Month-only dialog (mode 1). The birthday is rebuilt only when the year and day labels
		// are filled; month text 5 becomes Calendar month 4, because Calendar months start at 0,
		// and the time of day is the current one, since Calendar.getInstance keeps it. This dialog
		// has no future-date check.
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {
					
					@Override
					public boolean save(Date date) {
						textViewMonth.setText(Constants.SDF_M.format(date));
						if(!textViewYear.getText().toString().equals("")&& !textViewDay.getText().toString().equals("")) {
							int year = Integer.parseInt(textViewYear.getText().toString());
							int monthOfYear = Integer.parseInt(textViewMonth.getText().toString());
							int dayOfMonth = Integer.parseInt(textViewDay.getText().toString());
							Calendar c = Calendar.getInstance();
							c.set(year,monthOfYear-1,dayOfMonth);
							Date birthday = c.getTime();						
							customer.setBirthday(birthday);
						}
						return true;
					}
				}, 1);
	}

	/**
	 * 設置生日-日
	 * */
	protected void showBirthDayDay() {
		// Day-only dialog (mode 2), with the same future-date check as the full dialog and the
		// same rebuild from the three labels.
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {
					
					@Override
					public boolean save(Date date) {
						if (date.after(todayZero)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						}
						textViewDay.setText(Constants.SDF_D.format(date));
						if(!textViewMonth.getText().toString().equals("")&& !textViewYear.getText().toString().equals("")) {
							int year = Integer.parseInt(textViewYear.getText().toString());
							int monthOfYear = Integer.parseInt(textViewMonth.getText().toString());
							int dayOfMonth = Integer.parseInt(textViewDay.getText().toString());
							Calendar c = Calendar.getInstance();
							c.set(year,monthOfYear-1,dayOfMonth);
							Date birthday = c.getTime();						
							customer.setBirthday(birthday);
						}
						return true;
					}
				}, 2);
	}

	/**
	 * 設置置換-購車時間-年
	 * */
	protected void showReplaceBuyOnYear() {
		// Purchase date of the replaced car; the extra arguments are passed through to
		// UIUtil.date. The day is fixed at 1, so a pick in month M of year Y stores day 1 of that
		// month, at the current time of day.
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {

					@Override
					public boolean save(Date date) {
						if (date.after(todayZero)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						}
						textViewBuyCarYear.setText(Constants.SDF_Y.format(date));
						textViewBuyCarMonth.setText(Constants.SDF_M.format(date));
						int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
						int monthOfYear = Integer.parseInt(textViewBuyCarMonth.getText().toString());
						int dayOfMonth = 1;
						Calendar c = Calendar.getInstance();
						c.set(year,monthOfYear-1,dayOfMonth);
						Date buycarday = c.getTime();
						customer.setReplaceBuyOn(buycarday);
						return true;
					}
				}, 0,2);
	}

	/**
	 * 設置置換-購車時間-月
	 * */
	protected void showReplaceBuyOnMonth() {
		// Month-only variant: rebuilds the date from the year label when it is filled, again with
		// day 1.
		UIUtil.date(getActivity(), null,
				new UIUtil.DateDialogSaveListener() {

					@Override
					public boolean save(Date date) {
						textViewBuyCarMonth.setText(Constants.SDF_M.format(date));
						if(!textViewBuyCarYear.getText().toString().equals("")) {
							int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
							int monthOfYear = Integer.parseInt(textViewBuyCarMonth.getText().toString());
							int dayOfMonth = 1;
							Calendar c = Calendar.getInstance();
							c.set(year,monthOfYear-1,dayOfMonth);
							Date buycarday = c.getTime();
							customer.setReplaceBuyOn(buycarday);
						}
						return true;
					}
				}, 1,2);
	}

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reports page start and end to the analytics library as the fragment becomes visible or
		// hidden.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerFormFragment"); // 统计页面
			MobclickAgent.onResume(getActivity());
		} else {
			MobclickAgent.onPageEnd("CustomerFormFragment");
			MobclickAgent.onPause(getActivity());
		}
	}

	 /**
	  * Entry point for the conversion flow: same name check and history stamping as save(History),
	  * then conversionValidatePhone, which leads to updateCustomerWithAddHistory.
	  */
	 public void updateCustomerSaveHistory(History history){
        if(editTextName.getText().toString().trim().equals("")){
        	UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
			return;
        }else{
        	editTextName.setBackgroundColor(Color.WHITE);

        	history.setIsSync(false);
        	// 添加客户
        	history.setCustomer(customer);
        	// 添加CustomerId
        	history.setRemoteCustomerId(customer.getRemoteId());
        	// 添加User
        	history.setUser(App.getUser_2());
        	// 添加UserPhone
        	history.setUserPhone(App.getUser_2().getPhone());
        	// 联系时间
        	history.setContactOn(new Date());
        	// 设置电话
        	history.setCustomerPhone(customer.getPhone());

			// 校验电话号码
			conversionValidatePhone(PHONE_VALIDATE_SAVE, history);
        }
    }

    /**
     * Phone check for the conversion flow. Like the one-argument check it passes saleEventId to
     * the local lookup; like the two-argument check it lets a lead's number through while a lead
     * is being converted, but a card of another consultant still blocks.
     */
    private void conversionValidatePhone(final int type, final History history) {
        final String tempPhone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
        editTextPhone.setText(tempPhone);
        if (tempPhone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
        } else {
            editTextPhone.setBackgroundColor(Color.WHITE);
            customer.setPhone(tempPhone);
            //查看是否本地有此用户
            Customer localCustomer = CustomerService.getInstance().getByPhoneOwn(tempPhone, customer.getSaleEventId());
            // && binds tighter than ||, so this is the same two-case test as in validatePhone.
            if (customer.getId() == null && localCustomer != null || customer.getId() != null && localCustomer != null && localCustomer.getId() != null && (customer.getId().intValue() != localCustomer.getId().intValue())) {
                textViewOtherConsultant.setText("号码已被" + App.getUser_2().getName() + "建卡");
                textViewOtherConsultant.setVisibility(View.VISIBLE);
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();
            } else {
                textViewOtherConsultant.setText("");
                textViewOtherConsultant.setVisibility(View.GONE);
                editTextPhone.setBackgroundColor(Color.WHITE);
                //有效性验证
                CustomerRemoteService.getInstance().query(tempPhone,
                        new AsyncCallBack<Response<CustomerDTO>>() {
                            @Override
                            public void onSuccess(Response<CustomerDTO> customerDTOResponse) {
                                super.onSuccess(customerDTOResponse);
                                hasValidated = true;

                                if (customerDTOResponse != null && customerDTOResponse.getData() != null) {
                                    Customer remoteCustomer = customerDTOResponse.getData().toCustomer();
                                    if (remoteCustomer.getType() != null && "线索".equals(remoteCustomer.getType()) && saleleadId == null) {
                                        String tip = "号码是" + (remoteCustomer.getCreator() == null ? "" : remoteCustomer.getCreator()) + "的线索";
                                        textViewOtherConsultant.setText(tip);
                                        textViewOtherConsultant.setVisibility(View.VISIBLE);
                                        editTextPhone.requestFocus();
                                        editTextPhone.setBackgroundColor(Color.RED);
                                        return;
                                    } else {
                                        if (remoteCustomer.getConsultantId() != null) {
                                            if (!remoteCustomer.getConsultantId().equals(App.getUser_2().getId())) {
                                                String tip = "号码已被" + (remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant()) + "建卡";
                                                textViewOtherConsultant.setText(tip);
                                                textViewOtherConsultant.setVisibility(View.VISIBLE);
                                                editTextPhone.requestFocus();
                                                editTextPhone.setBackgroundColor(Color.RED);
                                                return;
                                            } else {
                                                if (customer.getRemoteId() == null) {
                                                    showDuplicateToast(remoteCustomer);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    textViewOtherConsultant.setText("");
                                    textViewOtherConsultant.setVisibility(View.GONE);
                                }
                                if (type == PHONE_VALIDATE_SAVE) {
                                    updateCustomerWithAddHistory(history);
                                }
                            }

                            private void showDuplicateToast(Customer remoteCustomer) {
                                CustomerService.getInstance().save(remoteCustomer);
                                UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                                editTextPhone.setBackgroundColor(Color.RED);
                                editTextPhone.requestFocus();
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (type == PHONE_VALIDATE_SAVE) {
                                    updateCustomerWithAddHistory(history);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Validates the form and copies the fields into the customer, then saves it locally.
     * Validation stops at the first missing required field: it marks that field red, focuses it
     * and returns. Fields written before that point stay changed on the in-memory customer but are
     * not saved. The remote part runs only when the customer has a remote id and both conversionId
     * and conversionReason are set. Otherwise the customer, and the history when it has a reason,
     * are only saved locally and the screen finishes.
     */
    private void updateCustomerWithAddHistory(History history) {
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
        // Unlike saveCustomer(History), the willing level is required for every card here, judged
        // by the shown text.
        if (textViewWillingLevel.getText().toString().equals("")) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        } else {
            textViewWillingLevel.setBackgroundColor(Color.WHITE);
        }
        customer.setName(editTextName.getText().toString().trim());
        if (textViewSerial.getText().toString().equals("")) {
            UIUtil.toastCenter("请选择意向车型，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        } else {
            textViewSerial.setBackgroundColor(Color.WHITE);
        }

        // replace is not null here because initData sets it in every path.
        if (customer.getReplace().equals("置换")) {
            if (! StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
                UIUtil.toastCenter("请输入置换车型，请确认");
                editTextReplacementCarType.setBackgroundColor(Color.RED);
                editTextReplacementCarType.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            } else {
                customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
                editTextReplacementCarType.setBackgroundColor(Color.WHITE);
            }
            if (customer.getReplaceBuyOn() == null) {
                if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
                    UIUtil.toastCenter("请选择购车年，请确认");
                    textViewBuyCarYear.setBackgroundColor(Color.RED);
                    textViewBuyCarYear.requestFocus();
                    try {
                        UIUtil.hideKeypad(getActivity());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return;
                } else {
                    textViewBuyCarYear.setBackgroundColor(Color.WHITE);
                }
                if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
                    UIUtil.toastCenter("请选择购车月，请确认");
                    textViewBuyCarMonth.setBackgroundColor(Color.RED);
                    textViewBuyCarMonth.requestFocus();
                    try {
                        UIUtil.hideKeypad(getActivity());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return;
                } else {
                    textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
                }
            }
            if (! StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
                UIUtil.toastCenter("请输入行驶里程，请确认");
                editTextMileage.setBackgroundColor(Color.RED);
                editTextMileage.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            } else {
                customer.setReplaceMileage((int) Double.parseDouble(editTextMileage.getText().toString()));
                editTextMileage.setBackgroundColor(Color.WHITE);
            }
        } else {
            customer.setReplaceCarType(null);
            customer.setReplaceMileage(null);
            customer.setReplaceBuyOn(null);
        }

        // 选填项为空时保存为空字符串
        if (textViewCreateReason.getText() == null  ||  "".equals(textViewCreateReason.getText().toString())) {
            customer.setCreateReason("");
        } else {
            customer.setCreateReason(textViewCreateReason.getText().toString());
        }

        if (textViewProfession.getText() == null  ||  "".equals(textViewProfession.getText().toString())) {
            customer.setJob("");
        } else {
            customer.setJob(textViewProfession.getText().toString());
        }

        if (editTextBackupPhone.getText() == null  ||  "".equals(editTextBackupPhone.getText().toString())) {
            customer.setBackupPhone("");
        } else {
            customer.setBackupPhone(editTextBackupPhone.getText().toString());
        }

        if (editTextWeixin.getText() == null  ||  "".equals( editTextWeixin.getText().toString())) {
            customer.setWeixin("");
        } else {
            customer.setWeixin( editTextWeixin.getText().toString());
        }

        if (editTextQuoteInfo.getText() == null  ||  "".equals(editTextQuoteInfo.getText().toString())) {
            customer.setQuoteInfo("");
        } else {
            customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
        }

        if (editTextPromotion.getText() == null  ||  "".equals(editTextPromotion.getText().toString())) {
            customer.setPromotion("");
        } else {
            customer.setPromotion(editTextPromotion.getText().toString());
        }

        // 以所选名称在列表中的下标作为取值
        if (!(textViewPrePayMode.getText() == null || "".equals(textViewPrePayMode.getText().toString()))) {
            for (int i = 0; i < prePayModeNames.length; i++) {
                if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                    customer.setPrePayMode(i);
                }
            }
        }

        if ( textViewPreOrder.getText() != null  && !"".equals(textViewPreOrder.getText().toString())) {
            for (int i = 0; i < preOrderNames.length; i++) {
                if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
                    customer.setPreOrder(i);
                }
            }
        }

        JsonArray carTypeNodes = new JsonArray();
        JsonPrimitive carTypeImg = new JsonPrimitive(serial.getBrand());
        carTypeNodes.add(carTypeImg);
        carTypeNodes.add(carTypeImg);
        JsonPrimitive carTypeName = new JsonPrimitive(serial.getName());
        carTypeNodes.add(carTypeName);

        customer.setCarType(carTypeNodes.toString());
        customer.setSerialId(serial.getId()); //设置车型id

        if (textViewMarketingCampaign.getText() != null  &&  !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }

        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
            customer.setCompareCar(editTextCompareCar.getText().toString()); //竞品车
        }
        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString()); //remark_b
        }

        customer.setIsSync(false);
        CustomerService.getInstance().save(customer);
        try {
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guard for the remote part; the nested checks below repeat it and always pass once this
        // guard is past.
        if (customer.getRemoteId() == null || conversionId == null || conversionReason == null) {
            finishWithLocalHistory(history);
            return;
        }
        if (customer.getRemoteId() != null) {
            if (conversionId != null) {
                if (conversionReason != null) {
                    History conversionHistory = new History();
                    // A stored conversion history lends its local and remote ids, so the server
                    // call below edits it instead of adding a new one.
                    if (conversionHistoryId != 0) {
                        History conversionHistoryTemp = HistoryService.getInstance().load(conversionHistoryId);
                        if (conversionHistoryTemp != null) {
                            conversionHistory.setId(conversionHistoryId);// 已存在的history沿用其id和remoteId
                            conversionHistory.setRemoteId(conversionHistoryTemp.getRemoteId());
                        }
                    }

                    // The converted customer must be in the local store under conversionId; its
                    // remote id and phone go into the history.
                    Customer conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId,null);

                    conversionHistory.setContactOn(new Date());
                    conversionHistory.setCustomer(conversion);
                    conversionHistory.setRemoteCustomerId(conversion.getRemoteId());
                    conversionHistory.setCustomerPhone(conversion.getPhone());
                    conversionHistory.setUserPhone(App.getUser_2().getPhone());
                    conversionHistory.setUser(App.getUser_2());
                    conversionHistory.setImages(conversionImages);
                    conversionHistory.setDescription(conversionContent);
                    conversionHistory.setReason(conversionReason);
                    conversionHistory.setIsSync(false);

                    // Matches a stored copy so the save replaces that row rather than adding
                    // another.
                    History historyLocal = HistoryService.getInstance().getBySave(conversionHistory);
                    if (historyLocal != null) {
                        conversionHistory.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(conversionHistory);

                    // No remote id yet means a new history on the server; otherwise the existing
                    // one is edited.
                    if (conversionHistory.getRemoteId() == null) {
                        HistoryRemoteService.getInstance().add(conversionHistory, new AsyncCallBack<Response<String>>() {
                            @Override
                            public void onSuccess(Response<String> t) {
                                super.onSuccess(t);
                                // The server's answer data is taken as the history's remote id.
                                conversionHistory.setRemoteId(t.getData());

                                String message = t.getMessage();
                                // Any message other than that fixed reply is copied to the form's
                                // history as its task message.
                                if(!"没有完成任务，木有辛苦钱儿".equals(message)){
                                    history.setTaskMessage(message);
                                }

                                conversionHistory.setIsSync(true);

                                // Once uploaded, the conversion history is found by its match and
                                // removed from the local store.
                                History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                if (conversionHistoryLocal != null) {
                                    conversionHistory.setId(conversionHistoryLocal.getId());
                                }
                                HistoryService.getInstance().delete(conversionHistory);

                                // Then the form's history is stored locally and sent together with
                                // the customer.
                                history.setCustomer(customer);
                                History historyLocal = HistoryService.getInstance().getBySave(history);
                                if (historyLocal != null) {
                                    history.setId(historyLocal.getId());
                                }
                                HistoryService.getInstance().save(history);

                                CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customer, history, new AsyncCallBack<Response<JsonObject>>() {
                                    @Override
                                    public void onSuccess(Response<JsonObject> t) {
                                        super.onSuccess(t);
                                        String remoteId = null;
                                        String msg = null;
                                        try {
                                            remoteId = t.getData().get("customer_id").getAsString();
                                            msg = t.getData().get("eventId").getAsString();
                                        } catch (Exception e) {
                                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        }

                                        // Marks the card synced only when both keys came back
                                        // non-empty; unlike the add path, eventId is checked but
                                        // not stored.
                                        if (remoteId != null && !remoteId.equals("") && msg != null && !msg.equals("")) {
                                            customer.setIsSync(true);
                                            customer.setRemoteId(remoteId);
                                            CustomerService.getInstance().save(customer);
                                        } else {
                                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        }
                                        // The form's history is deleted locally whether or not the
                                        // customer was marked synced.
                                        HistoryService.getInstance().delete(history);
                                        UIUtil.dismissLoadingDialog();
                                        getActivity().setResult(5);
                                        getActivity().finish();

                                        // The two related screens are closed through their static
                                        // instances, when open, so the user returns past them.
                                        if (CustomerInfoDealNewScreen.instance != null)
                                            CustomerInfoDealNewScreen.instance.finish();
                                        if (CustomerInfoVehicleHistoryFormScreen.instance != null)
                                            CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                    };

                                    @Override
                                    public void onFailure(Throwable t, int strCode, String strMsg) {
                                        // Customer upload failed: result 5 is set, a history
                                        // without a reason is deleted, one with a reason stays,
                                        // and the screens close.
                                        super.onFailure(t, strCode, strMsg);
                                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        try {
                                            getActivity().setResult(5);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // 没有原因的history直接删除
                                        if (history.getReason() == null) {
                                            HistoryService.getInstance().delete(history);
                                        }
                                        UIUtil.dismissLoadingDialog();
                                        try {
                                            getActivity().finish();
                                            if (CustomerInfoDealNewScreen.instance != null)
                                                CustomerInfoDealNewScreen.instance.finish();
                                            if (CustomerInfoVehicleHistoryFormScreen.instance != null)
                                                CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    };
                                });
                            }

                            @Override
                            public void onFailure(Throwable t, int strCode, String strMsg) {
                                // After a failed conversion history upload, that history stays
                                // locally with isSync false, and the form's history is handled as
                                // in a local-only save.
                                super.onFailure(t, strCode, strMsg);
                                finishWithLocalHistory(history);
                            }
                        });
                    } else {
                        // Same flow as the add branch, but the existing history is edited on the
                        // server.
                        HistoryRemoteService.getInstance().edit(conversionHistory, new AsyncCallBack<Response<String>>() {
                            @Override
                            public void onSuccess(Response<String> t) {
                                super.onSuccess(t);
                                conversionHistory.setRemoteId(t.getData());

                                String message = t.getMessage();
                                if(!"没有完成任务，木有辛苦钱儿".equals(message)){
                                    history.setTaskMessage(message);
                                }

                                conversionHistory.setIsSync(true);

                                History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                if (conversionHistoryLocal != null) {
                                    conversionHistory.setId(conversionHistoryLocal.getId());
                                }
                                HistoryService.getInstance().delete(conversionHistory);

                                history.setCustomer(customer);
                                History historyLocal = HistoryService.getInstance().getBySave(history);
                                if (historyLocal != null) {
                                    history.setId(historyLocal.getId());
                                }
                                HistoryService.getInstance().save(history);

                                CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customer, history, new AsyncCallBack<Response<JsonObject>>() {
                                    @Override
                                    public void onSuccess(Response<JsonObject> t) {
                                        super.onSuccess(t);
                                        String remoteId = null;
                                        String msg = null;
                                        try {
                                            remoteId = t.getData().get("customer_id").getAsString();
                                            msg = t.getData().get("eventId").getAsString();
                                        } catch (Exception e) {
                                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        }

                                        if (remoteId != null && !remoteId.equals("") && msg != null && !msg.equals("")) {
                                            customer.setIsSync(true);
                                            customer.setRemoteId(remoteId);
                                            CustomerService.getInstance().save(customer);
                                        } else {
                                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        }
                                        HistoryService.getInstance().delete(history);
                                        UIUtil.dismissLoadingDialog();
                                        getActivity().setResult(5);
                                        getActivity().finish();

                                        if (CustomerInfoDealNewScreen.instance != null)
                                            CustomerInfoDealNewScreen.instance.finish();
                                        if (CustomerInfoVehicleHistoryFormScreen.instance != null)
                                            CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                    };

                                    @Override
                                    public void onFailure(Throwable t, int strCode, String strMsg) {
                                        super.onFailure(t, strCode, strMsg);
                                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        try {
                                            getActivity().setResult(5);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // 没有原因的history直接删除
                                        if (history.getReason() == null) {
                                            HistoryService.getInstance().delete(history);
                                        }
                                        UIUtil.dismissLoadingDialog();
                                        try {
                                            getActivity().finish();

                                            if (CustomerInfoDealNewScreen.instance != null)
                                                CustomerInfoDealNewScreen.instance.finish();
                                            if (CustomerInfoVehicleHistoryFormScreen.instance != null)
                                                CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    };
                                });
                            }

                            @Override
                            public void onFailure(Throwable t, int strCode, String strMsg) {
                                super.onFailure(t, strCode, strMsg);
                                finishWithLocalHistory(history);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Ends a save that will not reach the server now: the form's history is stored only when it
     * has a reason, reusing a matching stored row; the caller has already stored the customer.
     */
    private void finishWithLocalHistory(History history) {
        // 没有原因的history不保存
        if (history.getReason() != null) {
            History historyLocal = HistoryService.getInstance().getBySave(history);
            if (historyLocal != null) {
                history.setId(historyLocal.getId());
            }
            HistoryService.getInstance().save(history);
        }
        UIUtil.toastLong(uploadErrorToast);
        UIUtil.dismissLoadingDialog();
        try {
            getActivity().setResult(5);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a deal: the willing level becomes choosable again and is blanked, along with the
     * series, replacement fields, compare car, remark and source, so those must be filled again
     * before saving.
     */
    private void setAllGray() {

        textViewWillingLevel.setOnClickListener(this);
        textViewWillingLevel.setText("");
        textViewWillingLevel.setBackgroundColor(Color.WHITE);
        textViewWillingLevel_.setTextColor(getResources().getColor(R.color.report_item_info));
        textViewSerial.setText("");
        editTextReplacementCarType.setText("");
        textViewBuyCarYear.setText("");
        textViewBuyCarMonth.setText("");
        editTextMileage.setText("");
        editTextCompareCar.setText("");
        editTextRemark.setText("");
        textViewCreateReason.setText("");
    }

    /**
     * Stores the history locally before sending, so it exists even if the upload fails; on success
     * it is saved again with its remote id and isSync true.
     */
    private void addIntroducerHistory(final History history) {
        // 无论是否同步成功还是没有同步，都要保存到本地
        HistoryService.getInstance().save(history);
        HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> t) {
                super.onSuccess(t);
                history.setRemoteId(t.getData());
                String message = t.getMessage();
                if(!"没有完成任务，木有辛苦钱儿".equals(message)){
                    history.setTaskMessage(message);
                }

                history.setIsSync(true);
                HistoryService.getInstance().save(history);
            }

            @Override
            public void onFailure(Throwable t, int strCode, String strMsg) {
                super.onFailure(t, strCode, strMsg);
            }
        });
    }

    /**
     * Builds the province spinner from cities and chains the city and district listeners. Each
     * province pick replaces the city listener, and each city pick replaces the district listener,
     * so only the latest ones stay attached.
     */
    private void loadSpinner(){
        province_spinner.setPrompt("请选择省份");
        CharSequence[] strings = new CharSequence[cities.size()];
        for (int i =0;i<cities.size();i++){
            strings[i]=cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);

        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The position doubles as the index into cities because the adapter was built in
                // the same order.
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
                city_spinner.setPrompt("请选择城市");
                CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
                for(int i=0;i<cities.get(provinceId).getChild().size();i++){
                    strings[i]=cities.get(provinceId).getChild().get(i).getValue();
                }
                // Reselects the city initData chose, cityI, then clears it so later province
                // changes are not forced back to that position.
                select(city_spinner,city_adapter, strings, cityI);
                cityI=-1;
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
                        county_spinner.setPrompt("请选择县区");
                        // District list of the chosen province and city.
                        CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
                        for(int i=0;i<cities.get(provinceId).getChild().get(cityId).getChild().size();i++){
                            strings[i]=cities.get(provinceId).getChild().get(cityId).getChild().get(i).getValue();
                        }
                        // countyI reselects the district chosen in initData, once, before being
                        // cleared.
                        select(county_spinner,county_adapter, strings);
                        countyI=-1;
                        county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                       int arg2, long arg3) {
                                strCounty = county_spinner.getSelectedItem().toString();
                            }
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Gives spin a new adapter over arry and selects countyI when it is set; reading the shared
     * countyI makes this the district version.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry){
        ArrayAdapter<CharSequence> county_adapter;
        CharSequence[] strings= arry;
        county_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
        county_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(county_adapter);
        try{
            if(countyI!=-1) {
                spin.setSelection(countyI,true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the select above, but the position to reselect comes from pos.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos ){
        ArrayAdapter<CharSequence> county_adapter;
        CharSequence[] strings= arry;
        county_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);
        county_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(county_adapter);
        try{
            if(pos!=-1) {
                spin.setSelection(pos, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Preselects the stored payment mode by name, or nothing when none is set; a confirmed name is
     * shown and its position stored. An empty pick is refused with a toast.
     */
    private void showPrePayModeDialog() {
        new PreDialog(getActivity(), "选择支付方式", customer.getPrePayMode() == null ? null : prePayModeNames[customer.getPrePayMode()],
                prePayModeNames, textViewPrePayMode, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String Pre) {
                if (Pre == null || "".equals(Pre)) {
                    UIUtil.toastLong("请选择支付方式");
                    return false;
                }
                textViewPrePayMode.setText(Pre);
                for (int i = 0; i < prePayModeNames.length; i++) {
                    if (Pre.equals(prePayModeNames[i])) {
                        customer.setPrePayMode(i);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Same for the purchase time: the stored position picks the preselected name, and a confirmed
     * name stores its position in preOrderNames.
     */
    private void showPreOrderDialog() {
        new PreDialog(getActivity(), "选择拟购时间", customer.getPreOrder() == null ? null : preOrderNames[customer.getPreOrder()],
                preOrderNames, textViewPreOrder, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String Pre) {
                if (Pre == null || "".equals(Pre)) {
                    UIUtil.toastLong("请选择拟购时间");
                    return false;
                } else {
                    textViewPreOrder.setText(Pre);
                    for (int i = 0; i < preOrderNames.length; i++) {
                        if (Pre.equals(preOrderNames[i])) {
                            customer.setPreOrder(i);
                        }
                    }
                    return true;
                }
            }
        });
    }

    /**
     * Checks the backup phone like the main one, locally and then on the server, but only marks
     * problems in the backup label and does not save this card. The backup number is written into
     * customer before the duplicate checks, so a refused number is still held in memory.
     */
    private void validateBackupPhone() {
        String phone = StringUtil.stringFilter(editTextBackupPhone.getText().toString().trim());
        phone = StringUtil.phoneNumber(phone);
        editTextBackupPhone.setText(phone);
        if (phone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextBackupPhone.setBackgroundColor(Color.RED);
            editTextBackupPhone.requestFocus();
        } else {
            editTextBackupPhone.setBackgroundColor(Color.WHITE);
            customer.setBackupPhone(phone);
            Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
            // Same local duplicate test as for the main phone, run with the backup number.
            if ((customer.getId() == null && searchCustomer != null)
                    || (customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null
                    && customer.getId().intValue() != searchCustomer.getId().intValue())) {
                textViewOtherConsultantBackup.setText("号码已被" + App.getUser_2().getName() + "建卡");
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
                        if (response == null || response.getData() == null) {
                            textViewOtherConsultantBackup.setText("");
                            textViewOtherConsultantBackup.setVisibility(View.GONE);
                            return;
                        }
                        Customer customerRemote = response.getData().toCustomer();
                        // As in the two-argument main-phone check, a lead's number is allowed
                        // while a lead is being converted; no branch here saves this card or
                        // returns early.
                        if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())
                                && saleleadId == null) {
                            String toast = "号码是"
                                    + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
                            textViewOtherConsultantBackup.setText(toast);
                            textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                            editTextBackupPhone.requestFocus();
                            editTextBackupPhone.setBackgroundColor(Color.RED);
                        } else if (customerRemote.getConsultantId() != null && saleleadId == null) {
                            if (!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
                                String toast = "号码已被"
                                        + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "建卡";
                                textViewOtherConsultantBackup.setText(toast);
                                textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                                editTextBackupPhone.requestFocus();
                                editTextBackupPhone.setBackgroundColor(Color.RED);
                            } else if (customer.getRemoteId() == null) {
                                showDuplicateToast(customerRemote);
                            }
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
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            }
        }
    }

    /**
     * Callback for the region fetch: stores the tree in memory, caches the whole page as JSON
     * under the key initData reads, and builds the spinners. A failure leaves the spinners empty.
     */
    class LoadCitiesCallback extends AsyncCallBack<Response<String> >{
        public LoadCitiesCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            // an anonymous TypeToken subclass keeps the generic type for Gson
            Page<CitiesDTO> citiesDTOPage = Constants.GSON_SDF.fromJson(
                    response.getData(),
                    new TypeToken<Page<CitiesDTO>>() {}.getType());
            analyseCities(citiesDTOPage.getData());
            //store the whole cities in SharedPreferences
            PreferencesUtil.putString("sp_cities_info_key", new Gson()
                    .toJson(citiesDTOPage));
            // Built after the tree is stored, because loadSpinner reads cities.
            loadSpinner();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }
}
