package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Form for editing a customer's details. On save it validates the form, writes the fields into the
 * customer, and stores it locally. It can then sync a conversion history, the new history and the
 * customer with the server.
 */
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name) private EditText editTextName;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone) private EditText editTextPhone;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone) private EditText editTextBackupPhone;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant) private TextView textViewOtherConsultant;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin) private EditText editTextWeixin;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession) private TextView textViewProfession;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level) private TextView textViewWillingLevel;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_) private TextView textViewWillingLevel_;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type ) private EditText editTextReplacementCarType;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year) private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month) private TextView textViewBuyCarMonth;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage) private EditText editTextMileage;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason) private TextView textViewCreateReason;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial) private TextView textViewSerial;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car) private EditText editTextCompareCar;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode) private TextView textViewPrePayMode;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo) private EditText editTextQuoteInfo;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order) private TextView textViewPreOrder;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion) private EditText editTextPromotion;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign) private TextView textViewMarketingCampaign;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark ) private EditText editTextRemark ;

    private Serial serial;
    private Customer customer;
    private MarketingCampaign marketingCampaign;

    Long customerId;
    String conversionId;
    String conversionReason ;
    String conversionContent;
    String conversionImages;
    Long conversionHistoryId;

    private String[] prePayModeNames;
    private String[] preOrderNames;

    /**
     * Validates the form and copies the fields into the customer, then saves it locally.
     * Validation stops at the first missing required field: it marks that field red, focuses it
     * and returns. Fields written before that point stay changed on the in-memory customer but are
     * not saved. The remote part runs only when the customer has a remote id and both conversionId
     * and conversionReason are set. Otherwise only the local save happens.
     */
    private void updateCustomerWithAddHistory(History history) {
        // Clear highlights left from an earlier attempt before validating again.
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
        if (textViewWillingLevel.getText().toString().equals("")) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        } else {
            textViewWillingLevel.setBackgroundColor(Color.WHITE);
        }
        // The name is copied before the serial check, so a later failure still leaves the new name
        // on the in-memory customer.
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

        // Replacement details are required only when the customer is marked "置换". Any other value
        // clears all three replacement fields to null.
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
            // Buy year and month are only checked when no buy date is stored yet. Their text is
            // not copied into the customer here.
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
                customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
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
            // The stored value is the index of the chosen name. For example, with names
            // {"a","b","c"} and "b" shown, 1 is stored. If no name matches, the previous value is
            // kept.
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

        // The car type is a three-element JSON array: the brand in the first two slots, then the
        // serial name. For example, brand "X" and name "Y" give ["X","X","Y"].
        JsonArray carTypeNodes = new JsonArray();
        JsonPrimitive carTypeImg = new JsonPrimitive(serial.getBrand());
        carTypeNodes.add(carTypeImg);
        carTypeNodes.add(carTypeImg);
        JsonPrimitive carTypeName = new JsonPrimitive(serial.getName());
        carTypeNodes.add(carTypeName);

        customer.setCarType(carTypeNodes.toString());
        customer.setSerialId(serial.getId()); //设置车型id

        // The campaign id is set only when a campaign is shown. An empty field leaves any earlier
        // campaign id unchanged.
        if (textViewMarketingCampaign.getText() != null  &&  !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }

        // Compare car and remark are overwritten only when non-empty, so clearing the field keeps
        // the old value.
        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
            customer.setCompareCar(editTextCompareCar.getText().toString()); //竞品车
        }
        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString()); //remark_b
        }

        // Saved as unsynced first. Only a server reply carrying both ids sets it to synced.
        customer.setIsSync(false);
        CustomerService.getInstance().save(customer);
        try {
            // Showing a dialog on a finishing activity is skipped.
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customer.getRemoteId() != null) {
            if (conversionId != null) {
                if (conversionReason != null) {
                    History conversionHistory = new History();
                    // A history id of 0 means there is no earlier conversion history. When a
                    // stored one exists, its local id and remote id are reused, and the remote id
                    // decides between add and edit below.
                    if (conversionHistoryId != 0) {
                        History conversionHistoryTemp = HistoryService.getInstance().load(conversionHistoryId);
                        if (conversionHistoryTemp != null) {
                            conversionHistory.setId(conversionHistoryId);// 已存在的history沿用其id和remoteId
                            conversionHistory.setRemoteId(conversionHistoryTemp.getRemoteId());
                        }
                    }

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

                    // Reusing the id of a matching local row makes the save update that row
                    // instead of inserting a second one.
                    History historyLocal = HistoryService.getInstance().getBySave(conversionHistory);
                    if (historyLocal != null) {
                        conversionHistory.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(conversionHistory);

                    // A history with no remote id is new on the server and is added. Otherwise it
                    // is edited.
                    if (conversionHistory.getRemoteId() == null) {
                        HistoryRemoteService.getInstance().add(conversionHistory, new AsyncCallBack<Response<String>>() {
                            @Override
                            public void onSuccess(Response<String> t) {
                                super.onSuccess(t);
                                // The data string of the reply becomes the history's remote id.
                                conversionHistory.setRemoteId(t.getData());

                                String message = t.getMessage();
                                // The server message is attached to the form's history unless it
                                // is this fixed text.
                                if(!"没有完成任务，木有辛苦钱儿".equals(message)){
                                    history.setTaskMessage(message);
                                }

                                conversionHistory.setIsSync(true);

                                History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                if (conversionHistoryLocal != null) {
                                    conversionHistory.setId(conversionHistoryLocal.getId());
                                }
                                // Once the server accepts the conversion history, its local copy
                                // is deleted.
                                HistoryService.getInstance().delete(conversionHistory);

                                // The new history is linked to the customer and saved locally
                                // before the remote update, so it is still stored if that call
                                // fails.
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
                                            // A missing "customer_id" or "eventId" throws here and
                                            // leaves both values null. The customer then keeps
                                            // isSync false.
                                            remoteId = t.getData().get("customer_id").getAsString();
                                            msg = t.getData().get("eventId").getAsString();
                                        } catch (Exception e) {
                                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        }

                                        // Both ids must be non-empty before the customer is marked
                                        // synced and given the returned remote id.
                                        if (remoteId != null && !remoteId.equals("") && msg != null && !msg.equals("")) {
                                            customer.setIsSync(true);
                                            customer.setRemoteId(remoteId);
                                            CustomerService.getInstance().save(customer);
                                        } else {
                                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                        }
                                        // After a reply, the local history is deleted whether or
                                        // not the ids came back.
                                        HistoryService.getInstance().delete(history);
                                        UIUtil.dismissLoadingDialog();
                                        // Result code 5 tells the calling screen that the save
                                        // went through.
                                        getActivity().setResult(5);
                                        getActivity().finish();

                                        // The two related screens are closed through their static
                                        // instances, so the user returns past them.
                                        CustomerInfoDealNewScreen.instance.finish();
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
                                            // A history that has a reason is left in local storage
                                            // after a failed update.
                                            HistoryService.getInstance().delete(history);
                                        }
                                        UIUtil.dismissLoadingDialog();
                                        // Finishing is wrapped because the activity or the static
                                        // screens may already be gone when the callback runs.
                                        try {
                                            getActivity().finish();
                                            CustomerInfoDealNewScreen.instance.finish();
                                            CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    };
                                });
                            }

                            @Override
                            public void onFailure(Throwable t, int strCode, String strMsg) {
                                // A failed conversion history upload does nothing else here. The
                                // history stays locally with isSync false, and the loading dialog
                                // is not dismissed by this path.
                                super.onFailure(t, strCode, strMsg);
                            }
                        });
                    } else {
                        HistoryRemoteService.getInstance().edit(conversionHistory, new AsyncCallBack<Response<String>>() {
                            @Override
                            public void onSuccess(Response<String> t) {
                                super.onSuccess(t);
                                // Same steps as the add branch, but the existing server record is
                                // edited.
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

                                        CustomerInfoDealNewScreen.instance.finish();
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

                                            CustomerInfoDealNewScreen.instance.finish();
                                            CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    };
                                });
                            }

                            @Override
                            public void onFailure(Throwable t, int strCode, String strMsg) {
                                // As with add, a failed edit leaves the local unsynced copy in
                                // place.
                                super.onFailure(t, strCode, strMsg);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Resets the form: it clears the willing level and the car, replacement, remark and
     * create-reason fields, whitens the willing level background, and makes the willing level
     * clickable.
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
     * Saves the history locally first, so it is kept whatever the network outcome. On success it
     * stores the remote id and the task message, marks the history synced and saves it again. On
     * failure the local row stays unsynced.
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
                // The fixed text is not kept as a task message.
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
}
