package cn.obrotec.sa.ui.fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    private Integer provinceId;
    private Integer cityId;
    private String strProvince;
    private String strCity;
    private String strCounty;
    private ArrayAdapter<CharSequence> province_adapter;
    private ArrayAdapter<CharSequence> city_adapter;
    private ArrayAdapter<CharSequence> county_adapter;

    List<CitiesDTO> cities;

    /**
     * These start as empty arrays rather than null, so code reading them before they are filled
     * sees zero entries instead of throwing.
     */
    private String[] willingLevelNames = new String[0];
    private String[] ageGroupNames = new String[0];
    private String[] createReasonNames = new String[0];

    /**
     * Request codes 0, 10 and 66 (RESULT_CODE_BACKUP_CAR_TYPE) must stay distinct, or results from
     * different pickers could not be told apart.
     */
    private final int RESULT_CODE_SERIAL = 0;
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
    /**
     * Two distinct values that tell the phone check which trigger started it: focus change or
     * save.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
    private final int PHONE_VALIDATE_SAVE = 2;

    private String phone;
    private String backupPhone;
    private String name;

    private boolean hasValidated = false;
    final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

    public final String REQUEST_FROM_IMPORT = "request_from_import";
    public final String REQUEST_FROM_CREATE = "request_from_create";

    @InjectView(R.id.radio_group_customer_form_new_info_fragment_replacement)
    private RadioGroup radioGroupReplacement;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
    private RadioButton radioButtonReplacementYes;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_no)
    private RadioButton radioButtonReplacementNo;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
    private LinearLayout linearLayoutBuyCar;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;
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

    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;

    private Customer customer;
    private SaleLead saleLead;
    private Serial serial;
    private Serial backupCarType;
    private MarketingCampaign marketingCampaign;

    private Customer customerAttention;
    /**
     * Holds the moment this fragment object was constructed. Nothing here moves it to midnight.
     */
    private Date todayZero = new Date();
    Long conversionHistoryId;

    public void setConversionHistoryId(Long conversionHistoryId) {
        this.conversionHistoryId = conversionHistoryId;
    }

    /**
     * Only stores the flag. It is false unless a caller sets it.
     */
    public void setIsDeal(boolean isDeal) {

        this.isDeal = isDeal;
    }

    @Override
    protected int getContentView() {
        return R.layout.customer_form_new_info_fragment;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * Always replaces the sale lead id, even with null. Name and phone are replaced only when
     * non-null.
     */
    public void setSaleleadId(String saleleadId, String name, String phone) {
        this.saleleadId = saleleadId;
        // A null name or phone leaves the value already held, so a later call without them does
        // not erase earlier data.
        if (name != null)
            this.name = name;
        if (phone != null)
            this.phone = phone;
    }

    public void setIntroducerId(String introducerId) {
        this.introducerId = introducerId;
    }

    public void setIntroducerReason(String introducerReason) {
        this.introducerReason = introducerReason;
    }

    public void setIntroducerContent(String introducerContent) {
        this.introducerContent = introducerContent;
    }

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
     * Stays 0 until setCustomerId is called.
     */
    Long customerId = 0L;
    private int initReplaceNo = 0;
    String saleleadId, introducerId, introducerReason, introducerContent, conversionId, conversionReason, conversionContent, conversionImages;
    private boolean isDeal = false;
    /**
     * Both start at -1, which is never a valid list position.
     */
    int cityI = -1, countyI = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private String[] professionNames = new String[0];

    /**
     * The order of these labels is the order they are offered in. Reordering them changes which
     * label a stored position maps to.
     */
    private String[] prePayModeNames = new String[]{"全款", "分期", "先全款后分期"};
    private String[] preOrderNames = new String[]{"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};

    private final int RESULT_CODE_BACKUP_CAR_TYPE = 66;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // -1 is 0xFFFFFFFF, opaque white. Any edit in a field using this watcher resets both
            // phone and name backgrounds, replacing whatever color was set on them before.
            editTextPhone.setBackgroundColor(-1);
            editTextName.setBackgroundColor(-1);
        }
    };

    // Restores the last accepted text whenever the new input is not a valid price.
    private TextWatcher textPriceWatcher = new TextWatcher() {
        private CharSequence tempStr;

        @Override
        public void afterTextChanged(Editable edt) {
            String temp = edt.toString();
            if (!StringUtil.isPrice(temp)) {
                // Replacing the text inside afterTextChanged fires this watcher again with the
                // restored text. That text passed isPrice before, so the nested call only records
                // it and the change stops there.
                edt.replace(0, edt.length(), tempStr, 0, tempStr.length());
            }
            // Runs after every accepted edit and after every restore, so tempStr always holds the
            // last text that passed isPrice.
            tempStr = edt.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
