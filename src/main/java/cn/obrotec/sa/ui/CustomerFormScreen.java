/*
 * Activity screen for creating a new sales customer or editing a stored one, together with the
 * first contact record (a History) of any customer that has no remote id yet. initView creates a
 * blank Customer and wires the field listeners. initData then either fills that customer with
 * defaults or replaces it with the stored record and fills the form, and initBase loads the
 * willing-level, create-reason and age-group pick lists from the server, falling back to the local
 * copies. Saving is a chain: onClick checks the name, validatePhone checks the phone locally and
 * then remotely, and only then does saveCustomer check the remaining fields, store the record
 * locally and upload it. The fields customer, history, serial and hasValidated are shared by all
 * of these steps and by the dialog callbacks.
 */
package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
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
 * Uses the Screen base for setScreenTitle and for the initView and initData hooks. onClick
 * receives the clicks of the form's views and picks the action by view id.
 */
public class CustomerFormScreen extends Screen
{
    /**
     * The listener set in initView turns the checked button into customer.setSex. initData sets
     * the starting check from the stored sex.
     */
    @InjectView(R.id.radio_group_customer_form_screen_sex)
    private RadioGroup radioGroupSex;

    @InjectView(R.id.radio_button_customer_form_screen_male)
    private RadioButton radioButtonMale;

    @InjectView(R.id.radio_button_customer_form_screen_female)
    private RadioButton radioButtonFemale;

    @InjectView(R.id.edit_text_customer_form_screen_name)
    private EditText editTextName;

    /**
     * Phone input. validatePhone normalizes its text and writes it back. It is disabled when an
     * existing customer is edited.
     */
    @InjectView(R.id.edit_text_customer_form_screen_phone)
    private EditText editTextPhone;

    /**
     * Shows the age group picked from ageGroupNames. The picker callback keeps this text equal to
     * customer.getAge.
     */
    @InjectView(R.id.text_view_customer_form_screen_age_group)
    private TextView textViewAgeGroup;

    /**
     * Date texts use the Constants.SDF_YMD format. An empty text means no date is set, and onClick
     * uses that to choose between opening the picker and offering clear or re-pick.
     */
    @InjectView(R.id.text_view_customer_form_screen_arrive_task_date)
    private TextView textViewArriveTaskDate;

    @InjectView(R.id.text_view_customer_form_screen_retouch_task_date)
    private TextView textViewRetouchTaskDate;

    /**
     * Test-drive model. Its row is shown only while the contact type is the arrive-at-shop option.
     */
    @InjectView(R.id.text_view_customer_form_screen_try_serial)
    private TextView textViewArriveTrySerial;

    @InjectView(R.id.text_view_customer_form_screen_create_reason)
    private TextView textViewCreateReason;

    @InjectView(R.id.edit_text_customer_form_screen_content)
    private EditText editTextContent;

    @InjectView(R.id.text_view_customer_form_screen_willing_level)
    private TextView textViewWillingLevel;

    /**
     * saveCustomer treats an empty text here as "no intended model chosen", so this text and the
     * serial field are always set together.
     */
    @InjectView(R.id.text_view_customer_form_screen_serial)
    private TextView textViewSerial;

    /**
     * Holds the three contact-type buttons. The chosen type is stored as text in
     * history.getReason, not read back from the group at save time.
     */
    @InjectView(R.id.radio_group_customer_form_screen_history_reason)
    private RadioGroup radioGroupHistoryReason;

    @InjectView(R.id.text_view_customer_form_screen_replace)
    private TextView textViewReplace;

    /**
     * Shows which other person already holds the typed phone number. validatePhone shows and hides
     * it.
     */
    @InjectView(R.id.text_view_customer_form_screen_other_consultant)
    private TextView textViewOtherConsultant;

    /**
     * Disabled when save is clicked so the asynchronous checks cannot be started twice. Each
     * failing check turns it back on.
     */
    @InjectView(R.id.button_customer_form_screen_save)
    private Button buttonSave;

    /* add opt info */
    @InjectView(R.id.text_view_customer_form_screen_add_more)
    private TextView textViewAddMore;
    /**
     * Container for the optional rows below it. It is visible exactly when at least one optional
     * row has been shown.
     */
    @InjectView(R.id.linear_layout_customer_form_screen_more)
    private LinearLayout linearLayoutMore;
    @InjectView(R.id.linear_layout_customer_form_screen_job)
    private LinearLayout linearLayoutJob;
    @InjectView(R.id.linear_layout_customer_form_screen_replace)
    private LinearLayout linearLayoutReplace;
    @InjectView(R.id.linear_layout_customer_form_screen_own_car)
    private LinearLayout linearLayoutOwnCar;
    @InjectView(R.id.linear_layout_customer_form_screen_buy_reason)
    private LinearLayout linearLayoutBuyReason;
    @InjectView(R.id.linear_layout_customer_form_screen_budget)
    private LinearLayout linearLayoutBudget;
    @InjectView(R.id.linear_layout_customer_form_screen_compare_car)
    private LinearLayout linearLayoutCompareCar;
    @InjectView(R.id.linear_layout_customer_form_screen_remark)
    private LinearLayout linearLayoutRemark;
    @InjectView(R.id.linear_layout_customer_form_screen_try_serial)
    private LinearLayout linearLayoutArriveTrySerial;
    @InjectView(R.id.linear_layout_customer_form_screen_history_info_1)
    private LinearLayout linearLayoutHistory1;
    @InjectView(R.id.linear_layout_customer_form_screen_history_info_2)
    private LinearLayout linearLayoutHistory2;
    /**
     * The history title and its two rows are hidden when editing a customer that already has a
     * remote id, because that customer's contact record is not edited here.
     */
    @InjectView(R.id.text_view_customer_form_screen_history_title)
    private TextView textViewHistoryTile;
    @InjectView(R.id.radio_button_customer_form_screen_contact_out)
    private RadioButton radioButtonContactOut;
    @InjectView(R.id.radio_button_customer_form_screen_contact_in)
    private RadioButton radioButtonContactIn;
    @InjectView(R.id.radio_button_customer_form_screen_contact_arrive)
    private RadioButton radioButtonContactArrive;
    @InjectView(R.id.edit_text_customer_form_screen_job)
    private EditText editTextJob;
    @InjectView(R.id.edit_text_customer_form_screen_own_car)
    private EditText editTextOwnCar;
    @InjectView(R.id.edit_text_customer_form_screen_buy_reason)
    private EditText editTextBuyReason;
    @InjectView(R.id.edit_text_customer_form_screen_budget)
    private EditText editTextBudget;
    @InjectView(R.id.edit_text_customer_form_screen_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_form_screen_remark)
    private EditText editTextRemark;

    /**
     * Holds the instant this screen object was created. Both date pickers reject any date before
     * that instant.
     */
    private Date todayZero = new Date();
    /**
     * Labels for the optional-info dialog. Index i here must match checkedItems[i] and the row
     * that the confirm callback in onClick shows for that index (0 job, 1 replace, 2 own car, 3
     * buy reason, 4 budget, 5 compare car, 6 remark).
     */
    private String[] options = { "职        业", "是否置换", "拥车记录", "购车原因", "客户预算", "对比车型", "说        明" };
    /**
     * Checked state of the optional-info dialog. It is kept between openings of the dialog, and
     * only the dialog's listeners change it.
     */
    boolean[] checkedItems = new boolean[7];

    /**
     * Pick-list labels. They stay empty until the matching initBase callback replaces them, so a
     * picker opened earlier has no entries to choose from.
     */
    private String[] willingLevelNames = new String[] {};
    private String[] ageGroupNames = new String[] {};
    private String[] createReasonNames = new String[] {};
    /**
     * These labels are stored as they are into customer.setReplace, and the picker finds the
     * current choice by matching this text.
     */
    private String[] replaceNames = new String[] { "不置换", "置换" };

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. One picks
     * the intended model, the other the test-drive model.
     */
    private final int RESULT_CODE_SERIAL = 0;
    private final int RESULT_CODE_TRY_CAR = 1;
    /**
     * Modes for validatePhone. Only PHONE_VALIDATE_SAVE goes on to saveCustomer once the checks
     * pass.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
    private final int PHONE_VALIDATE_SAVE = 2;

    /**
     * The record being edited. It is created in initView and is either filled with defaults or
     * replaced by the stored record in initData.
     */
    private Customer customer;
    private String name;
    private String phone;
    /**
     * Contact record saved along with a customer that has no remote id yet. It stays null when
     * editing an uploaded customer. The history rows are hidden then, and saveCustomer uses it
     * only when remoteId is null.
     */
    private History history;
    /**
     * Intended model. saveCustomer reads its brand, name and id to build the customer's carType
     * and serialId.
     */
    private Serial serial;
    /**
     * Set to true only by a successful remote phone query. Any change to the phone text sets it
     * back to false, and while it is false, clicks on other controls and sex changes run the phone
     * check again.
     */
    private boolean hasValidated = false;

    /**
     * Shown when the upload fails or returns no customer id. The record is already stored locally
     * by then.
     */
    final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

    public final String REQUEST_FROM_IMPORT = "request_from_import";
    public final String REQUEST_FROM_CREATE = "request_from_create";

    @Override
    protected void initView()
    {
        // Layout must be set before the injected views are used below.
        setContentView(R.layout.customer_form_screen);
        PushAgent.getInstance(this).onAppStart();
        customer = new Customer();
        // Requires the launching intent to carry an extras bundle, because getExtras is
        // dereferenced directly.
        name = getIntent().getExtras().getString("key_customer_name");
        phone = getIntent().getExtras().getString("key_customer_phone");
        if (name != null && !"".equals(name))
        {
            editTextName.setText(name);
        }
        // A phone number passed in is checked at once, so a duplicate is flagged before the user
        // edits anything.
        if (phone != null && !"".equals(phone))
        {
            editTextPhone.setText(phone);
            if (!isFinishing())
            {
                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);

            }
        }

        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {

                // Reads the checked id from the group itself. Any checked button other than the
                // female one sets male.
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                // 根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton)findViewById(radioButtonId);
                if (rb.getId() == R.id.radio_button_customer_form_screen_female)
                {
                    customer.setSex("女");
                }
                else
                {
                    customer.setSex("男");
                }
                // Changing the sex also triggers the phone check when it has not yet passed, so
                // duplicates show early.
                if (!hasValidated)
                {
                    validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                }
            }
        });

        // Shared watcher for name and content. Any edit clears the red error highlights left by
        // the save checks on all three fields.
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                editTextContent.setBackgroundColor(Color.WHITE);
            }
        };
        // 姓名
        editTextName.addTextChangedListener(textWatcher);
        // 客户电话
        editTextPhone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            // Besides clearing highlights, any phone change makes the last check void. This
            // includes the setText done inside validatePhone, so hasValidated becomes true only
            // when the remote query answers after that write.
            @Override
            public void afterTextChanged(Editable editable)
            {
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                editTextContent.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });
        // 商谈信息
        editTextContent.addTextChangedListener(textWatcher);
        // When the phone field loses focus, the check is posted to run on a later pass of the main
        // loop, after the focus change is handled. It is skipped if the screen is finishing by
        // then.
        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean state)
            {
                if (!state)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!isFinishing())
                            {
                                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                            }
                        }
                    }, 1);// .postDelayed的意思 如1000=1s
                }
            }
        });

    }

    @Override
    protected void initData()
    {
        // Reads the same extra as initView, so a passed phone is set again here.
        String phone = getIntent().getStringExtra("key_customer_phone");
        if (phone != null)
        {
            editTextPhone.setText(phone);
        }
        // An id of 0, which is also the default when the extra is absent, selects create mode. Any
        // other id loads that customer for editing.
        Long customerId = getIntent().getLongExtra("key_customer_id", 0);
        if (customerId == 0)
        {
            setScreenTitle("新建客户");

            // Defaults for a new customer. It is owned by the current user as consultant, which
            // the edit-mode ownership check relies on.
            customer.setSex("男");
            customer.setStatus("有效客户");
            customer.setCreatedOn(new Date());
            customer.setUser(App.getUser_2());
            customer.setConsultant(App.getUser_2().getName());
            customer.setConsultantId(App.getUser_2().getId());

            // A fresh contact record dated now and marked unsynced. saveCustomer fills its
            // description and customer phone.
            history = new History();
            history.setUserPhone(App.getUser_2().getPhone());
            history.setContactOn(new Date());
            history.setUser(App.getUser_2());
            history.setIsSync(false);

        }
        else
        {
            // 修改
            setScreenTitle("修改客户");
            // 查询销售机会
            customer = CustomerService.getInstance().load(customerId);

            // Only a customer not yet uploaded (no remote id) gets its contact record edited here.
            // An uploaded customer skips this and has the history section hidden.
            if (customer != null && customer.getRemoteId() == null)
            {
                // The first stored history is reused so notes saved earlier but not uploaded
                // appear again. If there is none, a fresh one is built as in create mode.
                history = HistoryService.getInstance().getFirstByCustomerId(customer.getId());
                if (history == null)
                {
                    history = new History();
                    history.setUserPhone(App.getUser_2().getPhone());
                    history.setContactOn(new Date());
                    history.setUser(App.getUser_2());
                    history.setIsSync(false);
                }
                else
                {
                    editTextContent.setText(history.getDescription());
                    if (history.getRetouchOn() != null)
                    {
                        textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(history.getRetouchOn()));
                    }
                    if (history.getShopVisitOn() != null)
                    {
                        textViewArriveTaskDate.setText(Constants.SDF_YMD.format(history.getShopVisitOn()));
                    }

                    if (history.getTrySerial() != null)
                    {
                        textViewArriveTrySerial.setText(history.getTrySerial().getName());
                    }
                    if (history.getReason() != null)
                    {
                        // Maps the stored contact-type text back to its radio button. Any other
                        // text leaves the group unchecked.
                        if (history.getReason().equals("去电"))
                        {
                            radioGroupHistoryReason.check(R.id.radio_button_customer_form_screen_contact_out);
                        }
                        else if (history.getReason().equals("来电"))
                        {
                            radioGroupHistoryReason.check(R.id.radio_button_customer_form_screen_contact_in);
                        }
                        else if (history.getReason().equals("到店"))
                        {
                            radioGroupHistoryReason.check(R.id.radio_button_customer_form_screen_contact_arrive);
                        }
                    }
                }
            }
            else
            {
                textViewHistoryTile.setVisibility(View.GONE);
                linearLayoutHistory1.setVisibility(View.GONE);
                linearLayoutHistory2.setVisibility(View.GONE);
            }
            // Only the consultant who owns the customer may edit it. Others get a message and the
            // screen closes before any field is filled.
            if (!App.getUser_2().getId().equals(customer.getConsultantId()))
            {
                UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改");
                finish();
                return;
            }

            editTextName.setText(customer.getName());
            editTextPhone.setText(customer.getPhone());
            // A missing sex is stored as male so the radio check below always has a value.
            if (customer.getSex() == null)
            {
                customer.setSex("男");
            }
            if (customer.getSex().equals("男"))
            {
                radioButtonMale.setChecked(true);
            }
            else
            {
                radioButtonFemale.setChecked(true);
            }
            textViewAgeGroup.setText(customer.getAge());
            textViewCreateReason.setText(customer.getCreateReason());
            textViewWillingLevel.setText(customer.getWillingLevel());
            // The intended model is looked up from the stored carType JSON. If none is found, the
            // model text stays empty and saveCustomer will ask for a pick.
            serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
            if (serial != null)
            {
                textViewSerial.setText(serial.getName());
            }

            // 附加信息
            boolean showMore = false;
            // Each optional value that is not empty shows its row with the value. showMore then
            // reveals the container if any row was shown.
            if (StringUtil.isNotEmpty(customer.getJob()))
            {
                showMore = true;
                editTextJob.setText(customer.getJob());
                linearLayoutJob.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getReplace()))
            {
                showMore = true;
                textViewReplace.setText(customer.getReplace());
                linearLayoutReplace.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getOwnCar()))
            {
                showMore = true;
                editTextOwnCar.setText(customer.getOwnCar());
                linearLayoutOwnCar.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getReason()))
            {
                showMore = true;
                editTextBuyReason.setText(customer.getReason());
                linearLayoutBuyReason.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getBudget()))
            {
                showMore = true;
                editTextBudget.setText(customer.getBudget());
                linearLayoutBudget.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getCompareCar()))
            {
                showMore = true;
                editTextCompareCar.setText(customer.getCompareCar());
                linearLayoutCompareCar.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getRemarkB()))
            {
                showMore = true;
                editTextRemark.setText(customer.getRemarkB());
                linearLayoutRemark.setVisibility(View.VISIBLE);
            }
            if (showMore)
            {
                linearLayoutMore.setVisibility(View.VISIBLE);
            }

            // 意向等级
            textViewWillingLevel.setOnClickListener(null);
            // In edit mode the willing level cannot be changed: removing the click listener stops
            // the dialog from opening, and the gray color marks it as locked.
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));

            // 电话号码
            editTextPhone.setEnabled(false);
            // The phone of an existing customer is fixed. The field is disabled and grayed out.
            editTextPhone.setTextColor(getResources().getColor(R.color.gray));
        }
        // Pick lists load asynchronously, so they may arrive after the form is shown.
        initBase();
    }

    /**
     * init base info
     */
    private void initBase()
    {
        // init base :WillingLevel
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>()
        {
            @Override
            public void onSuccess(Response<String> t)
            {
                super.onSuccess(t);
                // Server data is a JSON list parsed with Constants.GSON_SDF. A null or empty list
                // returns early and leaves willingLevelNames as it was.
                List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(t.getData(),
                        new TypeToken<List<WillingLevelDTO>>()
                        {
                        }.getType());
                if (list == null || list.size() <= 0)
                {
                    return;
                }
                List<String> willingLevelNameList = new ArrayList<String>();
                StringBuilder sb;
                for (WillingLevelDTO willingLevelDTO : list)
                {
                    // Every level, including the ones skipped below, is stored locally so
                    // onFailure has a cache to fall back on.
                    WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
                    // Levels named "O" or "F" are left out of the picker.
                    if ("O".equals(willingLevelDTO.getName()) || "F".equals(willingLevelDTO.getName()))
                    {
                        if (!StringUtil.isEmpty(willingLevelDTO.getName()))
                        {
                            continue;
                        }
                    }
                    sb = new StringBuilder();
                    // Joins the push days as whole numbers with commas, with no trailing comma.
                    // For example, days {"3.0","7.0"} give "3,7".
                    if (willingLevelDTO.getDay() != null)
                    {
                        for (int i = 0; i < willingLevelDTO.getDay().length; i++)
                        {
                            if (i == willingLevelDTO.getDay().length - 1)
                            {
                                // The cast truncates the parsed value. "7.9" becomes 7.
                                sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
                            }
                            else
                            {
                                sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
                                sb.append(",");
                            }
                        }
                    }
                    // Label format is name, four spaces, then the push-days text. For example,
                    // level "A" with days 3 and 7 gives "A    自创建3,7天推送任务". showWillingLevelDialog
                    // cuts the name back out at the four spaces.
                    willingLevelNameList.add(willingLevelDTO.getName() + "    " + "自创建" + sb.toString() + "天推送任务");
                }
                // Replacing the whole array lets dialogs opened later see the new list.
                willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                // Without the server, the list is rebuilt from the local copy saved by an earlier
                // successful call. If the cache is empty, the names stay as they were.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (list == null || list.size() <= 0)
                {
                    return;
                }

                List<String> willingLevelNameList = new ArrayList<String>();
                StringBuilder sb;
                for (WillingLevel willingLevel : list)
                {
                    if ("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()))
                    {
                        if (!StringUtil.isEmpty(willingLevel.getName()))
                        {
                            continue;
                        }
                    }
                    sb = new StringBuilder();
                    // Locally the days are one comma-joined string. Each piece goes through
                    // StringUtil.stringMongoDbDoubleFilter before parsing and is then formatted
                    // the same way as in onSuccess, so both paths give the same labels.
                    String[] arrayString = willingLevel.getDay().split(",");
                    if (arrayString != null)
                    {
                        for (int i = 0; i < arrayString.length; i++)
                        {
                            if (i == arrayString.length - 1)
                            {
                                sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(arrayString[i])));
                            }
                            else
                            {
                                sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(arrayString[i])));
                                sb.append(",");
                            }
                        }
                    }
                    willingLevelNameList.add(willingLevel.getName() + "    " + "自创建" + sb.toString() + "天推送任务");
                }
                willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
            }
        });
        // init base:CreateReason
        CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>()
        {
            @Override
            public void onSuccess(Response<String> t)
            {
                super.onSuccess(t);
                // Same pattern as the willing levels: parse, store each entry locally, then
                // replace the names. Nothing is filtered out.
                List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(t.getData(),
                        new TypeToken<List<CreateReasonDTO>>()
                        {
                        }.getType());
                if (list == null || list.size() <= 0)
                {
                    return;
                }
                List<String> createReasonNameList = new ArrayList<String>();
                for (CreateReasonDTO createReasonDTO : list)
                {
                    CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
                    createReasonNameList.add(createReasonDTO.getName());
                }
                createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback to the locally stored create reasons.
                List<CreateReason> list = CreateReasonService.getInstance().loadAll();
                if (list == null || list.size() <= 0)
                {
                    return;
                }
                List<String> createReasonNameList = new ArrayList<String>();
                for (CreateReason CreateReason : list)
                {
                    createReasonNameList.add(CreateReason.getName());
                }
                createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
            }
        });
        // init base:AgeGroup
        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>()
        {
            @Override
            public void onSuccess(Response<String> t)
            {
                super.onSuccess(t);
                // Same pattern for age groups: each server entry is stored locally and its name is
                // added to the picker list.
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(t.getData(),
                        new TypeToken<List<AgeGroupDTO>>()
                        {
                        }.getType());
                if (list == null || list.size() <= 0)
                {
                    return;
                }
                List<String> ageGroupNameList = new ArrayList<String>();
                for (AgeGroupDTO ageGroupDTO : list)
                {
                    AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                    ageGroupNameList.add(ageGroupDTO.getName());
                }
                ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback to the locally stored age groups.
                List<AgeGroup> list = AgeGroupService.getInstance().loadAll();
                if (list == null || list.size() <= 0)
                {
                    return;
                }
                List<String> ageGroupNameList = new ArrayList<String>();
                for (AgeGroup ageGroup : list)
                {
                    ageGroupNameList.add(ageGroup.getName());
                }
                ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as a picker left without a choice, changes nothing.
        if (data != null)
        {
            switch (requestCode)
            {
                // Intended model picked. The id is loaded from the local store, and a missing id
                // or an unknown model shows the failure message and keeps the previous choice.
                case RESULT_CODE_SERIAL:
                {
                    String serialId = data.getStringExtra("key_serial_id");
                    if (serialId == null)
                    {
                        UIUtil.toastLong("车型选择失败");
                        return;
                    }
                    serial = SerialService.getInstance().load(serialId);
                    if (serial == null)
                    {
                        UIUtil.toastLong("车型选择失败");
                        return;
                    }
                    textViewSerial.setText(serial.getName());
                    // Clears the red highlight saveCustomer sets when no model was chosen.
                    textViewSerial.setBackgroundColor(Color.WHITE);
                }
                    break;
                case RESULT_CODE_TRY_CAR:
                    String serialIdTryCar = data.getStringExtra("key_serial_id");
                    if (serialIdTryCar == null)
                    {
                        UIUtil.toastLong("车型选择失败");
                        return;
                    }

                    // This local serial shadows the field, so picking a test-drive model never
                    // changes the intended model.
                    Serial serial = SerialService.getInstance().load(serialIdTryCar);
                    if (serial == null)
                    {
                        UIUtil.toastLong("车型选择失败");
                        return;
                    }
                    textViewArriveTrySerial.setText(serial.getName());
                    history.setTrySerial(serial);
                    // Builds the driven car type as a three-element JSON array of brand, brand and
                    // name. For example, brand B and name S give ["B","B","S"], the same shape
                    // saveCustomer writes into carType.
                    JsonArray jsonArray = new JsonArray();
                    JsonPrimitive brand = new JsonPrimitive(serial.getBrand());
                    jsonArray.add(brand);
                    jsonArray.add(brand);
                    JsonPrimitive serialName = new JsonPrimitive(serial.getName());
                    jsonArray.add(serialName);
                    history.setDrovenCarType(jsonArray.toString());
                    break;
            }
        }
    }

    public void onClick(View view)
    {
        // Any click except cancel and save runs the phone check while it has not yet passed. Save
        // runs its own check below.
        if (!hasValidated && view.getId() != R.id.image_button_customer_form_screen_cancel && view.getId() != R.id.button_customer_form_screen_save)
        {
            validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
        }
        switch (view.getId())
        {
            case R.id.image_button_customer_form_screen_cancel:
                finish();
                break;
            case R.id.button_customer_form_screen_save:
                // Disabled until the chain of checks ends. Each failure path re-enables it, and
                // success closes the screen.
                buttonSave.setEnabled(false);
                if (editTextName.getText().toString().trim().equals(""))
                {
                    UIUtil.toastCenter("姓名不能为空，请输入");
                    editTextName.setBackgroundColor(Color.RED);
                    editTextName.requestFocus();
                    buttonSave.setEnabled(true);
                    break;
                }
                editTextName.setBackgroundColor(Color.WHITE);
                // Goes on asynchronously in validatePhone with the save mode.
                validatePhone(PHONE_VALIDATE_SAVE);
                break;

            case R.id.text_view_customer_form_screen_age_group:
                // -1 preselects nothing. Otherwise the stored age is matched by text against the
                // loaded labels.
                int ageGroupcheckedItem = -1;
                if (customer.getAge() != null)
                {
                    for (int i = 0; i < ageGroupNames.length; i++)
                    {
                        if (ageGroupNames[i].equals(customer.getAge()))
                        {
                            ageGroupcheckedItem = i;
                            break;
                        }
                    }
                }
                // Choosing an entry writes it to both the text view and the customer, then closes
                // the dialog.
                UIUtil.singleChoice(this, "选择年龄组", null, null, null, null, null, ageGroupNames, ageGroupcheckedItem,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int position)
                            {
                                textViewAgeGroup.setText(ageGroupNames[position]);
                                customer.setAge(ageGroupNames[position]);
                                di.dismiss();
                            }
                        });
                break;

            // Same single-choice flow for the create reason, preselecting the stored value if it
            // appears in the list.
            case R.id.text_view_customer_form_screen_create_reason:
                int createReasoncheckedItem = -1;
                if (customer.getCreateReason() != null)
                {
                    for (int i = 0; i < createReasonNames.length; i++)
                    {
                        if (createReasonNames[i].equals(customer.getCreateReason()))
                        {
                            createReasoncheckedItem = i;
                            break;
                        }
                    }
                }
                UIUtil.singleChoice(this, "选择客户来源", null, null, null, null, null, createReasonNames,
                        createReasoncheckedItem, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int position)
                            {
                                textViewCreateReason.setText(createReasonNames[position]);
                                customer.setCreateReason(createReasonNames[position]);
                                di.dismiss();
                            }
                        });
                break;

            case R.id.text_view_customer_form_screen_willing_level:
                if (customer.getWillingLevel() != null)
                {
                    for (int i = 0; i < willingLevelNames.length; i++)
                    {
                        if (willingLevelNames[i].equals(customer.getWillingLevel()))
                        {
                            break;
                        }
                    }
                }
                // The level is picked through the custom dialog, whose save listener decides
                // whether the choice is accepted.
                showWillingLevelDialog();
                break;

            case R.id.text_view_customer_form_screen_serial:
                startActivityForResult(new Intent(this, BrandListScreen.class), RESULT_CODE_SERIAL);
                break;

            case R.id.radio_button_customer_form_screen_contact_out:
                // Clicking the type that is already selected offers to clear the whole contact
                // record instead of reselecting it.
                if ("去电".equals(history.getReason()))
                {
                    clearRadioGroupReasonCheck();
                    break;
                }
                history.setReason("去电");
                radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                // Calls in or out have no test drive, so the test-drive row is hidden and any
                // chosen test-drive model is dropped from the history.
                linearLayoutArriveTrySerial.setVisibility(View.GONE);
                textViewArriveTrySerial.setText("");
                history.setTrySerial(null);
                history.setDrovenCarType(null);
                break;
            case R.id.radio_button_customer_form_screen_contact_in:
                if ("来电".equals(history.getReason()))
                {
                    clearRadioGroupReasonCheck();
                    break;
                }
                history.setReason("来电");
                radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                linearLayoutArriveTrySerial.setVisibility(View.GONE);
                textViewArriveTrySerial.setText("");
                history.setTrySerial(null);
                history.setDrovenCarType(null);
                break;
            case R.id.radio_button_customer_form_screen_contact_arrive:
                if ("到店".equals(history.getReason()))
                {
                    clearRadioGroupReasonCheck();
                    break;
                }
                history.setReason("到店");
                radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                // Arrive-at-shop shows the test-drive row and keeps any model chosen earlier.
                linearLayoutArriveTrySerial.setVisibility(View.VISIBLE);
                break;

            case R.id.text_view_customer_form_screen_retouch_task_date:
                // With no date set, the picker opens directly. Otherwise the user chooses between
                // clearing the date (text and history) and picking again.
                if (textViewRetouchTaskDate.getText().toString().equals(""))
                {
                    showRetouchTaskDate();
                }
                else
                {
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            history.setRetouchOn(null);
                            textViewRetouchTaskDate.setText("");
                        }
                    }, "重新选择", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            showRetouchTaskDate();
                        }
                    });
                }
                break;

            case R.id.text_view_customer_form_screen_arrive_task_date:
                // Same clear-or-re-pick flow for the shop-visit date.
                if (textViewArriveTaskDate.getText().toString().equals(""))
                {
                    showArriveTaskDate();
                }
                else
                {
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            textViewArriveTaskDate.setText("");
                            history.setShopVisitOn(null);
                        }
                    }, "重新选择", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            showArriveTaskDate();
                        }
                    });
                }
                break;

            case R.id.text_view_customer_form_screen_try_serial:
                // Empty text opens the model list. Otherwise the user can clear the test-drive
                // model from the text and both history fields, or pick again.
                if (textViewArriveTrySerial.getText().toString().equals(""))
                {
                    startActivityForResult(new Intent(this, BrandListScreen.class), RESULT_CODE_TRY_CAR);
                }
                else
                {
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            textViewArriveTrySerial.setText("");
                            history.setTrySerial(null);
                            history.setDrovenCarType(null);
                        }
                    }, "重新选择", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            startActivityForResult(new Intent(CustomerFormScreen.this, BrandListScreen.class),
                                    RESULT_CODE_TRY_CAR);
                        }
                    });
                }
                break;

            case R.id.text_view_customer_form_screen_replace:
                int checkedItemReplace = -1;
                // Preselects the stored replace value only when it is non-empty and matches one of
                // replaceNames.
                if (customer.getReplace() != null && !customer.getReplace().equals(""))
                {
                    for (int i = 0; i < replaceNames.length; i++)
                    {
                        if (replaceNames[i].equals(customer.getReplace()))
                        {
                            checkedItemReplace = i;
                            break;
                        }
                    }
                }
                UIUtil.singleChoice(this, "选择是否置换", null, null, null, null, null, replaceNames, checkedItemReplace,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int position)
                            {
                                textViewReplace.setText(replaceNames[position]);
                                customer.setReplace(replaceNames[position]);
                                di.dismiss();
                            }
                        });
                break;
            case R.id.text_view_customer_form_screen_add_more:
                // Multi-choice over options. The confirm callback applies checkedItems to the
                // seven rows in the order of options.
                UIUtil.multiChoice(this, "选填信息", null, "确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A checked row is shown. An unchecked row is hidden, and both its field
                        // and its customer value are cleared, so the value is not saved.
                        if (checkedItems[0])
                        {
                            linearLayoutJob.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutJob.setVisibility(View.GONE);
                            editTextJob.setText("");
                            customer.setJob(null);
                        }
                        if (checkedItems[1])
                        {
                            linearLayoutReplace.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutReplace.setVisibility(View.GONE);
                            textViewReplace.setText("");
                            customer.setReplace(null);
                        }
                        if (checkedItems[2])
                        {
                            linearLayoutOwnCar.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutOwnCar.setVisibility(View.GONE);
                            editTextOwnCar.setText("");
                            customer.setOwnCar(null);
                        }
                        if (checkedItems[3])
                        {
                            linearLayoutBuyReason.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutBuyReason.setVisibility(View.GONE);
                            editTextBuyReason.setText("");
                            customer.setReason(null);
                        }
                        if (checkedItems[4])
                        {
                            linearLayoutBudget.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutBudget.setVisibility(View.GONE);
                            editTextBudget.setText("");
                            customer.setBudget(null);
                        }
                        if (checkedItems[5])
                        {
                            linearLayoutCompareCar.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutCompareCar.setVisibility(View.GONE);
                            editTextCompareCar.setText("");
                            customer.setCompareCar(null);
                        }
                        if (checkedItems[6])
                        {
                            linearLayoutRemark.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutRemark.setVisibility(View.GONE);
                            editTextRemark.setText("");
                            customer.setRemarkB(null);
                        }

                        // The container is hidden first and shown again as soon as any item is
                        // checked.
                        linearLayoutMore.setVisibility(View.GONE);
                        for (boolean isChecked : checkedItems)
                        {
                            if (isChecked)
                            {
                                linearLayoutMore.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }, "取消", null, options, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int index, boolean checked)
                    {
                        // Each toggle is written into checkedItems at once, before the confirm
                        // button is pressed.
                        checkedItems[index] = checked;
                    }
                });
                break;
        }
    }

    private void showWillingLevelDialog()
    {
        // The dialog gets the labels built in initBase. The listener's return value tells it
        // whether the choice was accepted.
        new WillingLevelDialog(this, willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener()
        {

            @Override
            public boolean save(String nameWithDays)
            {
                // An empty choice shows a prompt and returns false. A real one is accepted and
                // returns true.
                boolean isValid = false;
                if (nameWithDays == null || "".equals(nameWithDays))
                {
                    UIUtil.toastLong("请选择意向等级");
                }
                else
                {
                    // Keeps only the name before the four-space separator built in initBase. For
                    // example, "A    自创建3,7天推送任务" stores "A". Every label must contain that
                    // separator.
                    textViewWillingLevel.setText(nameWithDays.substring(0, nameWithDays.indexOf("    ")));
                    customer.setWillingLevel(nameWithDays.substring(0, nameWithDays.indexOf("    ")));
                    textViewWillingLevel.setBackgroundColor(Color.WHITE);
                    isValid = true;
                }
                return isValid;
            }
        });

    }

    private void clearRadioGroupReasonCheck()
    {
        // "返回" does nothing. "取消选择" wipes the contact record. Clearing the type alone would fail
        // saveCustomer's rule that content needs a type, so every history field and its view is
        // reset with it.
        UIUtil.confirm(this, "提示", null, "返回", null, "取消选择", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface di, int which)
            {
                history.setReason(null);
                editTextContent.setText("");
                history.setDescription(null);
                textViewArriveTaskDate.setText("");
                history.setShopVisitOn(null);
                textViewRetouchTaskDate.setText("");
                history.setRetouchOn(null);
                textViewArriveTrySerial.setText("");
                history.setTrySerial(null);
                history.setDrovenCarType(null);
                radioGroupHistoryReason.clearCheck();

            }
        });
    }

    /**
     * 验证手机号
     * 
     * @param type:PHONE_VALIDATE_FOCUS_CHANGE或PHONE_VALIDATE_SAVE
     */
    private void validatePhone(final int type)
    {
        // The StringUtil helpers normalize the typed text, which is written back. That setText
        // fires the phone watcher, which sets hasValidated back to false before the checks below.
        String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
        editTextPhone.setText(phone);
        // Fewer than six characters after normalizing is rejected. For example, "12345" stops here
        // with the field highlighted red and save re-enabled.
        if (phone.length() < 6)
        {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
            buttonSave.setEnabled(true);
        }
        else
        {
            editTextPhone.setBackgroundColor(Color.WHITE);
            // The phone is stored on the customer before the duplicate checks, and saveCustomer
            // uses it from there.
            customer.setPhone(phone);
            // 本地判断一次，是否已和自已当前编辑的客户重复
            Customer localCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
            // A new customer (id null) conflicts with any match. An existing one conflicts only
            // with a match that has a different id. Editing id 5, a match with id 5 passes and a
            // match with id 7 fails.
            if ((customer.getId() == null && localCustomer != null)
                    || (customer.getId() != null && localCustomer != null && localCustomer.getId() != null && customer
                            .getId().intValue() != localCustomer.getId().intValue()))
            {
                // A local match belongs to this user, so the message names the current user.
                textViewOtherConsultant.setText("号码已被" + App.getUser_2().getName() + "建卡");
                textViewOtherConsultant.setVisibility(View.VISIBLE);
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();
                buttonSave.setEnabled(true);

            }
            else
            {
                textViewOtherConsultant.setText("");
                textViewOtherConsultant.setVisibility(View.GONE);
                editTextPhone.setBackgroundColor(Color.WHITE);

                // 去远端判断一次
                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>()
                {
                    @Override
                    public void onSuccess(Response<CustomerDTO> t)
                    {
                        super.onSuccess(t);
                        // Set as soon as the server answers, before the result is checked, so a
                        // found duplicate still counts as checked.
                        hasValidated = true;
                        if (t == null || t.getData() == null)
                        {
                            textViewOtherConsultant.setText("");
                            textViewOtherConsultant.setVisibility(View.GONE);
                        }
                        else
                        {
                            Customer customerRemote = t.getData().toCustomer();
                            String toastMsg = "";
                            // A remote record with no consultant id is not treated as a conflict.
                            if (customerRemote.getConsultantId() != null)
                            {
                                if (!customerRemote.getConsultantId().equals(App.getUser_2().getId()))
                                {
                                    // Another consultant's record is reported as a lead with its
                                    // creator when its type is "线索", otherwise as a card held by
                                    // its consultant. Saving stops here.
                                    if (customerRemote.getType() != null && "线索".equals(customerRemote.getType()))
                                    {
                                        toastMsg = "号码是" + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator())
                                                + "的线索";
                                    }
                                    else
                                    {
                                        toastMsg = "号码已被" + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant())
                                                + "建卡";
                                    }

                                    textViewOtherConsultant.setText(toastMsg);
                                    textViewOtherConsultant.setVisibility(View.VISIBLE);
                                    editTextPhone.requestFocus();
                                    buttonSave.setEnabled(true);

                                    return;
                                }
                                else if (CustomerFormScreen.this.customer.getRemoteId() == null)
                                {
                                    showLocalAndRemoteDuplicateToast(customerRemote);
                                    buttonSave.setEnabled(true);

                                    return;
                                }
                            }
                        }
                        // Focus-change checks stop here. Only a save click goes on to save.
                        if (type == PHONE_VALIDATE_SAVE)
                        {
                            saveCustomer();
                        }
                    }

                    // Stores the remote record in the local database so the customer list can show
                    // it after a refresh.
                    private void showLocalAndRemoteDuplicateToast(Customer customer)
                    {
                        CustomerService.getInstance().save(customer);
                        String toastMsg = "号码已存在，已从后台更新到本地，返回客户列表刷新查看";
                        UIUtil.toastCenter(toastMsg);
                        editTextPhone.setBackgroundColor(Color.RED);
                        editTextPhone.requestFocus();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg)
                    {
                        super.onFailure(t, errorNo, strMsg);
                        // A failed remote query does not block saving, so the record can still be
                        // stored locally without a connection.
                        if (type == PHONE_VALIDATE_SAVE)
                        {
                            saveCustomer();
                        }
                    }
                });
            }
        }
    }

    /**
     * save or update customer
     */
    private void saveCustomer()
    {
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
        // Willing level is required only for a customer not yet uploaded. Edit mode locks the
        // level for the others.
        if (customer.getRemoteId() == null && customer.getWillingLevel() == null)
        {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();

            UIUtil.hideKeypad(this);
            buttonSave.setEnabled(true);

        }
        else
        {

            textViewWillingLevel.setBackgroundColor(Color.WHITE);
            customer.setName(editTextName.getText().toString().trim());
            // The model text, not the serial field, decides whether a model was chosen. The two
            // are set together in onActivityResult and initData.
            if (textViewSerial.getText().toString().equals(""))
            {
                UIUtil.toastCenter("请选择意向车型，请确认");
                textViewSerial.setBackgroundColor(Color.RED);
                textViewSerial.requestFocus();
                UIUtil.hideKeypad(this);
                buttonSave.setEnabled(true);
            }
            else
            {
                textViewSerial.setBackgroundColor(Color.WHITE);
                // 意向车型
                JsonArray jsonArray = new JsonArray();
                JsonPrimitive brand = new JsonPrimitive(serial.getBrand());
                jsonArray.add(brand);
                jsonArray.add(brand);
                JsonPrimitive serialName = new JsonPrimitive(serial.getName());
                jsonArray.add(serialName);
                customer.setCarType(jsonArray.toString());
                customer.setSerialId(serial.getId());
                // Contact-record rules apply only while the customer has no remote id.
                if (customer.getRemoteId() == null)
                {
                    // Content needs a type, and a type needs content. For example, content typed
                    // with no type selected asks for the type, and a type with blank content asks
                    // for the content.
                    if (history.getReason() == null && !editTextContent.getText().toString().trim().equals(""))
                    {
                        UIUtil.toastCenter("请选择商谈类型");
                        UIUtil.hideKeypad(this);
                        radioGroupHistoryReason.setBackgroundColor(Color.RED);
                        radioGroupHistoryReason.requestFocus();
                        UIUtil.hideKeypad(this);
                        buttonSave.setEnabled(true);
                        return;
                    }
                    radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                    if (history.getReason() != null && editTextContent.getText().toString().trim().equals(""))
                    {
                        UIUtil.toastCenter("请输入商谈内容");
                        editTextContent.setBackgroundColor(Color.RED);
                        editTextContent.requestFocus();
                        UIUtil.hideKeypad(this);
                        buttonSave.setEnabled(true);
                        return;
                    }
                    editTextContent.setBackgroundColor(Color.WHITE);

                    history.setDescription(editTextContent.getText().toString().trim());
                    history.setCustomerPhone(customer.getPhone());
                }
                // Only non-empty optional texts are copied. An empty field leaves the customer's
                // value unchanged; clearing through the add-more dialog nulls it there instead.
                if (StringUtil.isNotEmpty(editTextJob.getText().toString()))
                {
                    customer.setJob(editTextJob.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextOwnCar.getText().toString()))
                {
                    customer.setOwnCar(editTextOwnCar.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextBuyReason.getText().toString()))
                {
                    customer.setReason(editTextBuyReason.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextBudget.getText().toString()))
                {
                    customer.setBudget(editTextBudget.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString()))
                {
                    customer.setCompareCar(editTextCompareCar.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextRemark.getText().toString()))
                {
                    customer.setRemarkB(editTextRemark.getText().toString());
                }
                // Stored locally as unsynced before the upload, so the record exists on the phone
                // whatever the network does.
                customer.setIsSync(false);
                CustomerService.getInstance().save(customer);
                // The loading dialog is shown only while the screen is not finishing. It is
                // dismissed in each upload callback.
                if (!isFinishing())
                {
                    UIUtil.showLoadingDialog(this);
                    UIUtil.hideKeypad(this);
                }
                if (customer.getRemoteId() == null)
                {
                    // The history is linked and stored locally before the upload, so it stays on
                    // the phone if the upload fails.
                    history.setCustomer(customer);
                    HistoryService.getInstance().save(history);
                    // New customers are uploaded together with their contact record in one
                    // request.
                    CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, null, null,
                            new AsyncCallBack<Response<JsonObject>>()
                            {
                                @Override
                                public void onSuccess(Response<JsonObject> t)
                                {
                                    super.onSuccess(t);
                                    String remoteCustomerId = null;
                                    try
                                    {
                                        // Any exception while reading customer_id, such as missing
                                        // data or a missing key, shows the message and leaves the
                                        // id null, which then repeats the message below.
                                        remoteCustomerId = t.getData().get("customer_id").getAsString();
                                    }
                                    catch (Exception e)
                                    {
                                        UIUtil.toastCenter(uploadErrorToast);
                                    }
                                    if (remoteCustomerId == null || remoteCustomerId.equals(""))
                                    {
                                        UIUtil.toastCenter(uploadErrorToast);
                                    }
                                    else
                                    {
                                        // Only a returned id marks the customer synced and records
                                        // its remote id. Without one it stays unsynced.
                                        customer.setIsSync(true);
                                        customer.setRemoteId(remoteCustomerId);
                                        CustomerService.getInstance().save(customer);
                                    }
                                    // After any successful response the local history is removed.
                                    HistoryService.getInstance().delete(history);
                                    UIUtil.dismissLoadingDialog();
                                    // Result code 5 is returned on success and on failure in both
                                    // upload paths.
                                    CustomerFormScreen.this.setResult(5);
                                    finish();
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg)
                                {
                                    super.onFailure(t, errorNo, strMsg);
                                    UIUtil.toastLong(uploadErrorToast);

                                    CustomerFormScreen.this.setResult(5);
                                    // On failure a history with a contact type is kept locally. An
                                    // empty one, with no type, is removed.
                                    if (history.getReason() == null)
                                    {
                                        HistoryService.getInstance().delete(history);
                                    }
                                    UIUtil.dismissLoadingDialog();
                                    finish();
                                }
                            });
                }
                else
                {
                    // Existing uploaded customers send only the customer update. Their contact
                    // record is not touched here.
                    CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>()
                    {
                        @Override
                        public void onSuccess(Response<String> t)
                        {
                            super.onSuccess(t);
                            // Marked synced only once the server accepts the update. On failure it
                            // stays unsynced from the earlier local save.
                            customer.setIsSync(true);
                            CustomerService.getInstance().save(customer);
                            UIUtil.dismissLoadingDialog();
                            CustomerFormScreen.this.setResult(5);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg)
                        {
                            super.onFailure(t, errorNo, strMsg);
                            UIUtil.toastLong(uploadErrorToast);
                            UIUtil.dismissLoadingDialog();
                            CustomerFormScreen.this.setResult(5);
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * show dialog to set retouchTaskDate
     */
    protected void showRetouchTaskDate()
    {
        // Date picker for the follow-up date.
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener()
        {
            @Override
            public boolean save(Date date)
            {
                boolean isValid = true;
                // A date before todayZero is rejected and returns false. For example, yesterday
                // gives the warning. An accepted date is shown and stored in history.
                if (date.before(todayZero))
                {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    isValid = false;
                }
                else
                {
                    textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    history.setRetouchOn(date);
                }
                return isValid;
            }
        });

    }

    /**
     * show dialog to set arriveTaskDate;
     */
    private void showArriveTaskDate()
    {
        // Date picker for the shop-visit date, with the same rule as the follow-up date.
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener()
        {
            @Override
            public boolean save(Date date)
            {
                boolean isValid = true;
                // Same cutoff as the follow-up date: anything before todayZero is refused, and an
                // accepted date goes to history.setShopVisitOn.
                if (date.before(todayZero))
                {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    isValid = false;
                }
                else
                {
                    textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
                    history.setShopVisitOn(date);
                }
                return isValid;
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Analytics page tracking. The page name must match the onPageEnd call in onPause so the
        // two calls pair up.
        MobclickAgent.onPageStart("CustomerFormScreen"); // 手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closes the page-tracking span opened in onResume, using the same page name.
        MobclickAgent.onPageEnd("CustomerFormScreen");
        MobclickAgent.onPause(this);
    }

}
