/*
 * Runs the screen for creating a new sales lead or editing a stored one, chosen by the
 * "key_customer_id" extra, where 0 means create. initData fills the form from the loaded lead. It
 * preselects province, city and county from the lead, a customer from CustomerService or the
 * company settings of App.getUser_2(). The province/city/county spinners cascade through listeners
 * that read the shared cities tree and the pending indexes cityI and countyI. Saving runs
 * validatePhone, which checks local leads, local customers and then a remote lookup before
 * saveCustomer stores the lead locally with isSync false. saveCustomer then pushes the lead with a
 * remote add or update and finishes with result code 5.
 */
package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 创建线索意向客户
 *
 */
public class SaleLeadFormScreen extends Screen {

  /**
   * Disabled when save is tapped so a second tap can't start another save; every rejecting branch
   * of validatePhone turns it back on, while the accepting path ends by finishing the activity.
   */
  @InjectView(R.id.button_salelead_form_screen_save)
  private Button buttonSave;
  @InjectView(R.id.edit_text_salelead_form_screen_name)
  private EditText editTextName;
  @InjectView(R.id.edit_text_salelead_form_screen_phone)
  private EditText editTextPhone;
  /**
   * Shows why the main phone is rejected (an existing lead or card); it is set to GONE with empty
   * text whenever a check passes.
   */
  @InjectView(R.id.text_view_salelead_form_screen_other_consultant)
  private TextView textViewOtherConsultant;
  /**
   * Counterpart of textViewOtherConsultant for the backup phone, driven only by
   * validateBackupPhone.
   */
  @InjectView(R.id.text_view_salelead_form_screen_other_consultant_backup)
  private TextView textViewOtherConsultantBackup;
  @InjectView(R.id.radio_group_salelead_form_screen_sex)
  private RadioGroup radioGroupSex;
  @InjectView(R.id.radio_button_salelead_form_screen_male)
  private RadioButton radioButtonMale;
  @InjectView(R.id.radio_button_salelead_form_screen_female)
  private RadioButton radioButtonFemale;
  @InjectView(R.id.text_view_salelead_form_screen_create_reason)
  private TextView textViewCreateReason;
  @InjectView(R.id.text_view_salelead_form_screen_serial)
  private TextView textViewSerial;
  @InjectView(R.id.text_view_salelead_form_screen_profession)
  private TextView textViewProfession;
  @InjectView(R.id.edit_text_salelead_form_screen_remark)
  private EditText editTextRemark;
  /**
   * Phone label, recoloured only in edit mode when the phone field is locked.
   */
  @InjectView(R.id.text_view_salelead_form_screen_phone_)
  private TextView textViewPhone_;
  /**
   * The three spinners cascade: a province selection rebuilds the city adapter, and a city
   * selection rebuilds the county adapter (see loadSpinner).
   */
  @InjectView(R.id.spinner_text_view_salelead_form_screen_province)
  private Spinner province_spinner;
  @InjectView(R.id.spinner_text_view_salelead_form_screen_city)
  private Spinner city_spinner;
  @InjectView(R.id.spinner_text_view_salelead_form_screen_county)
  private Spinner county_spinner;
  @InjectView(R.id.edit_text_salelead_form_screen_address)
  private EditText displayAddress;
  @InjectView(R.id.edit_text_salelead_form_screen_backup_phone)
  private EditText editTextBackupPhone;
  @InjectView(R.id.edit_text_salelead_form_screen_weixin)
  private EditText editTextWeixin;
  /**
   * Holds one of prePayModeNames as text; saveCustomer maps this text back to its index before
   * storing.
   */
  @InjectView(R.id.text_view_salelead_form_screen_pre_pay_mode)
  private TextView textViewPrePayMode;

  @InjectView(R.id.text_view_salelead_form_screen_pre_order)
  private TextView textViewPreOrder;
  @InjectView(R.id.edit_text_salelead_form_screen_quoteInfo)
  private EditText editTextQuoteInfo;
  @InjectView(R.id.edit_text_salelead_form_screen_promotion)
  private EditText editTextPromotion;

  /**
   * Chosen car series, set by onActivityResult or, in edit mode, from the lead's stored car type;
   * saveCustomer reads its brand, name and id.
   */
  private Serial serial;
  /**
   * The lead being edited; initView creates a blank one and edit mode in initData replaces it with
   * the stored record, so listeners must read this field at call time rather than capture the
   * object.
   */
  private SaleLead salelead;

  /**
   * Request code passed to startActivityForResult for the brand list and matched in
   * onActivityResult.
   */
  private final int RESULT_CODE_SERIAL = 0;
  
  /**
   * Passed to validatePhone from the focus listener: the checks run and mark the field, but never
   * save.
   */
  private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
  
  /**
   * Passed to validatePhone from the save button: only this type lets a passing check go on to
   * saveCustomer.
   */
  private final int PHONE_VALIDATE_SAVE = 2;

  /**
   * Set true when a remote phone lookup succeeds and back to false whenever the main phone text
   * changes in create mode.
   */
  private boolean hasValidated = false;

  /**
   * Toast for the case where the lead is already saved locally but the upload failed or returned
   * no id.
   */
  final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

  public final String REQUEST_FROM_IMPORT = "request_from_import";

  public final String REQUEST_FROM_CREATE = "request_from_create";
  
  /**
   * Empty until an initBase callback fills it; while empty, tapping the source field refetches
   * instead of opening the dialog.
   */
  private String[] createReasonNames = new String[0];

  /**
   * Same rule as createReasonNames, for the profession field.
   */
  private String[] professionNames = new String[0];

  /** 省份的 */
  private ArrayAdapter<CharSequence> province_adapter;
  /** 城市的 */
  private ArrayAdapter<CharSequence> city_adapter;
  /** 县区的 */
  private ArrayAdapter<CharSequence> county_adapter;
  /**
   * Index of the selected province into cities; cityId below is the index into that province's
   * children, used together by the city listener.
   */
  private Integer provinceId;
  private Integer cityId;
  private String strProvince;
  private String strCity;
  private String strCounty;
  /**
   * Province list whose getChild() gives cities and whose cities' getChild() gives counties; null
   * until read from the cache or fetched.
   */
  List<CitiesDTO> cities;
  /**
   * Pending city index that the province listener applies when it rebuilds the city spinner, then
   * resets to -1; -1 means start at the first city.
   */
  int cityI = -1;
  /**
   * Pending county index read by the three-argument select; the city listener resets it to -1
   * after building the county list.
   */
  int countyI = -1;

  /**
   * Stored on the lead as an index, so order matters: index 1 means "分期", and reordering would
   * change what saved indexes show at load time.
   */
  private String[] prePayModeNames = new String[]{"全款", "分期", "先全款后分期"};

  /**
   * Stored as an index like prePayModeNames: a saved value of 2 displays "1个月内".
   */
  private String[] preOrderNames = new String[]{"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};

  /**
   * Lead id from the intent; 0 (also the default when the extra is absent) selects create mode.
   */
  Long customerId = 0L;

  @Override
  protected void initView() {
    // Fields marked with @InjectView are bound from this layout, so every view access below must
    // come after this call.
    setContentView(R.layout.salelead_form_screen);
    // Notifies the push agent that the app has started.
    PushAgent.getInstance(this).onAppStart();
    // Blank lead so the sex listener and watchers have an object before initData runs; edit mode
    // replaces it.
    this.salelead = new SaleLead();
    // The textWatcher field is already built by its field initializer, which runs before initView.
    editTextName.addTextChangedListener(textWatcher);
    editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    // Writes the chosen sex into the lead; in edit mode, initData calling setChecked fires this
    // and writes back the loaded value.
    radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // 获取被选中按钮的id
        int radioButtonId = radioGroup.getCheckedRadioButtonId();
        // 根据ID获取RadioButton的实例
        RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
        // 更新文本内容，以符合选中项
        if (radioButton.getId() == R.id.radio_button_salelead_form_screen_female) {
          // Anything other than the female button, including the male one, stores "男".
          salelead.setSex("女");
        } else {
          salelead.setSex("男");
        }
      }
    });

    // Allows 51 characters, one more than the limit, so the watcher below can see the overflow and
    // show the 50-character toast.
    editTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(51)});

    editTextRemark.addTextChangedListener(new TextWatcher() {// 监听最大输入字符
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
            // Keeps the live text so afterTextChanged can measure its length.
            temp = s;
          }

          @Override
          public void afterTextChanged(Editable s) {
            // Any edit clears a red error marker on the remark.
            editTextRemark.setBackgroundColor(Color.WHITE);
            selectionStart = editTextRemark.getSelectionStart();
            selectionEnd = editTextRemark.getSelectionEnd();
            // With 51 characters the character just before the cursor is removed; setText
            // re-enters this watcher, which then sees 50 characters and stops.
            if (temp.length() > 50) {
              s.delete(selectionStart - 1, selectionEnd);
              int tempSelection = selectionEnd;
              editTextRemark.setText(s);
              editTextRemark.setSelection(tempSelection);
              UIUtil.toastCenter("说明最多只能输入50个字");
            }
          }
        }
    );
    // setFilters replaces the whole filter array, so this 9-character limit supersedes the 8 set
    // above; the name watcher added in initData trims back to 8 with a toast.
    editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
    // Up to 11 characters for the phone; the same limit applies to the backup phone.
    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    displayAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
    editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    editTextQuoteInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    editTextPromotion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
  }

  @Override
  protected void initData() {
    // Starts the asynchronous source and profession fetches; their names arrive later, and the
    // click handlers cope with them being empty.
    initBase();
    //获取SharedPreferences中的cities_info
    try {
      // Reads the city tree cached by LoadCitiesCallback; with no cache the parse yields no page
      // and the dereference throws into the catch.
      String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
      Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(citiesJson
          , new TypeToken<Page<CitiesDTO>>() {
          }.getType());
      cities = page.getData();
    } catch (Exception e) {
      e.printStackTrace();
      cities = null;
      // A failed cache read clears cities and requests the list from the server; the callback
      // fills the spinners later.
      CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
    }

    // Spinners are built now only from a non-empty cached list; otherwise they wait for
    // LoadCitiesCallback.
    if (cities != null && cities.size() > 0) {
      loadSpinner();
    } else {
      CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
    }
    customerId = getIntent().getLongExtra("key_customer_id", 0L);
    // Create mode: only here do the phone fields get change and focus checks, since the phone is
    // locked in edit mode.
    if (customerId == 0) {// 新建
      editTextPhone.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Any change to the phone, including the normalised text that validatePhone writes back,
        // clears red markers and hasValidated.
        @Override
        public void afterTextChanged(Editable editable) {
          // 手机变了，清除UI反馈，需重新做存在性检测
          editTextPhone.setBackgroundColor(Color.WHITE);
          editTextName.setBackgroundColor(Color.WHITE);
          hasValidated = false;
        }
      });
      // When the phone loses focus the check is posted to the main looper with a 1 ms delay, so it
      // runs after the focus callback returns.
      editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  try {
                    // Skips the check once the activity is finishing, for example after cancel.
                    if(!isFinishing()) {
                      // An empty phone is not checked on focus loss; only the save path reports it
                      // as missing.
                      if(!"".equals(editTextPhone.getText().toString().trim()))
                        validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                    }
                  } catch(Exception e) {
                    e.printStackTrace();
                  }
                }
              }, 1);
            }
          }
      });
      // Same delayed focus-loss check for the backup phone, running validateBackupPhone instead.
      editTextBackupPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  try {
                    if(!isFinishing()) {
                      if(!"".equals(editTextBackupPhone.getText().toString().trim()))
                        validateBackupPhone();
                    }
                  } catch(Exception e) {
                    e.printStackTrace();
                  }
                }
              }, 1);
            }
          }
      });
      setScreenTitle("新建线索");
      // New leads start as male and take the current time as creation time.
      salelead.setSex("男");
      salelead.setCreatedOn(new Date());
      // When the city list had to be fetched remotely it is still null here, so no location is
      // preselected.
      if(cities != null) {

        // Location preference in create mode: this customer's province, city and district first,
        // else the company province and city from App.getUser_2().
        Customer cc = CustomerService.getInstance().getFirstByCustomer();
        // Province names in the same order as cities, so a match index i is also the index into
        // cities.
        CharSequence[] provinces = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
          provinces[i] = cities.get(i).getValue();
        }
        if (cc != null) {
          if (StringUtil.isNotEmpty(cc.getProvince())) {
            for (int i = 0; i < provinces.length; i++) {
              if (cc.getProvince().equals(provinces[i])) {
                // The province listener fires after this selection and rebuilds the city spinner,
                // so the city index is parked in cityI for it rather than applied here.
                province_spinner.setSelection(i);
                if (StringUtil.isNotEmpty(cc.getCity())) {
                  CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                  for (int j = 0; j < cities.get(i).getChild().size(); j++) {
                    citys[j] = cities.get(i).getChild().get(j).getValue();
                  }
                  for (int j = 0; j < citys.length; j++) {
                    if (cc.getCity().equals(citys[j])) {
                      city_spinner.setSelection(j);
                      cityI = j;
                      if (StringUtil.isNotEmpty(cc.getDistrict())) {
                        CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
                        for (int k = 0; k < cities.get(i).getChild().get(j).getChild().size(); k++) {
                          countys[k] = cities.get(i).getChild().get(j).getChild().get(k).getValue();
                        }
                        for (int k = 0; k < countys.length; k++) {
                          if (cc.getDistrict().equals(countys[k])) {
                            countyI = k;
                            // Builds the county list with countyI selected; the city listener
                            // later rebuilds it and applies countyI again before clearing it.
                            // Example: province 3, city 1, district 2 gives province 3 selected,
                            // cityI 1 and countyI 2, each consumed by the cascade.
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
        } else {
          //没有发现最近客户，则取默认值
          if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
            // Company defaults set only province and city; the county stays at the first entry of
            // the rebuilt list.
            for (int i = 0; i < provinces.length; i++) {
              if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
                province_spinner.setSelection(i);
                if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                  CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                  for (int j = 0; j < cities.get(i).getChild().size(); j++) {
                    citys[j] = cities.get(i).getChild().get(j).getValue();
                  }
                  for (int j = 0; j < citys.length; j++) {
                    // The company city matches when the city name is found anywhere in it. For
                    // example, "广东省深圳市" contains "深圳市" at index 3. The loop does not stop, so
                    // the last match wins.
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
    } else {// 修改
      // Edit mode: the form is filled from the stored lead found by customerId.
      setScreenTitle("修改线索");
      // The phone label switches to its disabled colour because the phone field is locked below.
      textViewPhone_.setTextColor(getResources().getColor(R.color.enable_color));
      salelead = SaleLeadService.getInstance().load(customerId);
      editTextName.setText(salelead.getName());
      editTextPhone.setText(salelead.getPhone());
      // A missing sex defaults to male so the equals test below has a value.
      if(salelead.getSex() == null) {
        salelead.setSex("男");
      }
      if (salelead.getSex().equals("男")) {
        radioButtonMale.setChecked(true);
      } else {
        radioButtonFemale.setChecked(true);
      }
      textViewCreateReason.setText(salelead.getSource());
      // The car type is stored as a JSON array string (see saveCustomer); when no series matches,
      // the serial text stays blank.
      serial = SerialService.getInstance().getByCarTypeJsonArray(salelead.getCarType());
      if (serial != null) {
        textViewSerial.setText(serial.getName());
      }
      if(StringUtil.isNotEmpty(salelead.getJob())){
        textViewProfession.setText(salelead.getJob());
      }
      // The phone cannot change in edit mode, and no watcher or focus check is attached to it.
      editTextPhone.setEnabled(false);
      editTextPhone.setTextColor(getResources().getColor(R.color.gray));
      if (StringUtil.isNotEmpty(salelead.getRemark())) {
        editTextRemark.setText(salelead.getRemark());
      } else {
        editTextRemark.setText("");
      }
      if(cities != null) {
        CharSequence[] provinces = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
          provinces[i] = cities.get(i).getValue();
        }
        // Location preference in edit mode: the lead's own province, then the customer's location,
        // then the company defaults.
        if (StringUtil.isNotEmpty(salelead.getProvince())) {
          for (int i = 0; i < provinces.length; i++) {
            if (salelead.getProvince().equals(provinces[i])) {
              province_spinner.setSelection(i);
              if (StringUtil.isNotEmpty(salelead.getCity())) {
                CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                for (int j = 0; j < cities.get(i).getChild().size(); j++) {
                  citys[j] = cities.get(i).getChild().get(j).getValue();
                }
                for (int j = 0; j < citys.length; j++) {
                  if (salelead.getCity().equals(citys[j])) {
                    city_spinner.setSelection(j);
                    cityI = j;
                    if (StringUtil.isNotEmpty(salelead.getDistrict())) {
                      CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
                      for (int k = 0; k < cities.get(i).getChild().get(j).getChild().size(); k++) {
                        countys[k] = cities.get(i).getChild().get(j).getChild().get(k).getValue();
                      }
                      for (int k = 0; k < countys.length; k++) {
                        if (salelead.getDistrict().equals(countys[k])) {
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
        } else {
          //线索没有省份时，如果有最近联系过的客户，则获取最近联系过的客户城市
          Customer cc = CustomerService.getInstance().getFirstByCustomer();
          if (cc != null) {
            if (StringUtil.isNotEmpty(cc.getProvince())) {
              for (int i = 0; i < provinces.length; i++) {
                if (cc.getProvince().equals(provinces[i])) {
                  province_spinner.setSelection(i);
                  if (StringUtil.isNotEmpty(cc.getCity())) {
                    CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                    for (int j = 0; j < cities.get(i).getChild().size(); j++) {
                      citys[j] = cities.get(i).getChild().get(j).getValue();
                    }
                    for (int j = 0; j < citys.length; j++) {
                      if (cc.getCity().equals(citys[j])) {
                        city_spinner.setSelection(j);
                        cityI = j;
                        if (StringUtil.isNotEmpty(cc.getDistrict())) {
                          CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
                          for (int k = 0; k < cities.get(i).getChild().get(j).getChild().size(); k++) {
                            countys[k] = cities.get(i).getChild().get(j).getChild().get(k).getValue();
                          }
                          for (int k = 0; k < countys.length; k++) {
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
          } else {
            //没有发现最近客户，则取默认值
            if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
              for (int i = 0; i < provinces.length; i++) {
                if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
                  province_spinner.setSelection(i);
                  if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                    CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                    for (int j = 0; j < cities.get(i).getChild().size(); j++) {
                      citys[j] = cities.get(i).getChild().get(j).getValue();
                    }
                    for (int j = 0; j < citys.length; j++) {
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
      if (StringUtil.isNotEmpty(salelead.getAddress())) {
        displayAddress.setText(salelead.getAddress());
      } else {
        displayAddress.setText("");
      }
      if (StringUtil.isNotEmpty(salelead.getBackupPhone())) {
        editTextBackupPhone.setText(salelead.getBackupPhone());
      } else {
        editTextBackupPhone.setText("");
      }
      if (StringUtil.isNotEmpty(salelead.getWeixin())) {
        editTextWeixin.setText(salelead.getWeixin());
      } else {
        editTextWeixin.setText("");
      }
      // Stored index into prePayModeNames: 2 displays "先全款后分期".
      if (salelead.getPrePayMode() != null) {
        textViewPrePayMode.setText(prePayModeNames[salelead.getPrePayMode()]);
      } else {
        textViewPrePayMode.setText("");
      }
      // Stored index into preOrderNames: 3 displays "3个月内".
      if (salelead.getPreOrder() != null) {
        textViewPreOrder.setText(preOrderNames[salelead.getPreOrder()]);
      } else {
        textViewPreOrder.setText("");
      }
      if (StringUtil.isNotEmpty(salelead.getQuoteInfo())) {
        editTextQuoteInfo.setText(salelead.getQuoteInfo());
      } else {
        editTextQuoteInfo.setText("");
      }
      if (StringUtil.isNotEmpty(salelead.getPromotion())) {
        editTextPromotion.setText(salelead.getPromotion());
      } else {
        editTextPromotion.setText("");
      }
    }
    // Added after any edit-mode setText, so a loaded name is not trimmed by this watcher, while
    // later typing past 8 characters removes the newest one and shows a toast.
    editTextName.addTextChangedListener(new TextWatcher() {// 监听最大输入字符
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
            editTextName.setBackgroundColor(Color.WHITE);
            selectionStart = editTextName.getSelectionStart();
            selectionEnd = editTextName.getSelectionEnd();
            // The 9-character filter lets a ninth character in, so this is where the 8-character
            // limit is enforced.
            if (temp.length() > 8) {
              s.delete(selectionStart - 1, selectionEnd);
              int tempSelection = selectionEnd;
              editTextName.setText(s);
              editTextName.setSelection(tempSelection);
              UIUtil.toastCenter("姓名最多只能输入8个字");
            }
          }
        }
    );
  }



  /**
   * Two independent requests: on success each item is saved locally and the name array is rebuilt;
   * on failure names come from the local store, so the screen still works offline after one
   * earlier success.
   */
  private void initBase() {
    CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

      @Override
      public void onSuccess(Response<String> response) {
        super.onSuccess(response);
        List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData()
            , new TypeToken<List<CreateReasonDTO>>() {
            }.getType());
        // An empty or missing result leaves the previous names in place.
        if (list != null && list.size() > 0) {
          List<String> createReasonNameList = new ArrayList<String>();
          for (CreateReasonDTO createReasonDTO : list) {
            // Storing each item here is what lets the onFailure path below find data later.
            CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
            createReasonNameList.add(createReasonDTO.getName());
          }
          // The array is replaced whole, so a dialog opened later sees the full new list.
          createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
        }

      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        // Offline fallback: names come from the items stored on an earlier success.
        List<CreateReason> list = CreateReasonService.getInstance().loadAll();
        if (list != null && list.size() > 0) {
          List<String> createReasonNameList = new ArrayList<String>();
          for (CreateReason willingLevel : list) {
            createReasonNameList.add(willingLevel.getName());
          }
          createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
        }
      }

    });

    // Same success-store and failure-fallback flow as for sources, for professions.
    ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
      @Override
      public void onSuccess(Response<String> response) {
        super.onSuccess(response);
        List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData()
            , new TypeToken<List<ProfessionDTO>>() {
            }.getType());
        if (list != null && list.size() > 0) {
          List<String> professionNameList = new ArrayList<String>();
          for (ProfessionDTO professionDTO : list) {
            ProfessionService.getInstance().save(professionDTO.toProfession());
            professionNameList.add(professionDTO.getName());
          }
          professionNames = professionNameList.toArray(new String[professionNameList.size()]);
        }

      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        List<Profession> list = ProfessionService.getInstance().loadAll();
        if (list != null && list.size() > 0) {
          List<String> professionNameList = new ArrayList<String>();
          for (Profession profession : list) {
            professionNameList.add(profession.getName());
          }
          professionNames = professionNameList.toArray(new String[professionNameList.size()]);
        }
      }

    });
  }

  /**
   * 省市区数据处理
   * @param cities
   */
  private void analyseCities(List<CitiesDTO> cities) {
    // Only stores the list; LoadCitiesCallback builds the spinners afterwards.
    this.cities = cities;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A null result, as when the picker is left without choosing, changes nothing.
    if (data != null) {
      switch (requestCode) {
        case RESULT_CODE_SERIAL:// 购车车型
          // The brand list returns the chosen series id; a missing id or one unknown to
          // SerialService leaves the previous serial and shows a toast.
          String serialId = data.getStringExtra("key_serial_id");
          if (serialId == null) {
            UIUtil.toastLong("车型选择失败");
            return;
          }
          serial = SerialService.getInstance().load(serialId);
          if (serial == null) {
            UIUtil.toastLong("车型选择失败");
            return;
          }
          textViewSerial.setText(serial.getName());
          // Clears any red error marker on the series field.
          textViewSerial.setBackgroundColor(Color.WHITE);
          break;
      }
    }
  }

  /**
   * Dispatches taps by view id: cancel, save, the two list dialogs, the series picker and the two
   * option dialogs.
   */
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.image_button_salelead_form_screen_cancel:// 取消按钮
        finish();
        break;

      case R.id.button_salelead_form_screen_save:// 保存按钮
        //防止重复点击保存
        buttonSave.setEnabled(false);
        // The save runs only after the phone checks pass; see validatePhone for which outcomes
        // continue to saveCustomer.
        validatePhone(PHONE_VALIDATE_SAVE);
        break;
      case R.id.text_view_salelead_form_screen_profession: //点击客户职业
        // With no names loaded yet the tap refetches, and the next tap after the data arrives
        // opens the dialog.
        if (professionNames.length == 0) {
          initBase();
        } else {
          // -1 opens the dialog with nothing checked; otherwise the lead's current job is
          // preselected.
          int professioncheckedItem = -1;
          if (salelead.getJob() != null) {
            for (int i = 0; i < professionNames.length; i++) {
              if (professionNames[i].equals(salelead.getJob())) {
                professioncheckedItem = i;
                break;
              }
            }
          }
          UIUtil.singleChoice(SaleLeadFormScreen.this, "选择职业", null
              , null, null, null
              , null, professionNames
              , professioncheckedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int position) {
                  // The chosen name goes both to the field and to the lead, so saveCustomer needs
                  // no further mapping for it.
                  textViewProfession.setText(professionNames[position]);
                  salelead.setJob(professionNames[position]);
                  di.dismiss();
                }
              }
          );
        }
        break;
      case R.id.text_view_salelead_form_screen_create_reason:// 创建理由
        if (createReasonNames.length == 0) {
          initBase();
        } else {
          // Same preselection rule as for professions, matching the lead's source.
          int createReasoncheckedItem = -1;
          if (salelead.getSource() != null) {
            for (int i = 0; i < createReasonNames.length; i++) {
              if (createReasonNames[i].equals(salelead.getSource())) {
                createReasoncheckedItem = i;
                break;
              }
            }
          }
          UIUtil.singleChoice(SaleLeadFormScreen.this, "选择客户来源", null
              , null, null, null
              , null, createReasonNames
              , createReasoncheckedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int position) {
                  textViewCreateReason.setText(createReasonNames[position]);
                  salelead.setSource(createReasonNames[position]);
                  di.dismiss();
                }
              }
          );
        }
        break;
      case R.id.text_view_salelead_form_screen_serial: // 购车车型
        // The brand list returns its choice to onActivityResult under RESULT_CODE_SERIAL.
        Intent intent = new Intent(this, BrandListScreen.class);
        startActivityForResult(intent, RESULT_CODE_SERIAL);
        break;
      case R.id.text_view_salelead_form_screen_pre_pay_mode:// 购买方式
        showPrePayModeDialog();
        break;
      case R.id.text_view_salelead_form_screen_pre_order:// 拟购时间
        showPreOrderDialog();
        break;
    }
  }

  /**
   * Checks run in order and the first failure stops the chain: empty, shorter than 6, an existing
   * local lead, an existing local customer, then a remote lookup. Only a clean remote answer or a
   * remote failure can reach saveCustomer, and only for PHONE_VALIDATE_SAVE.
   */
  private void validatePhone(final int type) {
    // Normalises the phone through the StringUtil helpers and writes it back; in create mode that
    // setText fires the phone watcher, which clears hasValidated before the lookup.
    String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
    editTextPhone.setText(phone);
    // 1. 本地号码存在性检测
    if (editTextPhone.getText() == null || "".equals(editTextPhone.getText().toString())) {
      UIUtil.toastCenter("手机号码不能为空");
      editTextPhone.setBackgroundColor(Color.RED);
      editTextPhone.requestFocus();
      buttonSave.setEnabled(true);
    } else {
      editTextPhone.setBackgroundColor(Color.WHITE);
      // Length is checked on the normalised text: "12345" is rejected, "123456" passes on.
      if (phone.length() < 6) {
        UIUtil.toastCenter("号码至少6位");
        editTextPhone.setBackgroundColor(Color.RED);
        editTextPhone.requestFocus();
        buttonSave.setEnabled(true);
      } else {
        editTextPhone.setBackgroundColor(Color.WHITE);
        salelead.setPhone(phone);
        // Conflict rule: a new lead (null id) clashes with any match, and an existing lead clashes
        // only with a match whose id differs. Editing id 7 and finding id 7 passes; finding id 9
        // is rejected.
        final SaleLead search = SaleLeadService.getInstance().getByPhoneOwn(phone);
        if ((salelead.getId() == null && search != null)
            || (salelead.getId() != null && search != null
            && search.getId() != null && salelead.getId().intValue() != search.getId().intValue())) {
          textViewOtherConsultant.setText("号码是" + App.getUser_2().getName() + "的线索");
          textViewOtherConsultant.setVisibility(View.VISIBLE);
          editTextPhone.setBackgroundColor(Color.RED);
          editTextPhone.requestFocus();
          buttonSave.setEnabled(true);
        } else {
          textViewOtherConsultant.setText("");
          textViewOtherConsultant.setVisibility(View.GONE);
          editTextPhone.setBackgroundColor(Color.WHITE);
          // A local customer with this phone blocks the lead as already carded.
          final Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);
          if (searchCustomer != null) {
            textViewOtherConsultant.setText("号码已被" + App.getUser_2().getName() + "建卡");
            textViewOtherConsultant.setVisibility(View.VISIBLE);
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
            buttonSave.setEnabled(true);
          } else {
            textViewOtherConsultant.setText("");
            textViewOtherConsultant.setVisibility(View.GONE);
            editTextPhone.setBackgroundColor(Color.WHITE);

            // Remote check: runs only when both local checks passed.
            CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
              @Override
              public void onSuccess(Response<CustomerDTO> response) {
                super.onSuccess(response);
                hasValidated = true;
                // A remote record blocks only new leads; in edit mode a remote match is ignored
                // and the save goes ahead.
                if(response != null && response.getData() != null
                    && salelead.getId() == null) {
                  Customer customerRemote = response.getData().toCustomer();
                  customerRemote.getConsultant();
                  String toast;
                  // A remote record of type "线索" is reported with its creator, any other type with
                  // its consultant; a null name becomes an empty string.
                  if("线索".equals(customerRemote.getType())) {
                    toast = "号码是" + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
                  } else {
                    toast = "号码已被" + (customerRemote.getConsultant() == null ?  "" : customerRemote.getConsultant()) + "建卡";
                  }
                  textViewOtherConsultant.setText(toast);
                  editTextPhone.setBackgroundColor(Color.RED);
                  textViewOtherConsultant.setVisibility(View.VISIBLE);
                  editTextPhone.requestFocus();
                  buttonSave.setEnabled(true);
                } else {
                  textViewOtherConsultant.setText("");
                  textViewOtherConsultant.setVisibility(View.GONE);
                  if(type == PHONE_VALIDATE_SAVE) {
                    saveCustomer();
                  }
                }
              }
              @Override
              public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed lookup does not block the save, so the lead can still be saved offline.
                if(type == PHONE_VALIDATE_SAVE) {
                  saveCustomer();
                }
              }
            });
          }
        }
      }
    }
  }

  /**
   * Copies the form into the lead, saves it locally as unsynced, then adds it remotely when it has
   * no remote id or updates it otherwise. Both outcomes of either request close the loading
   * dialog, set result 5 and finish.
   */
  private void saveCustomer() {
    textViewOtherConsultant.setVisibility(View.GONE);
    editTextPhone.setBackgroundColor(Color.WHITE);
    salelead.setName(editTextName.getText().toString().trim());
    // The car type becomes a three-string JSON array of brand, brand and name: brand "B" and
    // series "N" give ["B","B","N"].
    if (!textViewSerial.getText().toString().equals("")) {
      JsonArray array = new JsonArray();
      JsonPrimitive element = new JsonPrimitive(serial.getBrand());
      array.add(element);
      array.add(element);
      element = new JsonPrimitive(serial.getName());
      array.add(element);
      salelead.setCarType(array.toString());
      salelead.setSerialId(serial.getId());
    }
    // The remark is copied only when non-empty; the other text fields below are set to "" when
    // empty.
    if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
      salelead.setRemark(editTextRemark.getText().toString());
    }
    // Location comes straight from the spinners' current selections, not from strProvince, strCity
    // or strCounty.
    if (province_spinner != null && province_spinner.getSelectedItem() != null) {
      salelead.setProvince(province_spinner.getSelectedItem().toString());
    }
    if (city_spinner != null && city_spinner.getSelectedItem() != null) {
      salelead.setCity(city_spinner.getSelectedItem().toString());
    }
    // With no county list or no selection the district is stored as "".
    if (county_spinner != null && county_spinner.getSelectedItem() != null) {
      salelead.setDistrict(county_spinner.getSelectedItem().toString());
    } else {
      salelead.setDistrict("");
    }
    if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
      salelead.setAddress(displayAddress.getText().toString());
    } else {
      salelead.setAddress("");
    }
    if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())) {
      salelead.setBackupPhone(editTextBackupPhone.getText().toString());
    } else {
      salelead.setBackupPhone("");
    }
    if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())) {
      salelead.setWeixin(editTextWeixin.getText().toString());
    } else {
      salelead.setWeixin("");
    }
    if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())) {
      salelead.setQuoteInfo(editTextQuoteInfo.getText().toString());
    } else {
      salelead.setQuoteInfo("");
    }
    if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())) {
      salelead.setPromotion(editTextPromotion.getText().toString());
    } else {
      salelead.setPromotion("");
    }
    // The option text is mapped back to its index; text matching no name leaves the previous
    // index.
    if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
      for (int i = 0; i < prePayModeNames.length; i++) {
        if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
          salelead.setPrePayMode(i);
        }
      }
    }
    if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
      for (int i = 0; i < preOrderNames.length; i++) {
        if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
          salelead.setPreOrder(i);
        }
      }
    }
    // The lead is stored as unsynced before any upload, so a failed or interrupted request still
    // leaves it marked unsynced locally.
    salelead.setIsSync(false);
    SaleLeadService.getInstance().save(salelead);
    // The loading dialog and keypad hiding are skipped when the activity is already finishing.
    if(!isFinishing()){
      UIUtil.showLoadingDialog(this);
      UIUtil.hideKeypad(this);
    }
    // 远程提交
    if (salelead.getRemoteId() == null) {
      SaleLeadRemoteService.getInstance().add(salelead,
          new AsyncCallBack<Response<JsonObject>>() {

            @Override
            public void onSuccess(Response<JsonObject> response) {
              super.onSuccess(response);
              String customerId = null;
              try {
                // The new remote id is read from "_id"; any failure here, such as missing data or
                // key, leaves it null and shows the stored-locally toast.
                customerId = response.getData().get("_id").getAsString();
              } catch (Exception e) {
                UIUtil.toastCenter(uploadErrorToast);
              }
              if(customerId == null || customerId.equals("")) {
                UIUtil.toastCenter(uploadErrorToast);
              } else {
                // Only a non-empty id marks the lead synced and stores the remote id locally.
                salelead.setIsSync(true);
                salelead.setRemoteId(customerId);
                SaleLeadService.getInstance().save(salelead);
              }
              UIUtil.dismissLoadingDialog();
              // Result code 5 is returned on every success and failure path of both requests.
              setResult(5);
              finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
              super.onFailure(t, errorNo, strMsg);
              // For 103000 the server message is shown; for 103003 the server message is shown and
              // then the stored-locally toast too; any other code shows only the stored-locally
              // toast.
              if (errorNo == 103003) {
                UIUtil.toastLong(strMsg);
              }
              if (errorNo == 103000) {
                UIUtil.toastLong(strMsg);
              } else {
                UIUtil.toastLong(uploadErrorToast);
              }
              setResult(5);
              UIUtil.dismissLoadingDialog();
              finish();
            }
          });
    } else {
      SaleLeadRemoteService.getInstance().update(
          salelead, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
              super.onSuccess(response);
              // A successful update marks the lead synced and saves it again locally.
              salelead.setIsSync(true);
              SaleLeadService.getInstance().save(salelead);
              UIUtil.dismissLoadingDialog();
              setResult(5);
              finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
              super.onFailure(t, errorNo, strMsg);
              // On failure the lead stays unsynced locally and the screen still closes.
              UIUtil.toastLong(uploadErrorToast);
              UIUtil.dismissLoadingDialog();
              setResult(5);
              finish();
            }
          });
    }
  }

  /**
   * Shared name watcher: a name edit clears red markers on both the name and phone fields.
   */
  private TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // 姓名变了，清除UI反馈
      editTextPhone.setBackgroundColor(Color.WHITE);
      editTextName.setBackgroundColor(Color.WHITE);

    }
  };

  /**
   * 当activity进入onResume状态
   */
  @Override
  protected void onResume() {
      super.onResume();
      // Starts analytics tracking for this page; onPause ends it under the same page name.
      MobclickAgent.onPageStart("SaleLeadFormScreen");
      MobclickAgent.onResume(this);
  }

  /**
   * 当activity进入onPause状态
   */
  @Override
  protected void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd("SaleLeadFormScreen");
      MobclickAgent.onPause(this);
  }

  /**
   * Builds the province spinner from cities and chains the listeners: each province selection
   * rebuilds the city adapter and installs a new city listener, which in turn rebuilds the county
   * adapter.
   */
  private void loadSpinner() {
    province_spinner.setPrompt("请选择省份");

    CharSequence[] strings = new CharSequence[cities.size()];
    for (int i = 0; i < cities.size(); i++){
      strings[i] = cities.get(i).getValue();
    }

    //为省份Spinner设置数据
    province_adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, strings);
    //为省份设置下拉样式
    province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    //为省份Spinner绑定适配器
    province_spinner.setAdapter(province_adapter);

    province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes cities directly, since the adapter was built in the same order.
            provinceId = province_spinner.getSelectedItemPosition();
            strProvince = province_spinner.getSelectedItem().toString();
            Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
            //当省份选择后，设置城市的数据
            city_spinner.setPrompt("请选择城市");

            //设置省份对应的城市数据
            CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
            for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
              strings[i] = cities.get(provinceId).getChild().get(i).getValue();
            }
            // Applies a pending city index from initData and then clears it, so a later manual
            // province change starts at the first city.
            select(city_spinner, city_adapter, strings, cityI);
            cityI = -1;
            // A new listener replaces the old one each time; provinceId is read when it fires, not
            // when it is installed.
            city_spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                  @Override
                  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    cityId = city_spinner.getSelectedItemPosition();
                    strCity = city_spinner.getSelectedItem().toString();
                    Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
                    //当城市选择后，设置县区的数据
                    county_spinner.setPrompt("请选择县区");

                    //設置縣區
                    CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
                    for (int i = 0; i < cities.get(provinceId).getChild().get(cityId).getChild().size(); i++) {
                      strings[i] = cities.get(provinceId).getChild().get(cityId).getChild().get(i).getValue();
                    }
                    // The three-argument select applies countyI, the pending county index set by
                    // initData.
                    select(county_spinner, county_adapter, strings);
                    countyI = -1;
                    county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                      @Override
                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Records the county name whenever the user picks a county.
                        strCounty = county_spinner.getSelectedItem().toString();
                      }

                      @Override
                      public void onNothingSelected(AdapterView<?> parent) {

                      }
                    });

                  }

                  @Override
                  public void onNothingSelected(AdapterView<?> parent) {
                  }
                }
            );
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });
  }

  /**
   * 为Spinner设置数据并指定被选中的项
   * @param spin
   * @param adapter
   * @param arry
   * @param pos
   */
  private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos) {
    //此处进行项目增加
    ArrayAdapter<CharSequence> adapter_ = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
    //设置下拉样式
    adapter_.setDropDownViewResource(R.layout.spinner_dropdown_item);
    //为Spinner绑定适配器
    spin.setAdapter(adapter_);
    if (pos != -1) {
      spin.setSelection(pos, true);
    }
  }

  /**
   * 为Spinner设置数据并选中countyI指定的项
   * @param spin
   * @param adapter
   * @param arry
   */
  private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry) {
    //此处进行项目增加
    ArrayAdapter<CharSequence> adapter_ = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
    //设置下拉样式
    adapter_.setDropDownViewResource(R.layout.spinner_dropdown_item);
    //为Spinner绑定适配器
    spin.setAdapter(adapter_);
    if (countyI != -1) {
      spin.setSelection(countyI, true);
    }
  }

  /**
   * Opens the option dialog preselected with the lead's current payment mode, or none when null; a
   * null or empty choice is refused with a toast, otherwise the text and its index are both
   * stored.
   */
  private void showPrePayModeDialog() {
    new PreDialog(this, "选择购买方式",
        salelead.getPrePayMode() == null ? null : prePayModeNames[salelead.getPrePayMode()],
        prePayModeNames, textViewPrePayMode, new PreDialog.PreSaveListener() {
      @Override
      public boolean save(String Pre) {
        if (Pre == null || "".equals(Pre)) {
          UIUtil.toastLong("请选择购买方式");
          return false;
        } else {
          textViewPrePayMode.setText(Pre);
          for (int i = 0; i < prePayModeNames.length; i++) {
            if (Pre.equals(prePayModeNames[i])) {
              salelead.setPrePayMode(i);
            }
          }
          return true;
        }
      }
    });
  }

  /**
   * Same dialog flow as showPrePayModeDialog, over preOrderNames.
   */
  private void showPreOrderDialog() {
    new PreDialog(this, "选择拟购时间",
        salelead.getPreOrder() == null ? null : preOrderNames[salelead.getPreOrder()],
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
              salelead.setPreOrder(i);
            }
          }
          return true;
        }
      }
    });
  }

  /**
   * Focus-loss check for the backup phone: normalise and require at least 6 digits, then a local
   * customer check, then a remote lookup. Only the backup field's colour and message change; the
   * save path does not read the result and the save button is not affected.
   */
  private void validateBackupPhone(){
    String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextBackupPhone.getText().toString().trim()));
    // The backup field has no text watcher, so writing the normalised number back resets nothing
    // else.
    editTextBackupPhone.setText(phone);
    if (phone.length() < 6) {
      UIUtil.toastCenter("号码至少6位");
      editTextBackupPhone.setBackgroundColor(Color.RED);
      editTextBackupPhone.requestFocus();
    } else {
      editTextBackupPhone.setBackgroundColor(Color.WHITE);
      salelead.setBackupPhone(phone);
      final Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);
      if (searchCustomer != null) {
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
            // As with the main phone, a remote record is reported only for new leads.
            if(response != null && response.getData() != null
                && salelead.getId() == null) {
              Customer customerRemote = response.getData().toCustomer();
              // A remote lead is reported with its creator.
              if (customerRemote.getType() != null
                  && "线索".equals(customerRemote.getType())) {
                String toast = "号码是" + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
                textViewOtherConsultantBackup.setText(toast);
                textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                editTextBackupPhone.requestFocus();
                editTextBackupPhone.setBackgroundColor(Color.RED);
              } else if(customerRemote.getConsultantId() != null) {
                if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
                  String toast = "号码已被" + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "建卡";
                  textViewOtherConsultantBackup.setText(toast);
                  textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                  editTextBackupPhone.requestFocus();
                  editTextBackupPhone.setBackgroundColor(Color.RED);
                } else {
                  // The current user's own customer with no remote id is saved locally and a toast
                  // says it was pulled from the server.
                  if(customerRemote.getRemoteId() == null) {
                    showDuplicateToast(customerRemote);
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

          // A failed lookup leaves the backup field as it was.
          @Override
          public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
          }
        });
      }
    }
  }

  /**
   * Handles the remote city list: stores it, caches its JSON for the next launch, then builds the
   * spinners; it runs after initData's preselection, so nothing is preselected this time.
   */
  class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
    public LoadCitiesCallback() {
    }

    @Override
    public void onSuccess(Response<String> response) {
      super.onSuccess(response);
      Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(response.getData()
          , new TypeToken<Page<CitiesDTO>>() {
          }.getType());
      analyseCities(page.getData());
      // Written with a plain Gson and read back in initData through Constants.GSON_SDF under the
      // same key.
      PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(page));
      loadSpinner();// 数据加载
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
      super.onFailure(t, errorNo, strMsg);
    }
  }

}
