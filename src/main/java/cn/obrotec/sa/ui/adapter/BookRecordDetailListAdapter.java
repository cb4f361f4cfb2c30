/*
 * Shows booking record details as list rows with name, phone, status, owner and an in/out icon,
 * plus a checkbox whose checked state is kept in a map keyed by row position rather than in the
 * row views. The phone button either dials directly or opens an IP-call screen, depending on the
 * current user's setting. The convert button appears on lead rows and opens the customer form
 * prefilled from the row. Tapping a row's info area runs an asynchronous server lookup by phone.
 * That lookup stores the result locally as a sale lead or a customer, keeps its local id in a
 * shared field, and then routeAction opens the detail screen that matches the status.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.store.BookDetailRecordDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BookRecordDetailListAdapter extends HolderAdapter<BookDetailRecordDTO, BookRecordDetailListAdapter.Holder> {
    /**
     * Local id of the record saved by the most recent successful query. It is shared by all rows,
     * and routeAction reads it as the id passed to the screen it opens. It stays 0 until a save
     * succeeds.
     */
    private Long customerId = 0l;

    /**
     * Checkbox state per row position. Keys are positions, not items, so the same key can refer to
     * a different record after the list changes.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public BookRecordDetailListAdapter(Context context, List<BookDetailRecordDTO> items) {
        super(context, items);
        // Must run after super, because initDate reads items, which the parent constructor sets
        // from the given list.
        initDate();
    }

    public void refreshList(List<BookDetailRecordDTO> list, String sort) {
        // Replaces the items and then marks every current position unchecked, so no check marks
        // carry over onto the new records.
        super.refreshList(list);

        initDate();

    }

    // 初始化isSelected的数据
    private void initDate() {
        // For three items, keys 0, 1 and 2 are set to false. Keys at or above the new size, left
        // from a longer earlier list, keep their old values.
        for (int i = 0; i < items.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public void resetIsSelected() {
        // A fresh map drops any leftover keys beyond the current size before every position is
        // refilled with false.
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        // Returns the live map, so changes made by a caller are what onBindViewHolder shows on the
        // next bind.
        return isSelected;
    }

    // 设置复选框是否被选中
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        // The new map is not filled for the current items. Positions it lacks are shown unchecked
        // by the null check in onBindViewHolder.
        this.isSelected = isSelected;
    }

    @Override
    public void refreshList(List<BookDetailRecordDTO> list) {
        // Unlike the two-argument form, this leaves the selection map as it is.
        super.refreshList(list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.book_record_detail_list_item, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, final int position) {
        final BookDetailRecordDTO item = getItem(position);

        // A null or empty name shows the placeholder "未知".
        if (item.getName() != null && !"".equals(item.getName())) {
            holder.textViewName.setText(item.getName());
        } else {
            holder.textViewName.setText("未知");
        }

        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        } else {
            holder.textViewPhone.setText("");
        }

        // Both branches set the convert area and separator visibility explicitly, because a
        // recycled row would otherwise keep the visibility from its previous item. Only the status
        // "线索" shows them.
        if (item.getStatus() != null) {
            holder.textViewStatus.setText(item.getStatus());
            if ("线索".equals(item.getStatus())) {
                holder.linearLayoutOk.setVisibility(View.VISIBLE);
                holder.textViewSeperator.setVisibility(View.VISIBLE);
            } else {
                holder.linearLayoutOk.setVisibility(View.GONE);
                holder.textViewSeperator.setVisibility(View.GONE);
            }
        } else {
            holder.textViewStatus.setText("");
            holder.linearLayoutOk.setVisibility(View.GONE);
            holder.textViewSeperator.setVisibility(View.GONE);
        }

        if (item.getOwnerName() != null) {
            holder.textViewOwnerName.setText(item.getOwnerName());
        } else {
            holder.textViewOwnerName.setText("");
        }

        // 电话事件处理
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Disables the tapped button for 3000 ms to absorb repeated taps. The Handler
                // posts the re-enable back onto the thread that bound the click, which is the UI
                // thread.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        view.setEnabled(true);
                    }

                }, 3000);
                // 一鍵商機IP電話
                if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone() == true) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", 0);
                    intent.putExtra("key_sale_lead_id", item.getRelatedId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(), null);
                }
            }
        });

        holder.buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        view.setEnabled(true);
                    }

                }, 3000);
                // 转成客户
                Intent intent = new Intent(context, CustomerFormNewScreen.class);
                // The row's related id is sent as the lead id, together with the name and phone,
                // so the form can convert that lead.
                intent.putExtra("key_sale_lead_id", item.getRelatedId());
                intent.putExtra("key_customer_name", item.getName());
                intent.putExtra("key_customer_phone", item.getPhone());
                context.startActivity(intent);
            }
        });
        // A position that has no entry, for example after setIsSelected with a smaller map, shows
        // unchecked rather than failing on unboxing.
        if (getIsSelected().get(position) != null) {
            holder.checkBox.setChecked(getIsSelected().get(position));
        } else {
            holder.checkBox.setChecked(false);
        }
        // A comein value of 0 shows the comein drawable and 1 shows comeout. Any other value,
        // including null, hides the icon so a recycled row does not keep it.
        if (item.getComein() != null && item.getComein() == 0) {
            holder.imageButtonCome.setVisibility(View.VISIBLE);
            holder.imageButtonCome.setImageResource(R.drawable.comein);
        } else if (item.getComein() != null && item.getComein() == 1) {
            holder.imageButtonCome.setVisibility(View.VISIBLE);
            holder.imageButtonCome.setImageResource(R.drawable.comeout);
        } else {
            holder.imageButtonCome.setVisibility(View.GONE);
        }

        holder.linearLayoutItemInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rows with a null status ignore the tap. The owner check compares the user's id
                // with equals, so a null owner id also counts as someone else's.
                if (item.getStatus() != null) {
                    if (!App.getUser_2().getId().equals(item.getOwnerId())) { // 非本人客户不可查看
                        UIUtil.toastLong("非本人客户不能查看");
                    } else {
                        XLog.d(item.getStatus());
                        // Which screen opens depends on the status shown in this row, unless the
                        // type returned by the server says otherwise. Whether the result is stored
                        // as a sale lead or a customer depends on that type.
                        query(item.getPhone(), item.getStatus(), item.getCreateSource(), item.getLoseSource());

                    }

                }
            }
        });

    }

    /**
     * The lookup is asynchronous, and navigation happens only inside onSuccess. For example, a row
     * showing "订车客户" whose server type is "线索" is stored as a lead and opened as a lead. A row
     * showing "线索" whose server type is anything else is stored as a customer and opened as
     * "意向客户".
     */
    private void query(String phone, final String status, final String createSource, final String loseSource) {
        CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {

            @Override
            public void onSuccess(Response<CustomerDTO> response) {
                super.onSuccess(response);

                // A null response or null data does nothing. onFailure only calls the parent, so a
                // failed lookup opens no screen either.
                if (response != null && response.getData() != null) {
                    CustomerDTO customerRemote = response.getData();

                    if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
                        SaleLead saleLead = toSaleLead(customerRemote);
                        // Clears the local sale lead store first, so afterwards it holds just this
                        // one lead.
                        SaleLeadService.getInstance().deleteAll();
                        SaleLeadService.getInstance().save(saleLead);
                        // The id is read from the lead after saving, and that value is the one
                        // routeAction passes on.
                        customerId = saleLead.getId();
                        routeAction("线索", createSource, loseSource);
                    } else {
                        Customer customer = customerRemote.toCustomer();
                        // Looks for a stored customer with the same remote id and sale event id.
                        // When one is found, the new object takes its local id, so both share that
                        // id when saving.
                        Customer customerLocal = CustomerService.getInstance().getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                        if (customerLocal != null) {
                            customer.setId(customerLocal.getId());
                        }
                        // If the save throws, the error is logged and swallowed. No screen opens,
                        // and customerId keeps whatever value it had before.
                        try {
                            CustomerService.getInstance().save(customer);
                            customerId = customer.getId();
                            // Maps the row status "线索" to "意向客户", because the server did not
                            // return a lead. Every other row status is routed unchanged.
                            routeAction("线索".equals(status) ? "意向客户" : status, createSource, loseSource);
                        } catch (Exception e) {
                            XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Copies the server customer into a new SaleLead field by field. Car types are joined into a
     * JSON array string, so the values A and B become ["A","B"]. A null or empty car type array
     * leaves the car type unset.
     */
    public SaleLead toSaleLead(CustomerDTO customer) {
        SaleLead saleLead = new SaleLead();
        // customer.getRemoteId() 这里没有用getRemoteId的展示的是客户的ID
        saleLead.setRemoteId(customer.getId());
        saleLead.setName(customer.getName());
        saleLead.setPhone(customer.getPhone());
        if (customer.getCarType() != null && customer.getCarType().length > 0) {
            JsonArray array = new JsonArray();
            for (String item : customer.getCarType()) {
                JsonPrimitive jp = new JsonPrimitive(item);
                array.add(jp);
            }
            saleLead.setCarType(array.toString());
        }
        saleLead.setCreatedOn(customer.getCreatedOn());
        saleLead.setSource(customer.getCreateReason());
        saleLead.setHistoryCount(customer.getHistoryCount());
        saleLead.setRemark(customer.getRemark());
        saleLead.setCreator(customer.getCreator());
        // The lead is built from data the server just returned, so it is flagged as synced.
        saleLead.setIsSync(true);

        saleLead.setStatus(customer.getStatus());
        saleLead.setSex(customer.getSex());
        saleLead.setJob(customer.getJob());
        saleLead.setProvince(customer.getProvince());
        saleLead.setCity(customer.getCity());
        saleLead.setDistrict(customer.getDistrict());
        saleLead.setAddress(customer.getAddress());
        saleLead.setBackupPhone(customer.getBackupPhone());
        saleLead.setWeixin(customer.getWeixin());
        saleLead.setPrePayMode(customer.getPrePayMode());
        saleLead.setPreOrder(customer.getPreOrder());
        saleLead.setQuoteInfo(customer.getQuoteInfo());
        saleLead.setPromotion(customer.getPromotion());
        return saleLead;

    }

    /**
     * Looks up the row's child views once when the row is inflated, so each bind only sets values
     * on the cached references.
     */
    public static class Holder extends ViewHolder {
        public TextView textViewName;
        public TextView textViewPhone;
        public LinearLayout linearLayoutStatus;
        public TextView textViewStatus;
        public TextView textViewStatusTitle;
        public LinearLayout linearLayoutOwnerName;
        public TextView textViewOwnerName;
        public TextView textViewOwnerNameTitle;
        public Button buttonOk;
        public ImageButton imageButtonPhone;
        public CheckBox checkBox;
        public LinearLayout linearLayoutOk;
        public ImageButton imageButtonCome;
        public LinearLayout linearLayoutItemInfo;
        public TextView textViewSeperator;

        public Holder(View view) {
            super(view);

            textViewName = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_phone);
            linearLayoutStatus = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_status_title);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_status);
            textViewStatusTitle = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_status_title);
            linearLayoutOwnerName = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_owner_name_title);
            textViewOwnerName = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_owner_name);
            textViewOwnerNameTitle = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_owner_name_title);
            buttonOk = (Button) view.findViewById(R.id.button_book_record_detail_list_item_ok);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_book_record_detail_list_item_phone);
            checkBox = (CheckBox) view.findViewById(R.id.check_box_book_record_detail_list_item_select);
            linearLayoutOk = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_ok);
            imageButtonCome = (ImageButton) view.findViewById(R.id.image_button_book_record_detail_list_item_come);
            linearLayoutItemInfo = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_info);
            textViewSeperator = (TextView) view.findViewById(R.id.text_view_book_record_detail_seperator);

        }
    }

    /**
     * Picks the detail screen from the status. A status not matched by any branch opens nothing.
     */
    private void routeAction(String status, String createSource, String loseSource) {
        if ("线索".equals(status)) { // 线索的跳转规则和其它状态不同
            Intent intentW = new Intent(context, SaleLeadInfoNewScreen.class);
            intentW.putExtra("key_customer_id", customerId);
            intentW.putExtra("key_sale_lead_createsource", createSource);
            ((FragmentActivity) context).startActivityForResult(intentW, 5); // requestCode等于5

        } else if ("意向客户".equals(status) || "有效客户".equals(status)) {
            // "意向客户" and "有效客户" both open the same general customer info screen.
            Intent intentW = new Intent(context, CustomerInfoNewScreen.class);
            intentW.putExtra("key_customer_id", customerId);
            context.startActivity(intentW);
        } else if ("订车客户".equals(status)) {
            Intent intentB = new Intent(context, CustomerInfoBookingNewScreen.class);
            intentB.putExtra("key_customer_id", customerId);
            context.startActivity(intentB);
        } else if ("保有客户".equals(status)) {
            Intent intentD = new Intent(context, CustomerInfoDealNewScreen.class);
            intentD.putExtra("key_customer_id", customerId);
            context.startActivity(intentD);
        } else if ("战败客户".equals(status)) {
            // For "战败客户", a loseSource of "订车客户" opens the booking info screen. Any other value,
            // including null, opens the general customer info screen.
            Intent intent;
            if (loseSource != null && "订车客户".equals(loseSource)) {
                intent = new Intent(context, CustomerInfoBookingNewScreen.class);
            } else {
                intent = new Intent(context, CustomerInfoNewScreen.class);
            }
            intent.putExtra("key_customer_id", customerId);
            context.startActivity(intent);
        }
    }
}
