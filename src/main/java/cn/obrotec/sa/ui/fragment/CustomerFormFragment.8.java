package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;

import roboguice.inject.InjectView;

public class CustomerFormFragment extends StateFragment implements View.OnClickListener {
    private Customer customer;
    private boolean hasValidated;

    String saleleadId;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
    private TextView textViewOtherConsultant;

    /**
     * Checks the typed phone in three stages (length, local duplicates, remote lookup) and, when
     * type is 2, updates the customer with the history only after the remote stage passes or
     * fails.
     */
    private void conversionValidatePhone(final int type, final History history) {
        // The cleaned number is written back so the field shows exactly the value that gets
        // checked and stored.
        final String tempPhone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
        editTextPhone.setText(tempPhone);
        // Numbers shorter than 6 characters stop here, and no remote query is made.
        if (tempPhone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
        } else {
            editTextPhone.setBackgroundColor(Color.WHITE);
            customer.setPhone(tempPhone);
            //查看是否本地有此用户
            Customer localCustomer = CustomerService.getInstance().getByPhoneOwn(tempPhone, customer.getSaleEventId());
            // A conflict is a local match for a new customer (no id yet), or a local match with a
            // different id when editing. A match with the same id is the customer being edited.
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
                                // Set on any successful reply, including ones that end in a
                                // conflict below.
                                hasValidated = true;

                                if (customerDTOResponse != null && customerDTOResponse.getData() != null) {
                                    Customer remoteCustomer = customerDTOResponse.getData().toCustomer();
                                    // A lead number blocks the form only when this form is not
                                    // working from a lead.
                                    if (remoteCustomer.getType() != null && "线索".equals(remoteCustomer.getType()) && saleleadId == null) {
                                        String tip = "号码是" + (remoteCustomer.getCreator() == null ? "" : remoteCustomer.getCreator()) + "的线索";
                                        textViewOtherConsultant.setText(tip);
                                        textViewOtherConsultant.setVisibility(View.VISIBLE);
                                        editTextPhone.requestFocus();
                                        editTextPhone.setBackgroundColor(Color.RED);
                                        return;
                                    } else {
                                        if (remoteCustomer.getConsultantId() != null) {
                                            // The number already belongs to another consultant.
                                            if (!remoteCustomer.getConsultantId().equals(App.getUser_2().getId())) {
                                                String tip = "号码已被" + (remoteCustomer.getConsultantId() == null ? "" : remoteCustomer.getConsultantId()) + "建卡";
                                                textViewOtherConsultant.setText(tip);
                                                textViewOtherConsultant.setVisibility(View.VISIBLE);
                                                editTextPhone.requestFocus();
                                                editTextPhone.setBackgroundColor(Color.RED);
                                                return;
                                            } else {
                                                // Owned by the current user but not yet linked
                                                // remotely: the remote copy is stored locally and
                                                // the update is skipped.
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
                                // Reached with no remote data, no consultant on the remote record,
                                // or a record the current user owns that is already linked.
                                if (type == 2) {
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
                                // A failed lookup does not block the update, and hasValidated
                                // keeps its earlier value.
                                if (type == 2) {
                                    updateCustomerWithAddHistory(history);
                                }
                            }
                        }
                );
            }
        }
    }

}
