/*
 * Shows the vehicle-purchase part of a form and turns what the user enters into one working
 * VehicleCustomer object. initView creates that object and wires the listeners. initData then sets
 * defaults, fills the form from a stored VehicleCustomer or a Customer (chosen by id), and shows
 * or hides fields by the delivery flag. The serial comes back from BrandListScreen through
 * onActivityResult, the delivery date from a date dialog that rejects past days, and the pay mode
 * from a PreDialog. validate() checks the fields in a fixed order and copies them into the working
 * object, which the owner then reads through getVehicleCustomer().
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

public class HistoryFormVehicleInfoFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color)
    private EditText editTextVehicleColor;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_booking)
    private EditText editTextBooking;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_booking_label)
    private TextView textViewBookingLabel;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_booking_)
    private TextView textViewBooking_;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year)
    private TextView textViewDeliveryYear;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_month)
    private TextView textViewDeliveryMonth;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_day)
    private TextView textViewDeliveryDay;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_done_price)
    private EditText editTextDonePrice;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_preferential_price)
    private EditText editTextPreferentialPrice;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_presentation)
    private EditText editTextPresentation;

    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_insureIn)
    private RadioButton radioButtonInsureIn;
    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_insureOut)
    private RadioButton radioButtonInsureOut;
    @InjectView(R.id.radio_group_history_form_vehicle_info_fragment_isInsureIn)
    private RadioGroup radioGroupIsInsureIn;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_frameno)
    private EditText editTextFrameNo;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_vinno)
    private EditText editTextVinNo;
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_plate_number)
    public EditText editTextPlateNumber;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_done_price_)
    private TextView textViewDonePrice_;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_preferential_price_)
    private TextView textViewPreferentialPrice_;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_isInsureIn_)
    private TextView textViewIsInsureIn_;
    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_frameno)
    public LinearLayout linearLayoutFrameNo;
    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_vinno)
    public LinearLayout linearLayoutVinno;
    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_plate_number)
    public LinearLayout linearLayoutPlateNumber;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_frameno_space)
    public TextView textViewFramenoSpace;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_vinno_space)
    public TextView textViewVinnoSpace;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_plate_number_space)
    public TextView textViewPlatNumberSpace;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_label)
    private TextView textViewDeliveryLabel;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_)
    private TextView textViewDeliveryLabel_;
    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_estimate_delivery)
    public LinearLayout linearLayoutDelivery;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_space)
    public TextView textViewDeliverySpace;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_exists_plate_number)
    public TextView textViewExistsCarNo;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_exquisite_decorate)
    private EditText editTextExquisiteDecorate;
    @InjectView(R.id.radio_group_history_form_vehicle_info_fragment_isAdd)
    private RadioGroup radioGroupIsAdd;
    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_isadd_yes)
    private RadioButton radioButtonIsAddYes;
    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_isadd_no)
    private RadioButton radioButtonIsAddNo;
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_exquisite_decorate_label)
    private TextView textViewExquisiteDecorate;

    /**
     * Serial most recently loaded from the picker result in onActivityResult; the same value is
     * also stored on vehicleCustomer as its deal serial.
     */
    private Serial serial;
    private VehicleCustomer vehicleCustomer;
    /**
     * Passed as the request code to startActivityForResult and matched against requestCode (not
     * resultCode) in onActivityResult.
     */
    private final int RESULT_CODE_SERIAL = 0;
    /**
     * Zero means "no stored record". When it is non-zero it takes precedence over customerId in
     * initData, and it is read only there, so it must be set before the view data is initialised.
     */
    Long vehicleCustomerId = 0L;

    /**
     * Read only in initData, and only when vehicleCustomerId is zero; it selects a Customer whose
     * fields seed the form and whose sale event id is kept.
     */
    Long customerId = 0L;

    /**
     * Selects between two modes. False is booking mode: deposit and delivery date are required,
     * and frame, VIN and plate rows are hidden. True is delivery mode: deposit and date are
     * locked, and done price and discount are required.
     */
    private boolean isDelivery = false;
    /**
     * Midnight at the start of the current day, recomputed in initData; the date picker rejects
     * anything earlier, so every time on today is accepted.
     */
    private Date todayZero = new Date();
    /**
     * Stays empty unless it is loaded from a Customer in initData; validate refuses a non-empty
     * plate number while this is empty or null.
     */
    private String saleEventId = "";

    public String getSaleEventId() {
        return saleEventId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getVehicleCustomerId() {
        return vehicleCustomerId;
    }

    public void setVehicleCustomerId(Long vehicleCustomerId) {
        this.vehicleCustomerId = vehicleCustomerId;
    }

    /**
     * Holds the form values only after validate() has returned false; before that it carries
     * defaults and whatever initData copied in.
     */
    public VehicleCustomer getVehicleCustomer() {
        return vehicleCustomer;
    }

    /**
     * initView replaces this field with a fresh instance, so an object set before the view is
     * built does not survive.
     */
    public void setVehicleCustomer(VehicleCustomer vehicleCustomer) {
        this.vehicleCustomer = vehicleCustomer;
    }

    /**
     * The array index is the stored payMode value (0 to 2), and index 0 is the default. validate
     * and the pay-mode dialog map labels back to indexes by exact text, so changing a label's text
     * or order changes the stored values.
     */
    private String[] prePayModeNames = new String[]{"全款", "分期", "先全款后分期"};

    @Override
    protected int getContentView() {
        return R.layout.history_form_vehicle_info_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // Creates the working VehicleCustomer before any listener is attached, because every
        // listener below writes into it and initData sets its defaults afterwards.
        super.initView(view);
        // Reports an app start to the Umeng push agent for the hosting activity.
        PushAgent.getInstance(getActivity()).onAppStart();
        vehicleCustomer = new VehicleCustomer();
        // Keeps vehicleCustomer.isInsureIn in step with the insurance radio group; it also fires
        // when initData checks a button programmatically.
        radioGroupIsInsureIn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                // Finds the checked button through the activity's view tree, not the fragment's
                // view, and compares its id against the "insure in" button.
                RadioButton rb = (RadioButton) getActivity().findViewById(radioButtonId);
                if (rb.getId() == R.id.radio_button_history_form_vehicle_info_fragment_insureIn) {
                    vehicleCustomer.setIsInsureIn(true);
                } else {
                    vehicleCustomer.setIsInsureIn(false);
                }
            }
        });

        // Yes enables the decoration text and shows it in normal colours. No disables it, greys
        // both the label and the text, and clears the text, so validate then stores an empty
        // decoration.
        radioGroupIsAdd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) getActivity().findViewById(radioButtonId);
                if (rb.getId() == R.id.radio_button_history_form_vehicle_info_fragment_isadd_yes) {
                    vehicleCustomer.setIsDecorate(true);
                    editTextExquisiteDecorate.setEnabled(true);
                    textViewExquisiteDecorate.setTextColor(getResources().getColor(R.color.dark_gray));
                    editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.dark_black));
                } else {
                    vehicleCustomer.setIsDecorate(false);
                    editTextExquisiteDecorate.setEnabled(false);
                    textViewExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
                    editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
                    editTextExquisiteDecorate.setText("");
                }

            }
        });

        // The deposit uses the isPrice filter, while the two price fields share the isPriceSix
        // filter; each watcher reverts an edit its check rejects.
        editTextBooking.addTextChangedListener(textWatcher);
        editTextDonePrice.addTextChangedListener(textWatcherSix);
        editTextPreferentialPrice.addTextChangedListener(textWatcherSix);

        // The EditTexts are registered too, but onClick handles only the serial, the three date
        // parts and the pay mode; clicks on any other id match no case and do nothing.
        textViewSerial.setOnClickListener(this);
        editTextVehicleColor.setOnClickListener(this);
        editTextBooking.setOnClickListener(this);
        textViewDeliveryYear.setOnClickListener(this);
        textViewDeliveryMonth.setOnClickListener(this);
        textViewDeliveryDay.setOnClickListener(this);
        editTextDonePrice.setOnClickListener(this);
        editTextPreferentialPrice.setOnClickListener(this);
        textViewPrePayMode.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Clears the time fields so todayZero is 00:00:00.000 today. A picked date of today at any
        // hour is then not before it, while yesterday is.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        // Defaults for a new record. The init methods below override them from the loaded data,
        // and the radio listeners override them when a button gets checked.
        vehicleCustomer.setPayMode(0);
        vehicleCustomer.setIsInsureIn(true);
        vehicleCustomer.setIsDecorate(false);
        // A stored VehicleCustomer wins over a Customer. If neither id is set, the form stays
        // empty with these defaults.
        if (vehicleCustomerId != 0L) {
            // This local shadows the field; initVehicleCustomer copies the loaded values into the
            // field instance and does not replace it.
            VehicleCustomer vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleCustomerId);
            initVehicleCustomer(vehicleCustomer);
        } else if (customerId != 0L) {
            Customer customer = CustomerService.getInstance().load(customerId);
            // Any exception while reading the sale event id is printed, and saleEventId keeps its
            // previous value.
            try {
                saleEventId = customer.getSaleEventId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initCustomer(customer);
        }
        // Delivery mode: the deposit and the three date parts are disabled and recoloured, their
        // required markers are hidden, and the date row with its spacer is removed.
        if (isDelivery == true) {
            editTextBooking.setEnabled(false);
            editTextBooking.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryYear.setEnabled(false);
            textViewDeliveryYear.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryMonth.setEnabled(false);
            textViewDeliveryMonth.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryDay.setEnabled(false);
            textViewDeliveryDay.setTextColor(getResources().getColor(R.color.enable_color));
            textViewBooking_.setVisibility(View.INVISIBLE);
            textViewBookingLabel.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryLabel_.setVisibility(View.INVISIBLE);
            textViewDeliveryLabel.setTextColor(getResources().getColor(R.color.enable_color));
            linearLayoutDelivery.setVisibility(View.GONE);
            textViewDeliverySpace.setVisibility(View.GONE);
        } else {
            // Booking mode: hides the required markers on price, discount and insurance, and
            // removes the frame, VIN and plate rows together with their spacers.
            textViewDonePrice_.setVisibility(View.INVISIBLE);
            textViewPreferentialPrice_.setVisibility(View.INVISIBLE);
            textViewIsInsureIn_.setVisibility(View.INVISIBLE);
            linearLayoutFrameNo.setVisibility(View.GONE);
            linearLayoutVinno.setVisibility(View.GONE);
            linearLayoutPlateNumber.setVisibility(View.GONE);
            textViewFramenoSpace.setVisibility(View.GONE);
            textViewVinnoSpace.setVisibility(View.GONE);
            textViewPlatNumberSpace.setVisibility(View.GONE);
        }

    }

    /**
     * Read in initData and validate, so it must be set before the view data is initialised to take
     * effect on the layout.
     */
    public void setIsDelivery(boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    /**
     * Seeds the form from a Customer. buyType is a JSON array of names whose last entry is taken
     * as the serial name; for example ["X","Y"] looks up "Y".
     */
    private void initCustomer(Customer vehicle) {
        if (vehicle.getBuyType() != null) {
            try {
                String[] buyTypes = new Gson().fromJson(vehicle.getBuyType(), String[].class);
                // An empty array makes the index -1 and throws; that exception, like a parse
                // failure, is caught below, logged, and leaves the serial text empty.
                final Serial serial = SerialService.getInstance().getByName(buyTypes[buyTypes.length - 1]);
                // This returns from the whole method, so color, deposit, dates, prices and the
                // rest are not filled when the name matches no serial.
                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                textViewSerial.setText(serial.getName());
                vehicleCustomer.setDealSerial(serial);
            } catch (Exception e) {
                XLog.d("车型解析失败：" + e.getMessage());
                textViewSerial.setText("");
            }
        } else {
            textViewSerial.setText("");
        }
        vehicleCustomer.setColor(vehicle.getColor());
        if (StringUtil.isNotEmpty(vehicle.getColor())) {
            editTextVehicleColor.setText(vehicle.getColor());
        }
        // Plain number format with no grouping and at most two decimals, dropping trailing zeros:
        // 2.0 becomes "2" and 1.255 becomes "1.26".
        DecimalFormat df = new DecimalFormat("############.##");
        if (vehicle.getDeposit() != null) {
            // The Customer deposit is multiplied by 10000 before it is shown and stored; for
            // example 1.5 becomes 15000 and is shown as "15000".
            editTextBooking.setText(df.format(vehicle.getDeposit() * 10000));
            vehicleCustomer.setDeposit(vehicle.getDeposit() * 10000);
        }
        // Only the null case writes payMode here. A non-null value sets only the label, and
        // vehicleCustomer keeps the default 0 until validate maps the label text back to its
        // index.
        if (vehicle.getPayMode() == null) {
            vehicleCustomer.setPayMode(0);
            textViewPrePayMode.setText(prePayModeNames[0]);
        } else {
            if (vehicle.getPayMode() == 0) {
                textViewPrePayMode.setText(prePayModeNames[0]);
            } else {
                // payMode must be 0 to 2; any other value is outside prePayModeNames and throws.
                textViewPrePayMode.setText(prePayModeNames[vehicle.getPayMode()]);
            }
        }
        vehicleCustomer.setScheduleDeliveryOn(vehicle.getScheduleDeliveryOn());
        if (vehicle.getScheduleDeliveryOn() != null) {
            textViewDeliveryYear.setText(Constants.SDF_Y.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryMonth.setText(Constants.SDF_M.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryDay.setText(Constants.SDF_D.format(vehicle.getScheduleDeliveryOn()));
        }
        // Prices go only into the text fields here; validate parses them into vehicleCustomer
        // later.
        if (vehicle.getBuyPriceD() != null) {
            editTextDonePrice.setText(df.format(vehicle.getBuyPriceD()));
        }
        if (vehicle.getPriceDiscountD() != null) {
            editTextPreferentialPrice.setText(df.format(vehicle.getPriceDiscountD()));
        }
        if (StringUtil.isNotEmpty(vehicle.getGift())) {
            editTextPresentation.setText(vehicle.getGift());
        }
        // A null flag here means "insure out". initVehicleCustomer treats null as "insure in"
        // instead. For the non-null cases the stored flag depends on the radio listener reacting
        // to setChecked.
        if (vehicle.getIsInsureIn() == null) {
            vehicleCustomer.setIsInsureIn(false);
            radioButtonInsureOut.setChecked(true);
        } else if (vehicle.getIsInsureIn()) {
            radioButtonInsureIn.setChecked(true);
        } else {
            radioButtonInsureOut.setChecked(true);
        }
        // The engine number is shown in the frame-number field, and validate writes that field
        // back as the engine number.
        if (StringUtil.isNotEmpty(vehicle.getEngineNo())) {
            editTextFrameNo.setText(vehicle.getEngineNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getVinNumber())) {
            editTextVinNo.setText(vehicle.getVinNumber());
        }
        if (StringUtil.isNotEmpty(vehicle.getCarNo())) {
            editTextPlateNumber.setText(vehicle.getCarNo());
        }
        // Decoration text is set first and then cleared below when isDecorate is false. In the
        // null case it is only greyed, and the No listener clears it if the checked button
        // changes.
        if (StringUtil.isNotEmpty(vehicle.getDecoration())) {
            editTextExquisiteDecorate.setText(vehicle.getDecoration());
        }
        if (vehicle.getIsDecorate() == null) {
            vehicleCustomer.setIsDecorate(false);
            radioButtonIsAddNo.setChecked(true);
            editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
        } else {
            if (vehicle.getIsDecorate()) {
                radioButtonIsAddYes.setChecked(true);
            } else {
                radioButtonIsAddNo.setChecked(true);
                editTextExquisiteDecorate.setText("");
            }
        }
    }

    /**
     * Seeds the form from a stored VehicleCustomer. Unlike initCustomer, the deposit is used as
     * stored without scaling, and a null insurance flag defaults to "insure in".
     */
    private void initVehicleCustomer(VehicleCustomer vehicle) {
        vehicleCustomer.setDealSerial(vehicle.getDealSerial());
        if (vehicle.getDealSerial() != null) {
            textViewSerial.setText(vehicle.getDealSerial().getName());
        }
        vehicleCustomer.setColor(vehicle.getColor());
        if (StringUtil.isNotEmpty(vehicle.getColor())) {
            editTextVehicleColor.setText(vehicle.getColor());
        }
        // Stored unscaled, so a saved 15000 is shown as "15000". This format allows up to ten
        // integer digits before the two decimals.
        vehicleCustomer.setDeposit(vehicle.getDeposit());
        DecimalFormat df = new DecimalFormat("##########.##");
        if (vehicle.getDeposit() != null) {
            editTextBooking.setText(df.format(vehicle.getDeposit()));
        }
        if (vehicle.getPayMode() == null) {
            vehicleCustomer.setPayMode(0);
            textViewPrePayMode.setText(prePayModeNames[0]);
        } else {
            if (vehicle.getPayMode() == 0) {
                textViewPrePayMode.setText(prePayModeNames[0]);
            } else {
                // payMode must be 0 to 2 here as well; larger values throw.
                textViewPrePayMode.setText(prePayModeNames[vehicle.getPayMode()]);
            }
        }
        // Null greys the decoration text and checks No. Non-null values only check the matching
        // button, and the radio listener then sets the flag and the field state.
        if (vehicle.getIsDecorate() == null) {
            vehicleCustomer.setIsDecorate(false);
            radioButtonIsAddNo.setChecked(true);
            editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
        } else if (vehicle.getIsDecorate()) {
            radioButtonIsAddYes.setChecked(true);
        } else {
            radioButtonIsAddNo.setChecked(true);
        }
        // Copied even when null, so a record without a date leaves the working object with no date
        // and the three text parts empty.
        vehicleCustomer.setScheduleDeliveryOn(vehicle.getScheduleDeliveryOn());
        if (vehicle.getScheduleDeliveryOn() != null) {
            textViewDeliveryYear.setText(Constants.SDF_Y.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryMonth.setText(Constants.SDF_M.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryDay.setText(Constants.SDF_D.format(vehicle.getScheduleDeliveryOn()));
        }
        if (vehicle.getBuyPriceD() != null) {
            editTextDonePrice.setText(df.format(vehicle.getBuyPriceD()));
        }
        if (vehicle.getPriceDiscountD() != null) {
            editTextPreferentialPrice.setText(df.format(vehicle.getPriceDiscountD()));
        }
        if (StringUtil.isNotEmpty(vehicle.getGift())) {
            editTextPresentation.setText(vehicle.getGift());
        }
        if (vehicle.getIsInsureIn() == null) {
            vehicleCustomer.setIsInsureIn(true);
            radioButtonInsureIn.setChecked(true);
        } else if (vehicle.getIsInsureIn() == true) {
            radioButtonInsureIn.setChecked(true);
        } else {
            radioButtonInsureOut.setChecked(true);
        }
        if (StringUtil.isNotEmpty(vehicle.getEngineNo())) {
            editTextFrameNo.setText(vehicle.getEngineNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getVinNumber())) {
            editTextVinNo.setText(vehicle.getVinNumber());
        }
        if (StringUtil.isNotEmpty(vehicle.getCarNo())) {
            editTextPlateNumber.setText(vehicle.getCarNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getDecoration())) {
            editTextExquisiteDecorate.setText(vehicle.getDecoration());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Marks the page start or end and the resume or pause in Umeng analytics whenever the
        // fragment's visibility hint changes, under a fixed page name.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerFormFragment");
            MobclickAgent.onResume(getActivity());
        } else {
            MobclickAgent.onPageEnd("CustomerFormFragment");
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_customer_form_new_info_fragment_pre_pay_mode:
                showPrePayModeDialog();
                break;
            case R.id.text_view_history_form_vehicle_info_fragment_serial:
                // Opens the brand list; the picked serial id comes back through onActivityResult
                // under RESULT_CODE_SERIAL.
                startActivityForResult(new Intent(getActivity(), BrandListScreen.class), RESULT_CODE_SERIAL);
                break;
            case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year:
                // An empty part opens the date picker straight away. Otherwise a confirm dialog
                // offers to clear all three parts or to pick again.
                if (textViewDeliveryYear.getText().toString().equals("")) {
                    showDeliveryYear();
                } else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Clearing empties only the three text parts; vehicleCustomer
                                    // still holds the last picked date. In booking mode validate
                                    // fails on the empty text.
                                    textViewDeliveryYear.setText("");
                                    textViewDeliveryMonth.setText("");
                                    textViewDeliveryDay.setText("");
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    showDeliveryYear();
                                }
                            });
                }
                break;
            // The month and day parts behave exactly like the year: each opens the same full-date
            // picker and fills all three parts.
            case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_month:
                if (textViewDeliveryMonth.getText().toString().equals("")) {
                    showDeliveryYear();
                } else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    textViewDeliveryYear.setText("");
                                    textViewDeliveryMonth.setText("");
                                    textViewDeliveryDay.setText("");
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    showDeliveryYear();
                                }
                            });
                }
                break;
            case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_day:
                if (textViewDeliveryDay.getText().toString().equals("")) {
                    showDeliveryYear();
                } else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    textViewDeliveryYear.setText("");
                                    textViewDeliveryMonth.setText("");
                                    textViewDeliveryDay.setText("");
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    showDeliveryYear();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Shows a date dialog. A date before todayZero is rejected with a toast and false is returned.
     * Otherwise the year, month and day text are formatted from the one date, the date is stored
     * on vehicleCustomer, and true is returned.
     */
    protected void showDeliveryYear() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else {
                    textViewDeliveryYear.setText(Constants.SDF_Y.format(date));
                    textViewDeliveryMonth.setText(Constants.SDF_M.format(date));
                    textViewDeliveryDay.setText(Constants.SDF_D.format(date));
                    vehicleCustomer.setScheduleDeliveryOn(date);
                    return true;
                }
            }
        });
    }

    /**
     * Returns true when a field is invalid, false when the form passed.
     */
    public boolean validate() {
        // Checks run in a fixed order and stop at the first failure. That field is marked red,
        // focused, a toast is shown and the keypad hidden. Fields that passed are reset to white
        // and their values are already written into vehicleCustomer, so a failed call can leave
        // partial updates.
        if (textViewSerial.getText().toString().equals("")) {
            UIUtil.toastCenter("请选择车型，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        textViewSerial.setBackgroundColor(Color.WHITE);
        if (editTextVehicleColor.getText().toString().equals("")) {
            UIUtil.toastCenter("请输入配置颜色，请确认");
            editTextVehicleColor.setBackgroundColor(Color.RED);
            editTextVehicleColor.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        editTextVehicleColor.setBackgroundColor(Color.WHITE);
        // The colour is stored trimmed, but the empty check above uses the untrimmed text, so
        // spaces alone pass.
        vehicleCustomer.setColor(editTextVehicleColor.getText().toString().trim());

        // Booking mode requires the deposit and all three date parts. Delivery mode requires the
        // done price and the discount instead.
        if (!isDelivery) {
            if (editTextBooking.getText().toString().equals("")) {
                UIUtil.toastCenter("请输入订金，请确认");
                editTextBooking.setBackgroundColor(Color.RED);
                editTextBooking.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            editTextBooking.setBackgroundColor(Color.WHITE);
            // The deposit is stored exactly as typed, with no scaling, so it stays in the unit
            // shown in the field.
            vehicleCustomer.setDeposit(Double.valueOf(editTextBooking.getText().toString().trim()));

            // The date is judged by the three text parts only; the stored date was already set by
            // the picker.
            if (textViewDeliveryYear.getText().toString().equals("") || textViewDeliveryMonth.getText().toString().equals("") || textViewDeliveryDay.getText().toString().equals("")) {
                UIUtil.toastCenter("请选择预计交车日期，请确认");
                textViewDeliveryYear.setBackgroundColor(Color.RED);
                textViewDeliveryMonth.setBackgroundColor(Color.RED);
                textViewDeliveryDay.setBackgroundColor(Color.RED);
                textViewDeliveryYear.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            textViewDeliveryYear.setBackgroundColor(Color.WHITE);
            textViewDeliveryMonth.setBackgroundColor(Color.WHITE);
            textViewDeliveryDay.setBackgroundColor(Color.WHITE);
        } else {
            if (editTextDonePrice.getText().toString().equals("")) {
                UIUtil.toastCenter("请输入成交价格，请确认");
                editTextDonePrice.setBackgroundColor(Color.RED);
                editTextDonePrice.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            editTextDonePrice.setBackgroundColor(Color.WHITE);
            if (editTextPreferentialPrice.getText().toString().equals("")) {
                UIUtil.toastCenter("请输入车价优惠，请确认");
                editTextPreferentialPrice.setBackgroundColor(Color.RED);
                editTextPreferentialPrice.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            editTextPreferentialPrice.setBackgroundColor(Color.WHITE);
        }


        // Runs in both modes, so in booking mode optional prices are still parsed and stored when
        // present.
        if (!editTextDonePrice.getText().toString().equals("")) {
            vehicleCustomer.setBuyPriceD(Double.valueOf(editTextDonePrice.getText().toString().trim()));
        }
        if (!editTextPreferentialPrice.getText().toString().equals("")) {
            vehicleCustomer.setPriceDiscountD(Double.valueOf(editTextPreferentialPrice.getText().toString().trim()));
        }
        // The discount may equal the done price but not exceed it; for example 5000 against 4000
        // fails. The values were already written into vehicleCustomer above, before this
        // comparison.
        if (!editTextDonePrice.getText().toString().equals("") && !editTextPreferentialPrice.getText().toString().equals("")) {
            if (Float.valueOf(editTextPreferentialPrice.getText().toString().trim()) > Float.valueOf(editTextDonePrice.getText().toString().trim())) {
                UIUtil.toastCenter("车价优惠不能大于成交价格，请确认");
                editTextDonePrice.setBackgroundColor(Color.RED);
                editTextPreferentialPrice.setBackgroundColor(Color.RED);
                editTextDonePrice.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            editTextPreferentialPrice.setBackgroundColor(Color.WHITE);
            editTextDonePrice.setBackgroundColor(Color.WHITE);
        }

        // Empty optional text is stored as "" rather than left at its old value, so clearing a
        // field clears it on the record.
        if (StringUtil.isNotEmpty(editTextPresentation.getText().toString())) {
            vehicleCustomer.setGift(editTextPresentation.getText().toString());
        } else {
            vehicleCustomer.setGift("");
        }
        if (StringUtil.isNotEmpty(editTextFrameNo.getText().toString())) {
            vehicleCustomer.setEngineNo(editTextFrameNo.getText().toString());
        } else {
            vehicleCustomer.setEngineNo("");
        }
        if (StringUtil.isNotEmpty(editTextVinNo.getText().toString())) {
            vehicleCustomer.setVinNumber(editTextVinNo.getText().toString());
        } else {
            vehicleCustomer.setVinNumber("");
        }
        // A non-empty plate needs a sale event id, which is loaded only on the Customer path, so
        // on the stored-VehicleCustomer path any plate makes validate fail. An empty plate leaves
        // carNo unchanged.
        if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
            vehicleCustomer.setCarNo(editTextPlateNumber.getText().toString());
            if ("".equals(saleEventId) || saleEventId == null) {
                UIUtil.toastCenter("客户事件获取错误，请重试");
                return true;
            }
        }
        if (StringUtil.isNotEmpty(editTextExquisiteDecorate.getText().toString())) {
            vehicleCustomer.setDecoration(editTextExquisiteDecorate.getText().toString());
        } else {
            vehicleCustomer.setDecoration("");
        }
        // Maps the label text back to its index in prePayModeNames; text matching no label leaves
        // payMode as it was.
        if (StringUtil.isNotEmpty(textViewPrePayMode.getText().toString())) {
            for (int i = 0; i < prePayModeNames.length; i++) {
                if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                    vehicleCustomer.setPayMode(i);
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is ignored, and resultCode is not checked. A missing id or an id that
        // loads no serial shows a toast and changes nothing.
        if (data != null) {
            switch (requestCode) {
                case RESULT_CODE_SERIAL:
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
                    vehicleCustomer.setDealSerial(serial);
                    // Clears the red mark that validate may have put on the serial field.
                    textViewSerial.setBackgroundColor(Color.WHITE);
                    break;
            }
        }
    }

    /**
     * Remembers the last accepted text and puts it back when isPrice rejects an edit. For example,
     * with "12.3" accepted, typing "x" gives "12.3x", which is replaced by "12.3". The replace
     * calls afterTextChanged again with the restored text, which passes and updates tempStr.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence tempStr = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable edt) {
            String temp = edt.toString();
            if (!StringUtil.isPrice(temp)) {
                edt.replace(0, edt.length(), tempStr, 0, tempStr.length());
            }
            tempStr = edt.toString();
        }
    };
    /**
     * Same revert-on-reject scheme with the isPriceSix check. One instance serves both the done
     * price and the discount field, so tempStr holds the last accepted text of whichever of the
     * two changed most recently.
     */
    private TextWatcher textWatcherSix = new TextWatcher() {

        private CharSequence tempStr = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable edt) {
            String temp = edt.toString();
            if (!StringUtil.isPriceSix(temp)) {
                try {
                    // tempStr starts empty, so an invalid first entry is cleared rather than kept.
                    edt.replace(0, edt.length(), tempStr, 0, tempStr.length());
                } catch (Exception e) {
                    if (tempStr == null && temp.length() > 8) {
                        tempStr = temp.substring(0, 8);
                        return;
                    }
                }
            }
            // Runs after a valid edit and after a successful revert, making the current text the
            // new fallback.
            tempStr = edt.toString();
        }
    };

    /**
     * Opens the choice dialog with the current label preselected (payMode must be 0 to 2 or null).
     * Saving an empty choice is refused with a toast. Otherwise the label is shown and its index
     * in prePayModeNames becomes the stored payMode.
     */
    private void showPrePayModeDialog() {
        new PreDialog(getActivity(), "选择购买方式", vehicleCustomer.getPayMode() == null ? null : prePayModeNames[vehicleCustomer.getPayMode()], prePayModeNames, textViewPrePayMode, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String Pre) {
                if (Pre == null || "".equals(Pre)) {
                    UIUtil.toastLong("请选择购买方式");
                    return false;
                } else {
                    textViewPrePayMode.setText(Pre);
                    for (int i = 0; i < prePayModeNames.length; i++) {
                        if (Pre.equals(prePayModeNames[i])) {
                            vehicleCustomer.setPayMode(i);
                        }
                    }
                    return true;
                }
            }
        });
    }

}
