/*
 * Shows one customer's booking-stage details read-only and keeps the local record in step with the
 * server. initView prefills the name and phone from the launching intent and routes the update and
 * three SMS buttons to onClick; initData reads the customer id, finishes the activity when it is
 * missing, and otherwise locks the inputs and calls initAllData. initAllData reloads the local
 * customer and its histories, shows them through showCustomerInfo, then creates, pulls or pushes
 * the record remotely depending on its remote id and sync flag. The customer field it fills is
 * read by onClick and the async callbacks, so clicks assume a record was loaded, and every
 * activity result reruns initAllData.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own click listener; onClick tells the update button and the three SMS buttons apart
 * by view id.
 */
public class CustomerInfoVehicleBookingFragment extends StateFragment implements View.OnClickListener {

    /**
     * Views below are bound by RoboGuice from the layout by resource id.
     */
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_update)
    private TextView textViewUpdate;
    @InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_sms)
    private ImageView imageViewSms;
    @InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_backup_sms)
    private ImageView imageViewBackUpSms;
    @InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms)
    private ImageView imageViewPhoneSms;

    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_phone)
    private EditText editTextPhone;
    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_backup_phone)
    private EditText editTextBackupPhone;
    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_weixin)
    private EditText editTextWeixin;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_backup_phone_)
    private TextView textViewBackupPhone_;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_phone_)
    private TextView textViewPhone_;

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_sex)
    private TextView textViewSex;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_age_group)
    private TextView textViewAgeGroup;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_profession)
    private TextView textViewProfession;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_birthday)
    private TextView textViewBirthday;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_status)
    private TextView textViewStatus;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_name)
    private TextView textViewVehicleName;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_phone)
    private TextView textViewVehiclePhone;
    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_remark)
    private EditText editTextRemark;
    @InjectView(R.id.text_view_customer_info_new_fragment_owner)
    private TextView textViewOwner;
    @InjectView(R.id.edit_text_customer_info_new_fragment_address)
    private EditText editTextAddress;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking_on)
    private TextView textViewBookingOn;
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_estimate_delivery)
    private TextView textViewEstimateDelivery;

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_payment)
    private TextView textviewPayment;//付款方式

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking)
    private TextView textviewBooking;//订金

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_preferential_price)
    private TextView textviewPreferentialPrice;//优惠金额

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_exquisite_decorate)
    private TextView textviewExquisiteDecorate;//精品装饰

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_presentation)
    private TextView textviewPreferentialPresentation;//优惠赠送

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_color)
    private TextView textviewVehicleColor;//颜色

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_done_price)
    private TextView textViewDonePrice; // 成交价格

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_isInsureIn)
    private TextView textviewIsInsureIn; // 是否投保

    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_isAdd)
    private TextView textviewIsAdd; // 是否添加精品装饰

    @InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_isInsureIn)
    private LinearLayout linearLayoutIsInsureIn;
    @InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_payment)
    private LinearLayout linearLayoutPayment;
    @InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_preferential_price)
    private LinearLayout linearLayoutPreferentialPrice;
    @InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_remark)
    private LinearLayout linearLayoutRemark;

    /**
     * Local customer row set by initAllData and read by onClick and the remote callbacks; the pull
     * path shows the server copy without assigning it here, so this keeps the record as loaded
     * from the local store.
     */
    private Customer customer;
    /**
     * Local contact histories of this customer, captured before the create request so its success
     * callback can upload each one.
     */
    private List<History> historyList;
    /**
     * Name and phone from the launching intent, shown before the stored record arrives; onClick
     * declares locals with the same names that shadow these.
     */
    private String name, phone;

    /**
     * Recomputed on every showCustomerInfo call; null when the customer has no campaign id or no
     * local campaign row matches it.
     */
    private MarketingCampaign marketingCampaign;

    /**
     * Local database id; 0 means no id was passed, which initData treats as a failed hand-off.
     * initData overwrites any value given through setCustomerId with the intent extra.
     */
    Long customerId=0L;
    /**
     * Only stored and forwarded to the edit screen as key_isorder_id.
     */
    private boolean isOrder=false;
    /**
     * Indexed by the customer's pay mode code: 0 full payment, 1 installments, 2 full payment
     * first and installments later.
     */
    private String[] prePayModeNames = {"全款", "分期", "先全款后分期"};

    /**
     * Supplies the layout resource for this screen through the StateFragment hook.
     */
    @Override
    protected int getContentView() {
        return R.layout.customer_info_vehicle_booking_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * The value set here is replaced by the intent extra when initData runs.
     */
    public void setCustomerId(Long customerId){
        this.customerId=customerId;
    }
    /**
     * Has no effect on display; it only changes what the update button passes on.
     */
    public void setIsOrder(boolean isOrder){
            this.isOrder=isOrder;
    }
    @Override
    protected void initView(View view) {
        super.initView(view);

        // Notifies the push agent of app start each time the view is built.
        PushAgent.getInstance(App.getApp()).onAppStart();

        // Prefill from the launching intent so the fields are not blank before the stored record
        // loads; showCustomerInfo later overwrites both.
        name = getActivity().getIntent().getExtras().getString("key_customer_name");
        phone = getActivity().getIntent().getExtras().getString("key_customer_phone");
        // A null or empty extra leaves the field as the layout had it.
        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }
        if (phone != null && !"".equals(phone)) {
            editTextPhone.setText(phone);
        }
        // All four buttons route to onClick.
        imageViewSms.setOnClickListener(this);
        imageViewBackUpSms.setOnClickListener(this);
        imageViewPhoneSms.setOnClickListener(this);
        textViewUpdate.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Defaults to 0 when the extra is absent, the failure value checked next.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        if(customerId==0){
            UIUtil.toastLong("参数传递失败");
            // getActivity can return null once the fragment is detached, so finish is guarded and
            // any exception is only logged.
            try{
                getActivity().finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Inputs are locked before data is shown; editing happens only through the update
            // screen.
            setAllEnabled(false);
            initAllData();
        }
    }

    /**
     * Any result from the edit or SMS screens, whatever its request or result code, reloads the
     * record and reruns the sync, so edits made elsewhere appear here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initAllData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_customer_info_vehicle_booking_fragment_update:
                // Only the assigned consultant may edit: the current user's id must equal the
                // customer's consultant id, and since equals is called on the user id, a null
                // consultant id fails the check.
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    UIUtil.toastLong("非本人客户不能操作");
                    return;
                }
                // Every launch uses request code 0; onActivityResult does not tell them apart.
                final Intent intentUpdate = new Intent(App.getApp(), CustomerFormNewScreen.class);
                intentUpdate.putExtra("key_customer_id", customerId);
                intentUpdate.putExtra("key_isorder_id", isOrder);
                startActivityForResult(intentUpdate, 0);
                break;
            // Null name or phone extras are omitted rather than put, so the SMS screen only
            // receives keys that carry a value.
            case R.id.image_view_customer_info_vehicle_booking_fragment_sms:
                Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
                String name = customer.getName();
                String phone = customer.getPhone();
                if (name != null) {
                    smsIntent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    smsIntent.putExtra("key_customer_phone", phone);
                }
                startActivityForResult(smsIntent, 0);
                break;
            // Same as the primary SMS button but addressed to the backup phone.
            case R.id.image_view_customer_info_vehicle_booking_fragment_backup_sms:
                Intent smsBackupIntent = new Intent(App.getApp(), SMSSendScreen.class);
                String nameB = customer.getName();
                String phoneB = customer.getBackupPhone();
                if (nameB != null) {
                    smsBackupIntent.putExtra("key_customer_name", nameB);
                }
                if (phoneB != null) {
                    smsBackupIntent.putExtra("key_customer_phone", phoneB);
                }
                startActivityForResult(smsBackupIntent, 0);
                break;
            // Unlike the other SMS buttons, a null owner phone is refused outright;
            // showCustomerInfo also hides this button when the owner phone is null or empty.
            case R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms:
                if(customer.getOwnerPhone() == null){
                    UIUtil.toastLong("车主电话为空，不可点击");
                    return;
                }
                Intent smsVehiclePhoneIntent = new Intent(App.getApp(), SMSSendScreen.class);
                String name1 = customer.getOwnerName();
                String phone1 = customer.getOwnerPhone();
                if (name1 != null) {
                    smsVehiclePhoneIntent.putExtra("key_customer_name", name1);
                }
                if (phone1 != null) {
                    smsVehiclePhoneIntent.putExtra("key_customer_phone", phone1);
                }
                // Passed as the string "true", not a boolean, to mark the recipient as the vehicle
                // owner.
                smsVehiclePhoneIntent.putExtra("key_customer_isowner", "true");
                startActivityForResult(smsVehiclePhoneIntent, 0);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Page and session timing start when the fragment becomes visible and stop when it is
        // hidden, so time is counted only while shown; the page name is the fixed string
        // CustomerInfoFragment.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            //MobclickAgent.onPageStart是统计Fragment的
            //MobclickAgent.onResume是统计Activity的
            
            MobclickAgent.onPageStart("CustomerInfoFragment"); //统计页面
            MobclickAgent.onResume(App.getApp());          //友盟统计时长
        } else {
            
            MobclickAgent.onPageEnd("CustomerInfoFragment"); 
            MobclickAgent.onPause(App.getApp());
        }
    }

    /**
     * 显示所有数据，并与服务器同步
     */
    public void initAllData() {
        // Reads the local store on every call so changes saved by the edit screen are picked up; a
        // missing row finishes the activity instead.
        customer = CustomerService.getInstance().load(customerId);
        if(customer==null){
            UIUtil.toastLong("数据加载失败");
            try{
                getActivity().finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Histories are listed before any request, so the create callback uploads the set as
            // it was at this call.
            historyList = HistoryService.getInstance().listByCustomerId(customerId);
            showCustomerInfo(customer);
            // Three-way choice: no remote id means the customer was never created on the server; a
            // remote id with isSync true means the server copy is pulled; anything else, including
            // a null isSync, pushes local changes.
            if (customer.getRemoteId() == null) {
                // Creation needs a series matching the car type; without one the create is skipped
                // and the user is asked to set the intended model, though the local data is
                // already on screen.
                Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
                if(serial==null){
                    UIUtil.toastLong("同步数据失败，请先设置意向车型");
                    return;
                }
                CustomerRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);
                        // These locals shadow the customerId field and hold the server's ids as
                        // strings.
                        String customerId = null;
                        String eventId = null;
                        // A missing _id or eventId makes the chained get fail with an exception,
                        // which is treated as a failed create, so nothing is saved.
                        try{
                            customerId = response.getData().get("_id").getAsString();
                            eventId = response.getData().get("eventId").getAsString();
                        }catch (Exception e){
                            UIUtil.toastCenter("服务器返回错误，创建不成功");
                            return;
                        }
                        // With the remote and sale event ids saved, the next initAllData no longer
                        // takes the create path; isSync stays unset, so it takes the push path.
                        customer.setRemoteId(customerId);
                        customer.setSaleEventId(eventId);
                        CustomerService.getInstance().save(customer);
                        // Each history is posted on its own with no ordering among them; a failed
                        // one is not marked synced and does not affect the others.
                        for (final History history : historyList) {
                            HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    // The history response data is a JSON string parsed here; its
                                    // _id becomes the history's remote id.
                                    JsonParser parser = new JsonParser();
                                    JsonObject jo = (JsonObject) parser.parse(response.getData());
                                    history.setRemoteId(jo.get("_id").getAsString());
                                    history.setIsSync(true);
                                    HistoryService.getInstance().save(history);
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                }
                            });
                        }
                    }

                    // Failures go only to the base callback; the remote id stays null, so the next
                    // reload tries creation again.
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            } else if (customer.getIsSync() != null && customer.getIsSync()) {
                //已有远程ID，并已同步过，那么采用同步数据的方式
                CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        if (response.getData() != null) {
                            // The server DTO becomes a new Customer that shadows the field; the
                            // field itself is not reassigned.
                            Customer customer = response.getData().toCustomer();
                            // The local match is found by remote id and sale event id; copying its
                            // local id onto the server copy makes the save use that same local id.
                            Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                            if (localCustomer != null) {
                                customer.setId(localCustomer.getId());
                                CustomerService.getInstance().save(customer);
                            }
                            // Shown even when no local match exists, in which case nothing is
                            // saved.
                            showCustomerInfo(customer);
                        }else{
                            // Null data is read as the customer having been deleted on the server;
                            // one button logs out for re-login, the other has no listener and just
                            // closes.
                            UIUtil.confirm(App.getApp(), "", "客户已删除，建议您重新登录", "重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    App.logout(false,"重新登录");
                                }
                            }, "我知道了", null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The transport's failure message is shown as is.
                        UIUtil.toastLong(strMsg);
                    }
                });
            } else {
                //本地有未同步的修改，推送到服务器
                CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // Marked synced only after the server accepts, so a failed push leaves
                        // isSync unset and the next reload pushes again.
                        customer.setIsSync(true);
                        CustomerService.getInstance().save(customer);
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
     * Fills the views from a record: some fields are reset to empty on every call, while others
     * are set only when non-null and otherwise keep the text from a previous call.
     */
    private void showCustomerInfo(Customer customer) {
        editTextName.setText(customer.getName());       //姓名
        editTextPhone.setText(customer.getPhone());     //电话
        // Any non-empty value other than exactly 男 is shown as 女; a null or empty value is
        // normalised to an empty string on the passed object, without saving.
        if (customer.getSex() != null && !"".equals(customer.getSex())) {
            if(customer.getSex().equals("男")) {
                textViewSex.setText("男");
            }else {
                textViewSex.setText("女");
            }
        } else {
            textViewSex.setText("");
            customer.setSex("");
        }

        //意向车系
        if (customer.getBuyType() != null) {
            // buyType holds a JSON array of the car type path and the last element is shown, e.g.
            // ["brand","series"] shows series; parse errors and an empty array, whose index -1
            // throws, are ignored and leave the previous text.
            try {
                Gson gson = new Gson();
                String[] carTypes = gson.fromJson(customer.getBuyType(), String[].class);
                textViewSerial.setText(carTypes[carTypes.length - 1]);
            } catch (Exception e) {
                
            }
        }
        //职业
        textViewProfession.setText(customer.getJob());

        //年龄段
        textViewAgeGroup.setText(customer.getAge());


        //出生日期
        XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM"+customer.getBirthday());
        // Formatted with the shared SDF_YMD formatter; a null birthday clears the field.
        if (customer.getBirthday() != null) {
            textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
        } else {
            textViewBirthday.setText("");
        }

        //负责人
        if (customer.getConsultant() != null) {
            textViewOwner.setText(customer.getConsultant());
        }

        //客户来源
        if (customer.getCreateReason() != null) {
            textViewCreateReason.setText(customer.getCreateReason());
        }

        //市场活动
        if (customer.getCampaignId() != null) {
            // Campaigns are looked up only in the local store by the customer's campaign id.
            marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
        } else {
            marketingCampaign = null;
        }

        if (marketingCampaign != null) {
            textViewMarketingCampaign.setText(marketingCampaign.getName());
        } else {
            textViewMarketingCampaign.setText("");
        }

        //客户状态，已驳回显示为订车客户
        if("已驳回".equals(customer.getStatus())){
            // A rejected status is shown as a booking customer; every other status is shown
            // verbatim.
            textViewStatus.setText("订车客户");
        }else {
            textViewStatus.setText(customer.getStatus());
        }

        //车主信息
        if(customer.getOwnerName() != null){
            textViewVehicleName.setText(customer.getOwnerName());
        }
        // The owner SMS button is visible only when the owner phone is non-empty, matching the
        // check in onClick.
        if(customer.getOwnerPhone() != null && !"".equals(customer.getOwnerPhone())){
            textViewVehiclePhone.setText(customer.getOwnerPhone());
            imageViewPhoneSms.setVisibility(View.VISIBLE);
        }else {
            imageViewPhoneSms.setVisibility(View.GONE);
            textViewVehiclePhone.setText("");
        }

        //车辆颜色
        if(customer.getColor() != null){
            textviewVehicleColor.setText(customer.getColor());
        }

        //备注
        if (StringUtil.isNotEmpty(customer.getRemarkB())) {
            editTextRemark.setText(customer.getRemarkB());
        } else {
            editTextRemark.setText("");
        }


        //地址
        String pcd = ((StringUtil.isNotEmpty(customer.getCity())) ? customer.getCity() : "") + ((StringUtil.isNotEmpty(customer.getDistrict())) ? customer.getDistrict() : "");
        // City and district are joined with no separator and prefixed to the street address, e.g.
        // city A, district B and address C show ABC.
        if (StringUtil.isNotEmpty(customer.getAddress())) {
            editTextAddress.setText(pcd + customer.getAddress());
        } else {
            editTextAddress.setText(pcd);
        }

        //订车时间
        if (customer.getOrderOn() != null) {
            textViewBookingOn.setText(Constants.SDF_YMD.format(customer.getOrderOn()));
        }

        //预计提车时间
        if (customer.getScheduleDeliveryOn() != null) {
            textViewEstimateDelivery.setText(Constants.SDF_YMD.format(customer.getScheduleDeliveryOn()));
        }

        //付款方式
        if (customer.getPayMode() != null) {
            // Code 0 shows full payment and other codes index prePayModeNames, so 1 shows
            // installments and 2 full payment then installments.
            if(customer.getPayMode()==0){
                textviewPayment.setText("全款");
            }else {
                textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
            }
        }

        //订金
        DecimalFormat df = new DecimalFormat("##########.##");
        if (customer.getDeposit() != null) {
            // The deposit is stored in units of ten thousand yuan and shown in yuan, so 0.5
            // becomes 5000元.
            textviewBooking.setText(df.format(customer.getDeposit() * 10000) + "元");
        }
        //成交价格
        if (customer.getBuyPriceD() != null) {
            // The deal price stays in ten-thousand-yuan units, e.g. 15.38 shows 15.38万元; null
            // clears the field.
            textViewDonePrice.setText(df.format(customer.getBuyPriceD()) + "万元");
        } else {
            textViewDonePrice.setText("");
        }


        //优惠金额
        if (customer.getPriceDiscountD() != null) {
            // Same unit and format as the deal price.
            textviewPreferentialPrice.setText(df.format(customer.getPriceDiscountD()) + "万元");
        } else {
            textviewPreferentialPrice.setText("");
        }

        //是否投保
        if (customer.getIsInsureIn() != null) {
            // A null flag leaves the previous text; true and false show 是 and 否.
            if(customer.getIsInsureIn()){
                textviewIsInsureIn.setText("是");
            }else{
                textviewIsInsureIn.setText("否");
            }
        }

        //是否添加精品装饰
        if (customer.getIsDecorate() != null) {
            if (customer.getIsDecorate()) {
                textviewIsAdd.setText("是");
            } else {
                textviewIsAdd.setText("否");
            }
        }

        //精品装饰
        if(StringUtil.isNotEmpty(customer.getDecoration())){
            textviewExquisiteDecorate.setText(customer.getDecoration());
        }else {
            textviewExquisiteDecorate.setText("");
        }

        //优惠赠送
        if (StringUtil.isNotEmpty(customer.getGift())) {
            textviewPreferentialPresentation.setText(customer.getGift());
        } else {
            textviewPreferentialPresentation.setText("");
        }

        //备用电话
        if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
            // The backup SMS button is visible only when a backup phone exists, so onClick's
            // backup branch normally has a number.
            editTextBackupPhone.setText(customer.getBackupPhone());
            imageViewBackUpSms.setVisibility(View.VISIBLE);
        } else {
            editTextBackupPhone.setText("");
            imageViewBackUpSms.setVisibility(View.GONE);
        }

        //微信
        if (StringUtil.isNotEmpty(customer.getWeixin())) {
            editTextWeixin.setText(customer.getWeixin());
        } else {
            editTextWeixin.setText("");
        }
    }

    /**
     * 设置输入框是否可编辑
     *
     * @param enabled
     */
    private void setAllEnabled(boolean enabled) {
        // Toggles only the name, phone, remark and address inputs; backup phone and WeChat are not
        // touched here.
        editTextName.setEnabled(enabled);
        editTextPhone.setEnabled(enabled);
        editTextRemark.setEnabled(enabled);

        editTextAddress.setEnabled(enabled);
    }

}
