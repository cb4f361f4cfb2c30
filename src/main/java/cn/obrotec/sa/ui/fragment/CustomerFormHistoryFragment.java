/*
 * Builds one follow-up record (a History) for a car-sales customer from a form and hands it back
 * through save(). The form holds a sales phase picked with six radio buttons, tag checkboxes for
 * that phase, free text of at most 500 characters, next-call and shop-visit dates, a tried serial,
 * booking or delivery data from a child screen, and up to five images. initData creates the
 * History, then initBase and setInfo fetch stage tags and willing levels from the server, fall
 * back to local storage on failure, and fill the fields that setStages, onCheckedChanged and
 * showWillingLevelDialog read. Clicks open date pickers or child screens, and onActivityResult
 * writes their results into the shared history, imgUrls and vehicleCustomer fields. syncCustomer
 * and syncHistory call each other to push the customer and the record to the server, keep unsent
 * data locally with isSync false, and finish the host activity, mostly through routeHistoryAction.
 */
package cn.obrotec.sa.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.StageLabelsDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.CustomerInfoScreen;
import cn.obrotec.sa.ui.HistoryFormBookingDeliveryScreen;
import cn.obrotec.sa.ui.HistoryFormImgLoadScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own RadioGroup and click listener. initView registers this one instance on the phase
 * group and on the clickable text views, and onCheckedChanged and onClick then dispatch on the
 * view id.
 */
public class CustomerFormHistoryFragment extends StateFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    @InjectView(R.id.radio_group_customer_form_new_history_fragment_container)
    private RadioGroup radioGroupPhase;
    @InjectView(R.id.radio_group_customer_form_new_history_fragment_radioOne)
    private RadioButton radioButtonOne;
    @InjectView(R.id.radio_group_customer_form_new_history_fragment_radioTwo)
    private RadioButton radioButtonTwo;
    @InjectView(R.id.radio_group_customer_form_new_history_fragment_radioThree)
    private RadioButton radioButtonThree;
    @InjectView(R.id.radio_group_customer_form_new_history_fragment_radioFour)
    private RadioButton radioButtonFour;
    @InjectView(R.id.radio_group_customer_form_new_history_fragment_radioFive)
    private RadioButton radioButtonFive;
    @InjectView(R.id.radio_group_customer_form_new_history_fragment_radioSix)
    private RadioButton radioButtonSix;
    @InjectView(R.id.linear_layout_customer_form_new_history_fragment_order)
    private LinearLayout linearLayoutOrderLine;

    @InjectView(R.id.text_view_customer_form_new_history_fragment_radio_one)
    private TextView textViewRadioOne;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_radio_two)
    private TextView textViewRadioTwo;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_radio_three)
    private TextView textViewRadioThree;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_radio_four)
    private TextView textViewRadioFour;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_radio_five)
    private TextView textViewRadioFive;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_radio_six)
    private TextView textViewRadioSix;

    @InjectView(R.id.text_view_customer_form_new_history_fragment_try_serial)
    private TextView textViewArriveTrySerial;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_order)
    private TextView textViewBookingCar;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_deal)
    private TextView textViewDealCarSerial;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_retouch_task_date)
    private TextView textViewRetouchTaskDate;
    @InjectView(R.id.text_view_customer_form_new_history_fragment_arrive_task_date)
    private TextView textViewArriveTaskDate;
    @InjectView(R.id.edit_text_customer_form_new_history_fragment_content)
    private EditText editTextContent;
    @InjectView(R.id.textview_customer_form_new_history_fragment_order_line)
    private TextView textViewOrderLine;
    @InjectView(R.id.text_view_me_customer_form_new_history_fragment_imgload)
    private TextView textViewHistoryImgLoad;

    @InjectView(R.id.grid_view_history_stages_check_box_list)
    private GridView gridViewStage;
    @InjectView(R.id.grid_View_customer_form_new_history_fragment_img)
    private NoScrollGridView gridViewImg;

    private String reason;
    private String willingLevelNameChoose;

    /**
     * Display strings for the willing-level dialog, shaped as the level name, four spaces, then
     * the call-day text. The array stays empty until a setInfo callback replaces it whole.
     * showWillingLevelDialog depends on those four spaces to cut the name back out.
     */
    private String[] willingLevelNames = new String[] {};

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. Code 0
     * is also the request code used when startCustomerInfoScreenFromCall opens the customer info
     * screen.
     */
    private final int RESULT_CODE_TRY_CAR = 0;
    private final int RESULT_CODE_DEAL = 1;

    /**
     * initData replaces this with midnight of the current day. Both date pickers reject only dates
     * strictly before it, so any time today is accepted.
     */
    private Date todayZero = new Date();

    /**
     * Values for syncCustomer's syncWhen argument. BEFORE means the customer sync runs ahead of
     * the record and moves on to syncHistory. AFTER means the record is already sent, so the flow
     * ends in routeHistoryAction or an equivalent finish.
     */
    private final int CUSTOMER_SYNC_BEFORE = 1;
    private final int CUSTOMER_SYNC_AFTER = 2;

    /**
     * historyStages holds the phase names from the stage-label data. historyStageLabels is the tag
     * list shown in the grid for the current phase. The six stage lists hold the tags for steps 1
     * to 6. initBase assigns them from Arrays.asList, so they are fixed-size views and nothing may
     * add to them.
     */
    private List<String> historyStages = new ArrayList<String>();
    private List<String> historyStageLabels = new ArrayList<String>();
    private List<String> stageOneList = new ArrayList<String>();
    private List<String> stageTwoList = new ArrayList<String>();
    private List<String> stageThreeList = new ArrayList<String>();
    private List<String> stageFourList = new ArrayList<String>();
    private List<String> stageFiveList = new ArrayList<String>();
    private List<String> stageSixList = new ArrayList<String>();
    /**
     * Handed to setDefaultStages by setStages as the phase to preselect. This class never assigns
     * it, so it stays null, no radio button gets checked there, and only the tag selection is
     * cleared.
     */
    private String phase;
    /**
     * Local file paths of the chosen images in the order they were added. The field is null until
     * the first image arrives. insert replaces it with a longer copy and delete with a shorter
     * one, and setImage rebuilds the grid from it.
     */
    private String[] imgUrls = null;
    /**
     * The record being edited. initData creates it, clicks and child-screen results change it in
     * place, and save() fills in the rest before returning this same instance.
     */
    private History history;
    /**
     * Maximum number of images per record. The upload click refuses to open the picker once
     * imgUrls reaches it, and the upload button is grayed at that count.
     */
    private final int IMAGE_NUM = 5;

    public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
    public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;

    private final int RESULT_CODE_BOOKING = 7;
    private final int RESULT_CODE_DELIVERY = 8;
    Long historyId;
    /**
     * Booking or delivery record loaded from the result of HistoryFormBookingDeliveryScreen.
     * save() copies its price, payment, vehicle and gift fields into history whenever it is
     * non-null. The cancel choice on the order or deal row sets it back to null.
     */
    private VehicleCustomer vehicleCustomer = null;
    private boolean isDeal = false;

    public CustomerFormHistoryFragment() {

    }

    /**
     * The flag is read only in initView, so this must be called before the view is set up to
     * change whether the order row is hidden.
     */
    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }

    protected int getContentView() {
        return R.layout.customer_form_new_history_fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers the listeners and the input limits. The radio text views are not registered here,
     * so their onClick cases only run if something else wires those views to this listener.
     */
    protected void initView(final View view) {
        super.initView(view);
        PushAgent.getInstance(getActivity()).onAppStart();
        radioGroupPhase.setOnCheckedChangeListener(this);
        textViewRetouchTaskDate.setOnClickListener(this);
        textViewArriveTaskDate.setOnClickListener(this);
        textViewArriveTrySerial.setOnClickListener(this);
        textViewHistoryImgLoad.setOnClickListener(this);
        textViewBookingCar.setOnClickListener(this);
        textViewDealCarSerial.setOnClickListener(this);

        // The filter allows 501 characters, one more than the limit, so the watcher below can see
        // the overflow, remove the extra character and show the warning toast instead of the input
        // just stopping silently.
        editTextContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(501)});
        editTextContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so afterTextChanged can check its length after the edit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the box to a white background.
                editTextContent.setBackgroundColor(Color.WHITE);
                selectionStart = editTextContent.getSelectionStart();
                selectionEnd = editTextContent.getSelectionEnd();
                // Trims the character just typed. For example, with 501 characters and the cursor
                // at 501, delete(500, 501) removes it and the cursor is put at 500. The
                // setText call fires this watcher again, but by then the text is back at 500 and
                // the branch is skipped.
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextContent.setText(s);
                    editTextContent.setSelection(tempSelection);
                    UIUtil.toastCenter("商谈内容最多只能输入500个字");
                }
            }
        });

        // When the fragment is created for a deal, the order caption and the order row are both
        // removed from the layout; otherwise both are shown.
        if (isDeal) {
            textViewOrderLine.setVisibility(View.GONE);
            linearLayoutOrderLine.setVisibility(View.GONE);
        } else {
            textViewOrderLine.setVisibility(View.VISIBLE);
            linearLayoutOrderLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Zeroes the hour, minute, second and millisecond of the current time. For example,
        // 15:42:10.300 today becomes 00:00:00.000 today, and that instant becomes the lower bound
        // for the date pickers.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);// 控制时
        c.set(Calendar.MINUTE, 0);// 控制分
        c.set(Calendar.SECOND, 0);// 控制秒
        c.set(Calendar.MILLISECOND, 0);// 控制毫秒
        todayZero = c.getTime();

        // history has to exist before initBase and setInfo run, because their callbacks and every
        // click handler read or write it.
        history = new History();
        initBase();
        setInfo();
        setImage();
    }

    /**
     * The fragment lives in a pager, so visibility changes rather than onResume and onPause mark
     * when the page starts and ends for the analytics agent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerFormHistoryFragment");
            MobclickAgent.onResume(getActivity());
        } else {
            MobclickAgent.onPageEnd("CustomerFormHistoryFragment");
            MobclickAgent.onPause(getActivity());
        }
    }

    private void setInfo() {
        // Loads willing levels from the server and builds the dialog entries. On success the JSON
        // is parsed on a new background thread, each level is saved locally, and every level
        // except O, F and O(订车) becomes an entry. For example, name A with days ["3.0","7.0"]
        // becomes "A    第3,7天推电话任务".
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Lowers the priority of this worker thread so parsing and local saves
                        // compete less with the UI thread.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        List<WillingLevelDTO> list = null;
                        // A parse failure is only printed. list stays null and willingLevelNames
                        // keeps whatever it held before.
                        try {
                            list =
                                    Constants.GSON_SDF.fromJson(response.getData(),
                                            new TypeToken<List<WillingLevelDTO>>() {}.getType());
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        if ((list != null) && (list.size() > 0)) {
                            List<String> willingLevelNameList = new ArrayList<String>();
                            for (WillingLevelDTO willingLevel : list) {
                                WillingLevelService.getInstance().save(willingLevel.toWillingLevel());
                                if (!("O".equals(willingLevel.getName()))
                                        && !("F".equals(willingLevel.getName()))
                                        && !("O(订车)".equals(willingLevel.getName()))) {
                                    StringBuilder sb = new StringBuilder();
                                    if (willingLevel.getDay() != null) {
                                        // Joins the days with commas, adding no comma after the
                                        // last one. Each day is parsed as a double and truncated
                                        // to an int, so "7.0" prints as 7 and "2.9" as 2. A
                                        // non-numeric day throws here and ends the thread.
                                        for (int i = 0; i < willingLevel.getDay().length; i++) {
                                            if (i == (willingLevel.getDay().length - 1)) {

                                                sb.append((int) Double.parseDouble(willingLevel.getDay()[i]));
                                            } else {
                                                sb.append((int) Double.parseDouble(willingLevel.getDay()[i]));
                                                sb.append(",");
                                            }
                                        }
                                    }
                                    willingLevelNameList.add(willingLevel.getName() + "    " + "第"
                                            + sb.toString() + "天推电话任务");
                                }
                            }
                            // The array is swapped in as one assignment once the whole list is
                            // built, so the dialog never reads a partly filled array through this
                            // field.
                            willingLevelNames =
                                    willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                        }

                    }
                }).start();

            }

            // Offline fallback that builds the same entries from locally stored levels. Here the
            // days come as one comma-separated string, and each piece passes through
            // StringUtil.stringMongoDbDoubleFilter before the same double-to-int truncation. This
            // branch runs on the callback's thread, not on a new one.
            @Override
            public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if ((list != null) && (list.size() > 0)) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    for (WillingLevel willingLevel : list) {
                        if (!("O".equals(willingLevel.getName()))
                                && !("F".equals(willingLevel.getName()))
                                && !("O(订车)".equals(willingLevel.getName()))) {
                            StringBuilder sb = new StringBuilder();
                            String[] day = null;
                            if (willingLevel.getDay() != null) {
                                day = willingLevel.getDay().split(",");
                            }
                            if (day != null) {
                                for (int i = 0; i < day.length; i++) {
                                    if (i == (day.length - 1)) {
                                        sb.append((int) Double.parseDouble(StringUtil
                                                .stringMongoDbDoubleFilter(day[i])));
                                    } else {
                                        sb.append((int) Double.parseDouble(StringUtil
                                                .stringMongoDbDoubleFilter(day[i])));
                                        sb.append(",");
                                    }
                                }

                            }
                            willingLevelNameList.add(willingLevel.getName() + "    " + "第"
                                    + sb.toString() + "天推电话任务");

                        }
                    }
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }
        });
        // Runs right after the request has been started, without waiting for it, so the text hint
        // is set at once.
        initReasonManual();
        setOption();
    }

    private void setOption() {
    }

    /**
     * 组装待保存的跟踪记录；未选择阶段而选择了标签时返回 null
     */
    public History save() {
        // 读取已选择的阶段标签
        String selecttabs = null;
        // gridAdapter is null until setStages creates it, so with no stage tags loaded the call
        // throws. The catch leaves selecttabs null and the form counts as having no tags. A
        // non-null result always ends in a comma, for example "A,B,".
        try {
            if (gridAdapter.getSelectStages() != null) {
                selecttabs = gridAdapter.getSelectStages().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Booking or delivery details chosen on the child screen are copied on every save, so
        // clearing vehicleCustomer beforehand is the only way to keep them out.
        if (vehicleCustomer != null) {
            history.setColor(vehicleCustomer.getColor());
            history.setDeposit(vehicleCustomer.getDeposit());
            history.setPayMode(vehicleCustomer.getPayMode());
            history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());
            history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
            history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());
            history.setCarNo(vehicleCustomer.getCarNo());
            history.setVinNumber(vehicleCustomer.getVinNumber());
            history.setEngineNo(vehicleCustomer.getEngineNo());
            history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
            history.setIsDecorate(vehicleCustomer.getIsDecorate());
            history.setGift(vehicleCustomer.getGift());
            history.setDecoration(vehicleCustomer.getDecoration());
        }
        
        JsonArray array = new JsonArray();
        // Form with no reason, no phase, no tags and no text: only the images are registered and
        // history comes back without a description or isSync change. If none of the image paths
        // exists, sb is empty, substring(0, -1) throws, and the catch below returns history
        // without images.
        try {
            // 没有填写任何内容时只保存图片
            if (StringUtil.isEmpty(history.getReason())
                    && historyStagesSel == null
                    && (selecttabs == null || selecttabs.length() == 0)
                    && StringUtil.isEmpty(editTextContent.getText())) {
                // 设置图片
                if (imgUrls != null && imgUrls.length > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < imgUrls.length; i++) {
                        File file = new File(imgUrls[i]);
                        if (file.exists()) {
                            HistoryImage historyImage = new HistoryImage();
                            // Each existing file gets a HistoryImage row marked not uploaded and
                            // not synced. With user id 42 and a current time of 1000 ms, a
                            // two-image loop gives names like 42_1000 and 42_1001. history.images
                            // keeps those names joined by commas, never the paths.
                            historyImage.setIsUploaded(false);
                            // Image names are the user id, an underscore and the current time in
                            // milliseconds plus the loop index. The comma-joined names are what
                            // history stores in images, not the file paths.
                            historyImage.setName((App.getUser_2().getId()) + "_"
                                    + (System.currentTimeMillis() + i));
                            historyImage.setUri(imgUrls[i]);
                            historyImage.setIsSync(false);
                            HistoryImageService.getInstance().save(historyImage);
                            
                            sb.append(historyImage.getName()+",");
                        }
                    }
                    history.setImages(sb.toString().substring(0, sb.length()-1));
                 }
                return history;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return history;
        }

        // 选择了标签时必须选择阶段
        if (!"".equals(selecttabs) && selecttabs != null && selecttabs.length()!=0 && historyStagesSel == null) {
            UIUtil.toastCenter("阶段必须要选择");
            return null;
        }
        
        // 设置图片
        if (imgUrls != null && imgUrls.length > 0) {
           StringBuffer sb = new StringBuffer();
           for (int i = 0; i < imgUrls.length; i++) {
               File file = new File(imgUrls[i]);
               if (file.exists()) {
                   HistoryImage historyImage = new HistoryImage();
                   historyImage.setIsUploaded(false);
                   historyImage.setName((App.getUser_2().getId()) + "_"
                           + (System.currentTimeMillis() + i));
                   historyImage.setUri(imgUrls[i]);
                   historyImage.setIsSync(false);
                   HistoryImageService.getInstance().save(historyImage);
                   sb.append(historyImage.getName()+",");
               }
           }
           if (sb.length() > 0)
               history.setImages(sb.toString().substring(0, sb.length()-1));
        }
        
       // Phase and tags are stored only when at least one tag is ticked. The trailing comma is
       // stripped, so "A,B," is stored as "A,B". A phase picked without any tag is not written to
       // history.
       if (selecttabs != null && StringUtil.isNotEmpty(selecttabs)) {
           
           if (!"".equals(selecttabs) && selecttabs != null && selecttabs.length()!=0) {
               historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
           }

           if (historyStagesSel != null) history.setStages(historyStagesSel);
           if (historyStageLabelsSel != null) history.setStageLabels(historyStageLabelsSel);
       }
               
        history.setDescription(editTextContent.getText().toString());

        // Marks the record as not yet uploaded. The sync steps set this to true only after the
        // server accepts the record.
        history.setIsSync(false);
        // The image upload service is started only on Wi-Fi. Otherwise the HistoryImage rows saved
        // above stay marked not uploaded.
        if (NetUtil.isWifi())
            getActivity().startService(new Intent(getActivity(), HistoryImageAppService.class));

        return history;
    }

    /**
     * Dispatches on the clicked view's id. The date, serial, order and deal rows share one
     * pattern: an empty row opens its picker or child screen, and a filled row asks whether to
     * clear the value or pick again.
     */
    public void onClick(final View v) {

        switch (v.getId()) {
        case R.id.text_view_customer_form_new_history_fragment_radio_one:
            radioGroupPhase.check(radioButtonOne.getId());
            break;
        case R.id.text_view_customer_form_new_history_fragment_radio_two:
            radioGroupPhase.check(radioButtonTwo.getId());
            break;
        case R.id.text_view_customer_form_new_history_fragment_radio_three:
            radioGroupPhase.check(radioButtonThree.getId());
            break;
        case R.id.text_view_customer_form_new_history_fragment_radio_four:
            radioGroupPhase.check(radioButtonFour.getId());
            break;
        case R.id.text_view_customer_form_new_history_fragment_radio_five:
            radioGroupPhase.check(radioButtonFive.getId());
            break;
        case R.id.text_view_customer_form_new_history_fragment_radio_six:
            radioGroupPhase.check(radioButtonSix.getId());
        case R.id.text_view_customer_form_new_history_fragment_retouch_task_date:// 重新选择日期
            // The row text is the only state checked, so a date stored in history while the text
            // is empty would not be offered for clearing. Cancel clears both the stored date and
            // the text.
            if (textViewRetouchTaskDate.getText().toString().equals("")) {
                showRetouchTaskDate();
            } else {
                UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                history.setRetouchOn(null);
                                textViewRetouchTaskDate.setText("");

                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                showRetouchTaskDate();

                            }
                        });

            }
            break;
        case R.id.text_view_me_customer_form_new_history_fragment_imgload:
            // At five or more images the picker is not opened and the button is grayed. Otherwise
            // the current count is passed as a string extra, omitted while imgUrls is null, and
            // the result returns under RESULT_CODE_HISTORY_UPLOAD_IMG.
            if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                UIUtil.toastLong("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
                initHistoryImgManualGray(true);
            } else {
                initHistoryImgManualGray(false);
                Intent intent = new Intent(getActivity(), HistoryFormImgLoadScreen.class);
                if (imgUrls != null)
                    intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
                startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
            }

            break;
        case R.id.text_view_customer_form_new_history_fragment_arrive_task_date:
            if (textViewArriveTaskDate.getText().toString().equals("")) {
                showArriveTaskDate();
            } else {
                UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                textViewArriveTaskDate.setText("");
                                history.setShopVisitOn(null);

                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                showArriveTaskDate();
                            }
                        });
            }
            break;
        case R.id.text_view_customer_form_new_history_fragment_try_serial:
            // Serial choice goes through the brand list screen and returns under
            // RESULT_CODE_TRY_CAR. Clearing resets the row text and history's try serial together.
            if (textViewArriveTrySerial.getText().toString().equals("")) {
                startActivityForResult(new Intent(getActivity(), BrandListScreen.class),
                        RESULT_CODE_TRY_CAR);
            } else {
                UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                textViewArriveTrySerial.setText("");
                                history.setTrySerial(null);

                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                startActivityForResult(new Intent(getActivity(), BrandListScreen.class),
                                        RESULT_CODE_TRY_CAR);
                            }
                        });
            }
            break;
        case R.id.text_view_customer_form_new_history_fragment_order:// 订车
            // Once a delivery result has set isDeal to true, booking is refused. recoverDeal sets
            // it back to false.
            if (history.getIsDeal() != null && history.getIsDeal()) {
                UIUtil.toastLong("已交车不可选择");
            } else if (textViewBookingCar.getText().toString().equals("")) {
                Intent bookingDeliveryIntent =
                        new Intent(getActivity(), HistoryFormBookingDeliveryScreen.class);
                // Booking and delivery share one child screen. The title extra key
                // (key_booking_title here, key_delivery_title for a deal) tells them apart, and
                // key_booking_id is added only when a vehicle record is already loaded.
                bookingDeliveryIntent.putExtra("key_customer_id", history.getCustomerId());
                bookingDeliveryIntent.putExtra("key_booking_title", "订车");
                if (vehicleCustomer != null)
                    bookingDeliveryIntent.putExtra("key_booking_id", vehicleCustomer.getId());
                startActivityForResult(bookingDeliveryIntent, RESULT_CODE_BOOKING);
            } else {
                UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Dropping vehicleCustomer stops save() from copying its details.
                                // recoverOrder then clears only the row text and isOrder, so
                                // dealSerial and dealCarType set by the booking result stay on
                                // history.
                                vehicleCustomer = null;
                                recoverOrder();
                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent bookingDeliveryIntent =
                                        new Intent(getActivity(),
                                                HistoryFormBookingDeliveryScreen.class);
                                bookingDeliveryIntent.putExtra("key_customer_id",
                                        history.getCustomerId());
                                bookingDeliveryIntent.putExtra("key_booking_title", "订车");
                                if (vehicleCustomer != null)
                                    bookingDeliveryIntent.putExtra("key_booking_id",
                                            vehicleCustomer.getId());
                                startActivityForResult(bookingDeliveryIntent, RESULT_CODE_BOOKING);
                            }
                        });
            }

            break;
        case R.id.text_view_customer_form_new_history_fragment_deal:// 交车
            // Deal row: opens the same child screen with the delivery title under
            // RESULT_CODE_DELIVERY. Cancel drops vehicleCustomer and calls recoverDeal, which also
            // reverses the booking row's gray text.
            if (textViewDealCarSerial.getText().toString().equals("")) {
                Intent deliveryIntent =
                        new Intent(getActivity(), HistoryFormBookingDeliveryScreen.class);
                deliveryIntent.putExtra("key_customer_id", history.getCustomerId());
                deliveryIntent.putExtra("key_delivery_title", "交车");
                if (vehicleCustomer != null)
                    deliveryIntent.putExtra("key_booking_id", vehicleCustomer.getId());
                startActivityForResult(deliveryIntent, RESULT_CODE_DELIVERY);
            } else {

                UIUtil.confirm(getActivity(), "提示", null, "取消选择",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                vehicleCustomer = null;
                                recoverDeal();
                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent deliveryIntent =
                                        new Intent(getActivity(),
                                                HistoryFormBookingDeliveryScreen.class);
                                deliveryIntent.putExtra("key_customer_id",
                                        history.getCustomerId());
                                deliveryIntent.putExtra("key_delivery_title", "交车");
                                if (vehicleCustomer != null)
                                    deliveryIntent.putExtra("key_booking_id",
                                            vehicleCustomer.getId());
                                startActivityForResult(deliveryIntent, RESULT_CODE_DELIVERY);
                            }
                        });
            }
            break;
        default:
            break;
        }
    }

    /**
     * Undoes only the visible booking text and the order flag. The booking row background stays
     * white.
     */
    private void recoverOrder() {
        textViewBookingCar.setText("");
        history.setIsOrder(false);
    }

    /**
     * Grays both date rows when the logged-in user is not the customer's consultant. Only the
     * backgrounds change and the click listeners stay active. history.getCustomer() must be
     * non-null here. initReasonOut and initReasonArrive below do the same thing.
     */
    private void initReasonIn() {
        if (!App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
            setAllGray();
        }
        editTextContent.setHint("请输入商谈内容");
    }

    private void initReasonOut() {
        if (!App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
            setAllGray();
        }
        editTextContent.setHint("请输入商谈内容");
    }

    private void initReasonArrive() {
        if (!App.getUser_2().getId().equals(history.getCustomer().getConsultantId())) {
            setAllGray();
        }
        editTextContent.setHint("请输入商谈内容");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualArrive() {
        setOption();
        editTextContent.setHint("请输入商谈内容");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualIn() {
        editTextContent.setHint("每天那么忙碌，记录商谈有客户跟踪哟......");

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualOut() {
        editTextContent.setHint("每天那么忙碌，记录商谈有客户跟踪哟......");
    }

    /**
     * Grays the upload button's background through ImageUtil, or removes any color filter to
     * restore it. initHistoryImgManualGray(false) therefore also drops any filter set elsewhere.
     */
    @SuppressLint("NewApi")
    private void initHistoryImgManualGray(boolean isGray) {
        if (isGray) {
            ImageUtil.gray(textViewHistoryImgLoad.getBackground());
        } else {
            textViewHistoryImgLoad.getBackground().setColorFilter(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManual() {
        editTextContent.setHint("请输入商谈内容");
    }

    /**
     * Grays only the backgrounds of the two date rows. Their text and listeners are left as they
     * are.
     */
    private void setAllGray() {
        ImageUtil.gray(textViewRetouchTaskDate.getBackground());
        ImageUtil.gray(textViewArriveTaskDate.getBackground());
    }

    /**
     * With no remote customer id, the customer is created on the server first; otherwise the
     * server copy is fetched and merged into local storage. syncWhen then decides whether the flow
     * moves on to syncHistory or finishes the screen.
     */
    private void syncCustomer(final int syncWhen) {
        if (history.getRemoteCustomerId() == null) {
            final Customer customer = history.getCustomer();

            CustomerRemoteService.getInstance().add(history.getCustomer(),
                    new AsyncCallBack<Response<JsonObject>>() {
                        public void onSuccess(final Response<JsonObject> response) {
                            super.onSuccess(response);
                            String customerId = null;
                            String eventId = null;
                            try {
                                // If the response lacks _id or eventId, the toast shows, but the
                                // ids stay null and the steps below still save the customer and
                                // history with them.
                                customerId = response.getData().get("_id").getAsString();
                                eventId = response.getData().get("eventId").getAsString();
                            } catch (Exception e) {
                                UIUtil.toastCenter("服务器返回错误，创建不成功");
                            }
                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            CustomerService.getInstance().save(customer);

                            history.setRemoteCustomerId(customerId);
                            HistoryService.getInstance().save(history);
                            // Moves on to the record upload when called before it. Otherwise the
                            // record is already handled and the screen closes.
                            if (CUSTOMER_SYNC_BEFORE == syncWhen) {
                                syncHistory();
                            } else {
                                routeHistoryAction();
                            }
                        }

                        public void onFailure(final Throwable t, final int errorNo,
                                final String strMsg) {
                            // On error 103000 the local customer and all its data are deleted and
                            // the activity finishes without syncing the record. Any other failure
                            // still runs syncHistory, whatever syncWhen says, and syncHistory then
                            // keeps the record locally because the customer has no remote id.
                            super.onFailure(t, errorNo, strMsg);

                            // 如果手机号码已经存在，不进行该条线索生成
                            if (errorNo == 103000) {
                                CustomerService.getInstance()
                                        .deleteAllCustomerData(customer.getId());
                                UIUtil.toastLong("号码已存在");
                                getActivity().finish();
                                return;
                            }
                            syncHistory();
                        }
                    });
        } else {
            CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(),
                    new AsyncCallBack<Response<CustomerDTO>>() {
                        public void onSuccess(final Response<CustomerDTO> response) {
                            super.onSuccess(response);
                            // The server copy is mapped to a local Customer. If a local row
                            // matches its remote id and sale event id, that row's id is reused so
                            // save overwrites it instead of adding a second row.
                            final Customer customer = response.getData().toCustomer();
                            final Customer localCustomer =
                                    CustomerService.getInstance().getByRemoteIdOwn(
                                            customer.getRemoteId(), customer.getSaleEventId());
                            if (localCustomer != null) {
                                customer.setId(localCustomer.getId());
                                CustomerService.getInstance().save(customer);
                            } else {
                                CustomerService.getInstance().save(customer);
                            }
                            if (CUSTOMER_SYNC_BEFORE == syncWhen) {
                                syncHistory();
                            } else {
                                // Same routing as routeHistoryAction. Manual reasons and unknown
                                // reasons set RESULT_OK, the visit and call reasons open the
                                // customer info screen, and the activity finishes in every case.
                                UIUtil.dismissLoadingDialog();
                               if ("value_reason_manual_remark".equals(reason)) {// 手工跟踪商谈
                                    getActivity().setResult(getActivity().RESULT_OK);
                                } else if ("value_reason_manual_arrive".equals(reason)) {// 手工跟踪到店
                                    getActivity().setResult(getActivity().RESULT_OK);
                                } else if ("到店".equals(history.getReason())) {// 到店
                                    startCustomerInfoScreenFromCall();
                                } else if ("来电".equals(history.getReason())) {// 来电
                                    startCustomerInfoScreenFromCall();
                                } else if ("去电".equals(history.getReason())) {// 去电
                                    startCustomerInfoScreenFromCall();
                                } else {
                                    getActivity().setResult(getActivity().RESULT_OK);
                                }

                                getActivity().finish();
                            }
                        }

                        public void onFailure(final Throwable t, final int errorNo,
                                final String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // With the fetch failed, the record upload still goes ahead when this
                            // runs first. When it runs after, the customer is marked unsynced and
                            // saved locally before the screen closes.
                            if (CUSTOMER_SYNC_BEFORE == syncWhen) {
                                syncHistory();
                            } else {
                                history.getCustomer().setIsSync(false);
                                CustomerService.getInstance().save(history.getCustomer());
                                routeHistoryAction();
                            }

                        }
                    });
        }
    }

    /**
     * A record with no remote id is added, and one with a remote id is edited. When the customer
     * itself has no remote id, the record is only kept locally, because the server call would have
     * nothing to point at.
     */
    private void syncHistory() {
        if (history.getRemoteId() == null) {
            if (history.getCustomer().getRemoteId() == null) {
                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
                history.setIsSync(false);
                HistoryService.getInstance().save(history);

                // The willing level picked in the dialog is copied onto the customer only on this
                // local path and on the add-failure path. A successful upload leaves the
                // customer's level to the server sync.
                if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                    history.getCustomer().setWillingLevel(willingLevelNameChoose);
                }

                history.getCustomer().setIsSync(false);

                CustomerService.getInstance().save(history.getCustomer());

                // Clears the stored retouch and arrive task ids once the record is saved, locally
                // or remotely. The edit path below does not clear them.
                PreferencesUtil.removeString("sp_retouch_task_id");
                PreferencesUtil.removeString("sp_arrive_task_id");
                routeHistoryAction();
            } else {
                HistoryRemoteService.getInstance().add(history,
                        new AsyncCallBack<Response<String>>() {

                            public void onSuccess(final Response<String> response) {
                                super.onSuccess(response);
                                // The server returns the new record id as the response data. Its
                                // message becomes the task message unless it is the fixed no-task
                                // text, so showTaskMessage shows nothing in that case.
                                history.setIsSync(true);
                                history.setRemoteId(response.getData());
                                if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
                                    history.setTaskMessage(response.getMessage());
                                }

                                HistoryService.getInstance().save(history);
                                // Follows a successful add with a customer refresh, passing AFTER
                                // so that step closes the screen.
                                syncCustomer(CUSTOMER_SYNC_AFTER);
                                PreferencesUtil.removeString("sp_retouch_task_id");
                                PreferencesUtil.removeString("sp_arrive_task_id");
                                showTaskMessage();
                            }

                            // Upload failed: the record and the customer are saved locally as
                            // unsynced, which the toast reports as a retry later, and the screen
                            // closes.
                            public void onFailure(final Throwable t, final int errorNo,
                                    final String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
                                history.setIsSync(false);
                                HistoryService.getInstance().save(history);

                                if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                                    history.getCustomer().setWillingLevel(willingLevelNameChoose);
                                }
                                history.getCustomer().setIsSync(false);

                                CustomerService.getInstance().save(history.getCustomer());

                                PreferencesUtil.removeString("sp_retouch_task_id");
                                PreferencesUtil.removeString("sp_arrive_task_id");
                                routeHistoryAction();
                                showTaskMessage();
                            }
                        });
            }
        } else {
            // Existing remote record: it is edited in place. On success the customer refresh
            // closes the screen. On failure both are marked unsynced, and unlike the add path, the
            // dialog's willing level is not copied and the task ids are kept.
            HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
                public void onSuccess(final Response<String> response) {
                    super.onSuccess(response);
                    history.setIsSync(true);
                    HistoryService.getInstance().save(history);
                    syncCustomer(CUSTOMER_SYNC_AFTER);
                    showTaskMessage();
                }

                public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
                    history.setIsSync(false);
                    HistoryService.getInstance().save(history);

                    history.getCustomer().setIsSync(false);
                    CustomerService.getInstance().save(history.getCustomer());

                    routeHistoryAction();
                    showTaskMessage();
                }
            });
        }
    }

    /**
     * Date picker for the next call. A date before todayZero returns false after a toast;
     * otherwise the row shows the date formatted with Constants.SDF_YMD on white and
     * history.retouchOn is set. The return value goes back to UIUtil's dialog.
     */
    private void showRetouchTaskDate() {
        // 选择下次推电话日期
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            public boolean save(Date date) {
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else {
                    textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                    textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    history.setRetouchOn(date);
                    return true;
                }

            }
        });

    }

    /**
     * Same checks as showRetouchTaskDate, but the chosen date goes to history.shopVisitOn and the
     * arrive row.
     */
    private void showArriveTaskDate() {
        // 选择到店日期
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            public boolean save(Date date) {
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else {
                    textViewArriveTaskDate.setBackgroundResource(R.color.white);
                    textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
                    history.setShopVisitOn(date);

                    return true;
                }

            }
        });

    }

    /**
     * Shows the willing-level entries built by setInfo. The name is cut at the four spaces, so the
     * entry "A    第3,7天推电话任务" yields "A". An entry without those spaces would make substring
     * throw.
     */
    private void showWillingLevelDialog() {
        // 客户等级
        new WillingLevelDialog(getActivity(), willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {

            public boolean save(String willingLevel) {
                if ((willingLevel == null) || ("".equals(willingLevel))) {
                    UIUtil.toastLong("请选择意向等级");
                    return false;
                } else {
                    willingLevelNameChoose =
                            willingLevel.substring(0, willingLevel.indexOf("    "));

                    // When the customer already has a different level, history stores the change
                    // as a JSON array [old, new], for example ["B","A"]. The same level clears it
                    // to null. A customer with no stored level leaves history's level untouched.
                    if ((willingLevelNameChoose != null)
                            && !willingLevelNameChoose.equals("")
                            && ((history.getCustomer().getWillingLevel() != null) && !willingLevelNameChoose
                                    .equals(history.getCustomer().getWillingLevel()))) {

                        // 若界面选择的意向等级不等于数据库中意向等级则先记录该等级
                        JsonArray array = new JsonArray();
                        JsonPrimitive element =
                                new JsonPrimitive(history.getCustomer().getWillingLevel());
                        array.add(element);
                        JsonPrimitive element1 = new JsonPrimitive(willingLevelNameChoose);
                        array.add(element1);
                        history.setWillingLevel(array.toString());

                    } else if ((history.getCustomer().getWillingLevel() != null)
                            && willingLevelNameChoose.equals(history.getCustomer().getWillingLevel())) {
                        history.setWillingLevel(null);
                    }
                    return true;
                }

            }
        });
    }
    /**
     * Clears only the stored try serial. The row text is left as it is.
     */
    private void recoverTry() {
        history.setTrySerial(null);
    }

    /**
     * Reverses a delivery: the row text, its drawable, the deal serial, the VIN and isDeal are
     * reset, and the booking text gets its main color back. The gray filter put on the booking
     * background stays.
     */
    private void recoverDeal() {
        textViewDealCarSerial.setText("");
        textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);
        history.setDealSerial(null);
        history.setVinNumber("");
        history.setIsDeal(false);
        textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
    }

    /**
     * Sets the host's result code to 5, opens the customer info screen for this customer with
     * request code 0, and broadcasts the main screen's refresh action through the application
     * context.
     */
    private void startCustomerInfoScreenFromCall() {
        getActivity().setResult(5);
        Intent intent = new Intent(getActivity(), CustomerInfoScreen.class);
        intent.putExtra("key_customer_id", history.getCustomerId());
        startActivityForResult(intent, 0);

        Intent intentRefresh = new Intent();
        intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);
    }

    /**
     * Results are only handled when data is non-null, so a child screen closed without an Intent
     * changes nothing, whatever resultCode holds.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            switch (requestCode) {
            case RESULT_CODE_TRY_CAR: {
                // The serial id is resolved through the local SerialService. A missing id or an
                // unknown serial only shows the failure toast and leaves history unchanged.
                final String serialId = data.getStringExtra("key_serial_id");
                if (serialId == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }
                final Serial serial = SerialService.getInstance().load(serialId);
                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }
                textViewArriveTrySerial.setText(serial.getName());
                history.setTrySerial(serial);
                textViewArriveTrySerial.setBackgroundResource(R.color.white);
                break;
            }
            // Asks for a VIN after a deal serial has been chosen. The cancel button records the
            // deal with an empty VIN. The confirm listener rejects input shorter than 17
            // characters and stores the text as typed.
            case RESULT_CODE_DEAL:
                // 录入VIN数据
                UIUtil.input(getActivity(), "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                try {
                                    // 通过反射设置对话框的 mShowing 字段
                                    Field field =
                                            dialog.getClass().getSuperclass()
                                                    .getDeclaredField("mShowing");
                                    field.setAccessible(true);

                                    final String dealSerialId =
                                            data.getStringExtra("key_serial_id");
                                    if (dealSerialId == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        field.set(dialog, true);
                                    } else {
                                        final Serial dealSerial =
                                                SerialService.getInstance().load(dealSerialId);
                                        if (dealSerial == null) {
                                            UIUtil.toastLong("车型选择失败");
                                            field.set(dialog, true);
                                        } else {
                                            history.setDealSerial(dealSerial);

                                            // 状态设置
                                            JsonArray array = new JsonArray();
                                            // dealCarType holds a JSON array of brand, brand,
                                            // name. For brand X and name Y it is ["X","X","Y"].
                                            // The booking and delivery results build the same
                                            // shape.
                                            JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
                                            array.add(element);
                                            JsonPrimitive element1 = new JsonPrimitive(dealSerial.getBrand());
                                            array.add(element1);
                                            JsonPrimitive element2 = new JsonPrimitive(dealSerial.getName());
                                            array.add(element2);
                                            history.setDealCarType(array.toString());
                                            history.setVinNumber("");
                                            history.setIsDeal(true);
                                            field.set(dialog, true);
                                        }
                                    }

                                } catch (Exception e) {
                                }

                            }
                        }, new UIUtil.InputDialogSaveListener() {

                            @Override
                            public boolean save(EditText editText) {
                                // Only the length is checked: 17 or more characters pass, so a
                                // longer value is stored as typed.
                                if (editText.getText().toString().length() < 17) {
                                    UIUtil.toastLong("VIN number 位数不正确，请确认！");
                                    return false;
                                }
                                final String dealSerialId = data.getStringExtra("key_serial_id");
                                if (dealSerialId == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    return false;
                                }
                                final Serial dealSerial = SerialService.getInstance().load(dealSerialId);
                                if (dealSerial == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    return false;
                                }
                                
                                history.setDealSerial(dealSerial);
                                JsonArray array = new JsonArray();
                                JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
                                array.add(element);
                                JsonPrimitive element1 = new JsonPrimitive(dealSerial.getBrand());
                                array.add(element1);
                                JsonPrimitive element2 = new JsonPrimitive(dealSerial.getName());
                                array.add(element2);
                                history.setDealCarType(array.toString());
                                history.setVinNumber(editText.getText().toString());
                                history.setIsDeal(true);

                                return true;
                            }
                        });

                break;
            // 点击照相拍照
                case RESULT_CODE_HISTORY_UPLOAD_IMG: {
                    // The picker returns either one camera file under key_image_path or a list
                    // under key_album_path. Each path is appended through insert, the upload
                    // button is grayed from five images on, and setImage rebuilds the grid.
                    List<String> urlList = new ArrayList<String>();
                    if (data != null) {
                        String imgPath = data.getStringExtra("key_image_path");

                        if (imgPath == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                // The loading dialog is dismissed only when the result carries an
                                // album list bundle.
                                UIUtil.dismissLoadingDialog();
                                if (bundle.getStringArrayList("key_album_path") != null) {
                                    ArrayList<String> listfile =
                                            bundle.getStringArrayList("key_album_path");
                                    if (listfile != null) {
                                        for (int i = 0; i < listfile.size(); i++) {

                                            imgUrls = insert(imgUrls, listfile.get(i));
                                        }

                                        if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                                            initHistoryImgManualGray(true);
                                        } else {
                                            initHistoryImgManualGray(false);
                                        }

                                        setImage();
                                    }
                                }
                            }
                            break;
                        }

                        // A camera path is added only if the file exists. Otherwise the retry
                        // toast is shown and imgUrls is unchanged.
                        File file = new File(imgPath);
                        if (file.exists()) {
                            imgUrls = insert(imgUrls, imgPath);

                            if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                                initHistoryImgManualGray(true);
                            } else {
                                initHistoryImgManualGray(false);
                            }

                            setImage();
                        } else {
                            UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
                        }

                    }

                    break;
                }
                case RESULT_CODE_HISTORY_DELETE_IMG: {
                    int pos = -1;
                    if (data != null) {
                        // The image viewer returns the index to remove as a string. A missing or
                        // non-numeric extra makes parseInt throw, and the index must be inside
                        // imgUrls, since delete assumes it.
                        pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
                    }
                    XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + pos);
                    if (pos != -1) {
                        imgUrls = delete(imgUrls, pos);
                    }
                    // After a deletion the count is below five, so in practice the else branch
                    // runs: the button is restored and the grid is rebuilt from the shorter array.
                    if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                        initHistoryImgManualGray(true);
                    } else {
                        initHistoryImgManualGray(false);
                        setImage();
                    }
                    break;
                }
            case RESULT_CODE_BOOKING: {
                Long vehicleId = 0l;
                try {
                    // getLongExtra returns a primitive that is boxed here. A missing extra gives
                    // 0, which is passed on to VehicleCustomerService.load.
                    vehicleId = data.getLongExtra("key_booking_delivery_id", 0);
                    if (vehicleId == null) {
                        UIUtil.toastLong("订车信息录入失败");
                        break;
                    }
                    // vehicleCustomer keeps the loaded record even when the serial lookup below
                    // fails, so save() still copies its fields. An exception, such as a record
                    // with no deal serial, is printed and the case ends.
                    vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleId.longValue());
                    if (vehicleCustomer == null) {
                        UIUtil.toastLong("订车信息录入失败");
                        break;
                    }
                    final Serial serial =
                            SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
                    if (serial == null) {
                        UIUtil.toastLong("车型选择失败");
                        break;
                    }
                    textViewBookingCar.setText(serial.getName());
                    textViewBookingCar.setBackgroundResource(R.color.white);
                    history.setDealSerial(serial);
                    // 状态设置
                    JsonArray array = new JsonArray();
                    JsonPrimitive element = new JsonPrimitive(serial.getBrand());
                    array.add(element);
                    JsonPrimitive element1 = new JsonPrimitive(serial.getBrand());
                    array.add(element1);
                    JsonPrimitive element2 = new JsonPrimitive(serial.getName());
                    array.add(element2);
                    history.setDealCarType(array.toString());
                    // Booking sets isOrder. The delivery case sets isDeal instead and grays the
                    // booking row, which onClick then refuses while isDeal is true.
                    history.setIsOrder(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            }
            case RESULT_CODE_DELIVERY: {
                Long vehicleId2 = 0l;
                try {
                    vehicleId2 = data.getLongExtra("key_booking_delivery_id", 0);
                    if (vehicleId2 == null) {
                        UIUtil.toastLong("订车信息录入失败");
                        break;
                    }
                    vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleId2.longValue());
                    if (vehicleCustomer == null) {
                        UIUtil.toastLong("订车信息录入失败");
                        break;
                    }
                    final Serial serial =
                            SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
                    if (serial == null) {
                        UIUtil.toastLong("车型选择失败");
                        break;
                    }
                    textViewDealCarSerial.setText(serial.getName());
                    textViewDealCarSerial.setBackgroundResource(R.color.white);
                    history.setDealSerial(serial);
                    // 状态设置
                    JsonArray array2 = new JsonArray();
                    JsonPrimitive element3 = new JsonPrimitive(serial.getBrand());
                    array2.add(element3);
                    JsonPrimitive element4 = new JsonPrimitive(serial.getBrand());
                    array2.add(element4);
                    JsonPrimitive element5 = new JsonPrimitive(serial.getName());
                    array2.add(element5);
                    history.setDealCarType(array2.toString());
                    history.setIsDeal(true);
                // Grays the booking background and text so the row shows as closed once a delivery
                // exists. recoverDeal restores the text color.
                ImageUtil.gray(textViewBookingCar.getBackground());
                textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                    break;
            }
                default:
                    break;
            }
        }

    }

    /**
     * Dismisses the loading dialog, chooses the host activity's result from the reason, and always
     * finishes the activity. For visit, incoming-call and outgoing-call reasons, the customer info
     * screen is opened first with result code 5.
     */
    private void routeHistoryAction() {
        UIUtil.dismissLoadingDialog();
        if ("value_reason_manual_remark".equals(reason)) {// 手工跟踪商谈
            getActivity().setResult(getActivity().RESULT_OK);
        } else if ("value_reason_manual_arrive".equals(reason)) {// 手工跟踪到店
            getActivity().setResult(getActivity().RESULT_OK);
        } else if ("到店".equals(history.getReason())) {// 到店
            startCustomerInfoScreenFromCall();
        } else if ("来电".equals(history.getReason())) {// 来电
            startCustomerInfoScreenFromCall();
        } else if ("去电".equals(history.getReason())) {// 去电
            startCustomerInfoScreenFromCall();
        } else {
            getActivity().setResult(getActivity().RESULT_OK);
        }
        getActivity().finish();
    }

    private void showTaskMessage() {
        // Shows the server's task message as a centered toast only when it is non-empty.
        if ((history.getTaskMessage() != null) && !"".equals(history.getTaskMessage())) {
            UIUtil.toastCenter(history.getTaskMessage());
        }
    }

    private void initBase() {
        // Loads the stage labels. Each item gives a phase name, a step and a tag array. The step
        // is parsed as a double and printed as an int, so "1.0" becomes "1" and picks
        // stageOneList. Steps outside 1 to 6 add a phase name but no tags. setStages runs after
        // both the success and the failure paths.
        StageLabelsRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                List<StageLabelsDTO> list =
                        Constants.GSON_SDF.fromJson(response.getData(),
                                new TypeToken<List<StageLabelsDTO>>() {}.getType());
                if ((list != null) && (list.size() > 0)) {
                    List<String> stageList = new ArrayList<String>();
                    // The six lists are reset only when the server returns items, so a phase
                    // missing from the response shows no tags. A later item with the same step
                    // replaces an earlier one.
                    stageOneList = new ArrayList<String>();
                    stageTwoList = new ArrayList<String>();
                    stageThreeList = new ArrayList<String>();
                    stageFourList = new ArrayList<String>();
                    stageFiveList = new ArrayList<String>();
                    stageSixList = new ArrayList<String>();
                    for (StageLabelsDTO stageLabels : list) {
                        StageLabelsService.getInstance().save(stageLabels.toStageLabels());
                        stageList.add(stageLabels.getPhase());
                        String step = String.valueOf((int) Double.parseDouble(stageLabels.getStep()));
                        if ("1".equals(step)) {
                            stageOneList = Arrays.asList(stageLabels.getTag());
                            for (String  str : stageOneList) {
                                XLog.d(str);
                            }
                        }
                        if ("2".equals(step)) {
                            stageTwoList = Arrays.asList(stageLabels.getTag());
                            for (String  str : stageTwoList) {
                                XLog.d(str);
                            }
                        }
                        if ("3".equals(step)) {
                            stageThreeList = Arrays.asList(stageLabels.getTag());
                            for (String  str : stageThreeList) {
                                XLog.d(str);
                            }
                        }
                        if ("4".equals(step)) {
                            stageFourList = Arrays.asList(stageLabels.getTag());
                            for (String  str : stageFourList) {
                                XLog.d(str);
                            }
                        }
                        if ("5".equals(step)) {
                            stageFiveList = Arrays.asList(stageLabels.getTag());
                            for (String  str : stageFiveList) {
                                XLog.d(str);
                            }
                        }
                        if ("6".equals(step)) {
                            stageSixList = Arrays.asList(stageLabels.getTag());
                            for (String  str : stageSixList) {
                                XLog.d(str);
                            }
                        }
                    }
                    historyStages = stageList;
                }

                setStages();
            }

            @Override
            public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback from local StageLabels rows, where the tags are stored as a
                // JSON string array. The six lists are not reset here, so steps missing from local
                // data keep their earlier lists.
                List<StageLabels> list = StageLabelsService.getInstance().loadAll();
                if ((list != null) && (list.size() > 0)) {
                    List<String> stageList = new ArrayList<String>();
                    for (StageLabels stage : list) {
                        stageList.add(stage.getStage());
                        String step = String.valueOf((int) Double.parseDouble(stage.getStep()));
                        if ("1".equals(step)) {
                            stageOneList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
                        }
                        if ("2".equals(step)) {
                            stageTwoList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
                        }
                        if ("3".equals(step)) {
                            stageThreeList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
                        }
                        if ("4".equals(step)) {
                            stageFourList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
                        }
                        if ("5".equals(step)) {
                            stageFiveList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
                        }
                        if ("6".equals(step)) {
                            stageSixList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
                        }
                    }
                    historyStages = stageList;
                }
                setStages();
            }
        });
    }

    /**
     * gridAdapter is null until setStages finds stage-one tags. historyStagesSel is the chosen
     * phase name, set by onCheckedChanged or setDefaultStages. historyStageLabelsSel is the
     * comma-joined tag text that save() builds.
     */
    private HistoryStagesGridAdapter gridAdapter;
    private String historyStageLabelsSel;
    private String historyStagesSel;

    /**
     * 设置状态复选框
     */
    private void setStages() {
        // The tag grid is created only when phase names exist and stage one has tags, and it
        // always starts on stage one's tags. Each tap on an item flips that tag through
        // chiceState.
        if (historyStages.size() > 0) {
            historyStageLabels = stageOneList;
            if (historyStageLabels != null && historyStageLabels.size()!=0) {
                gridAdapter = new HistoryStagesGridAdapter(getActivity(), historyStageLabels);
                gridViewStage.setAdapter(gridAdapter);

                gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        gridAdapter.chiceState(position);
                    }
                });

                // phase stays null here, so this only sets historyStagesSel to null and refreshes
                // the grid with stage one's tags, all unticked.
                setDefaultStages(phase);
            }

        }
    }

    /**
     * Each of the six branches picks that phase's tag list, highlights its caption and radio text,
     * dims the rest, and records the phase name. The closing refresh clears every tick, so
     * switching phases drops the tags picked before.
     */
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (checkedId == radioButtonOne.getId()) {// 确定需求
            historyStageLabels = stageOneList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main));

            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.main));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            // 记录选中的阶段
            historyStagesSel = "确定需求";
        } else if (checkedId == radioButtonTwo.getId()) {// 确定预算
            historyStageLabels = stageTwoList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.main));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "确定预算";
        } else if (checkedId == radioButtonThree.getId()) {// 选择车型
            historyStageLabels = stageThreeList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.main));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "选择车型";
        } else if (checkedId == radioButtonFour.getId()) {// 议价
            historyStageLabels = stageFourList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.main));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
        } else if (checkedId == radioButtonFive.getId()) {// 签约
            historyStageLabels = stageFiveList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.main));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "签约";
        } else if (checkedId == radioButtonSix.getId()) {// 交车
            historyStageLabels = stageSixList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.main));
            historyStagesSel = "交车";
        }
        // Before setStages has run there is no adapter. The phase is still recorded, but no tags
        // can be ticked.
        if (gridAdapter != null) gridAdapter.refresh(historyStageLabels);
    }

    // 按阶段名称选中对应阶段并刷新标签
    private void setDefaultStages(String info) {
        // historyStagesSel is set directly, so an unknown or null name clears the recorded phase
        // while leaving the radio group's check as it was.
        historyStagesSel = info;
        if ("确定需求".equals(info)) {
            historyStageLabels = stageOneList;
            radioGroupPhase.check(radioButtonOne.getId());
        } else if ("确定预算".equals(info)) {
            historyStageLabels = stageTwoList;
            radioGroupPhase.check(radioButtonTwo.getId());
        } else if ("选择车型".equals(info)) {
            historyStageLabels = stageThreeList;
            radioGroupPhase.check(radioButtonThree.getId());
        } else if ("议价".equals(info)) {
            historyStageLabels = stageFourList;
            radioGroupPhase.check(radioButtonFour.getId());
        } else if ("签约".equals(info)) {
            historyStageLabels = stageFiveList;
            radioGroupPhase.check(radioButtonFive.getId());
        } else if ("交车".equals(info)) {
            historyStageLabels = stageSixList;
            radioGroupPhase.check(radioButtonSix.getId());
        }
        // Needs a non-null gridAdapter. setStages calls this method only after creating one.
        gridAdapter.refresh(historyStageLabels);

    }

    /**
     * 状态复选适配器
     */
    public class HistoryStagesGridAdapter extends BaseAdapter {
        /**
         * stagesCheckBoxList and isChice run in parallel, one tick flag per tag. The constructor
         * and refresh rebuild isChice to the list's length, so positions from the grid index both.
         */
        String stages = "";
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
        private List<String> stagesCheckBoxList = new ArrayList<String>();
        private Context mContext;
        private LayoutInflater mInflater;
        private boolean[] isChice;

        /**
         * The list must be non-null, because its size is read at once. If fetching the inflater
         * fails, the error is printed and mInflater stays null, so getView would then throw.
         */
        public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
            mContext = context;
            this.stagesCheckBoxList = stagesCheckBoxList;
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                isChice[i] = false;
            }
            try {
                mInflater =
                        (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Every CheckBox handed out by getView is appended, including recycled ones, and refresh
         * does not clear the list, so it can hold the same CheckBox many times.
         */
        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

        @Override
        public int getCount() {
            return stagesCheckBoxList.size();
        }

        @Override
        public Object getItem(int position) {
            return stagesCheckBoxList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses recycled item views through the holder in the view tag, so findViewById runs
            // only when a view is first inflated.
            HistoryStagesGridHolder holder;
            // 渲染列表
            if (convertView == null) {
                convertView =
                        mInflater.inflate(R.layout.history_stages_container_item, null);
                holder = new HistoryStagesGridHolder();
                holder.checkBox =
                        (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);
                convertView.setTag(holder);
            } else {
                holder = (HistoryStagesGridHolder) convertView.getTag();
            }

            // Gives each CheckBox a background selector and a transparent button drawable, so the
            // checked state shows as a different background rather than a tick mark.
            holder.checkBox.setPadding(4, 4, 4, 4);
            holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
            holder.checkBox.setButtonDrawable(android.R.color.transparent);

            String info = stagesCheckBoxList.get(position);
            if (info != null) {
                holder.checkBox.setText(info);
            }

            // The checked state comes only from isChice, never from the recycled CheckBox, so
            // scrolling cannot carry a tick onto another tag.
            if (isChice[position]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // 采集此cheackBox
            checkBoxList.add(holder.checkBox);
            return convertView;

        }

        /**
         * Flips the tag's flag and redraws. post must be below the current list size, which holds
         * for positions from the grid's own click callback.
         */
        public void chiceState(int post) {
            isChice[post] = !isChice[post];
            notifyDataSetChanged();

        }

        /**
         * Replaces the tag list and clears every tick. list must be non-null. onCheckedChanged and
         * setDefaultStages call this on every phase change.
         */
        public void refresh(List<String> list) {
            this.stagesCheckBoxList = list;
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                isChice[i] = false;
            }

            notifyDataSetChanged();
        }

        // 得到用户选择状态
        public StringBuffer getSelectStages() {
            // Joins the ticked tags in list order, each followed by a comma, for example "A,B,".
            // Nothing ticked gives an empty buffer, which save() treats as no tags.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.stagesCheckBoxList.size(); i++) {
                if (isChice[i]) {
                    sb.append(stagesCheckBoxList.get(i) + ",");
                }
            }
            return sb;
        }

        private class HistoryStagesGridHolder {
            public CheckBox checkBox;

        }
    }

    /**
     * Rebuilds the image adapter from the current imgUrls on every call. The grid is hidden when
     * imgUrls is null or empty, for example after the last image is deleted. A tap opens the
     * viewer at that position.
     */
    private void setImage() {
        if (imgUrls != null && imgUrls.length > 0) {
            gridViewImg.setVisibility(View.VISIBLE);
            gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, getActivity());

            gridViewImg.setAdapter(gridAdapterImg);

            gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, imgUrls);
                }
            });
        } else {
            gridViewImg.setVisibility(View.GONE);
        }
    }

    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;

    /**
     * Returns a new array one longer, with str appended. For example, ["a","b"] plus "c" gives
     * ["a","b","c"], and null plus "c" gives ["c"]. The input array is not changed.
     */
    public String[] insert(String[] arr, String str) {
        String[] tmp =  null;
        if (arr != null) {
            int size = arr.length; // 获取原数组长度
            tmp = new String[size + 1];// 定义新数组。
            System.arraycopy(arr, 0, tmp, 0, size);// 执行复制操作。

            // 将新元素赋给新数组最后一个元素。
            tmp[size] = str;
            
        } else {
             tmp = new String[] { str };
        }

        return tmp;
    }

    /**
     * Returns a new array without the element at index, which must lie between 0 and length - 1 of
     * a non-null array. For example, ["a","b","c"] and 1 give ["a","c"], and a one-element array
     * gives an empty array. An index out of range makes arraycopy throw.
     */
    public String[] delete(String[] arr, int index) {

        // 获取原数组长度
        int size = arr.length;
        String[] tmp = new String[size - 1];// 定义新数组。
        System.arraycopy(arr, 0, tmp, 0, index);// 执行前半部分复制操作。
        System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);// 执行后半部分复制操作。
        return tmp;
    }
    /**
     * 图片查看
     * 
     * @param position
     * @param urls
     */
    private void imageBrower(int position, String[] urls) {
        // Opens the image viewer with all paths, the tapped index and a title flag, using the
        // delete request code, so an index returned under key_remote_history_image_id is removed
        // in onActivityResult. Any exception from starting it is printed and ignored.
        try {
            Intent intent =
                    new Intent(getActivity(), HistoryFormImagePagerFragment.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_title", true);
            startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
