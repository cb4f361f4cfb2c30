package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    List<CitiesDTO> cities;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;

    private ArrayAdapter<CharSequence> province_adapter;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;

    private ArrayAdapter<CharSequence> city_adapter;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner 	county_spinner;

    private ArrayAdapter<CharSequence> county_adapter;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;
    private String[] prePayModeNames;
    private String[] preOrderNames;
    private boolean hasValidated;
    String saleleadId;
    private Customer customer;
    private String strProvince, strCity, strCounty;
    private Integer provinceId, cityId;

    int cityI, countyI;


    /**
     * Builds the province, city and county cascade from cities. A spinner position is used
     * directly as an index into cities and its child lists, so the adapters must list items in the
     * same order as those lists.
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
                // The province position doubles as the index into cities that the city list is
                // built from.
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
                city_spinner.setPrompt("请选择城市");
                CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
                for(int i=0;i<cities.get(provinceId).getChild().size();i++){
                    strings[i]=cities.get(provinceId).getChild().get(i).getValue();
                }
                // cityI preselects a saved city once. It is then set to -1, so later province
                // changes by the user open the city list with no preset.
                select(city_spinner,city_adapter, strings, cityI);
                cityI=-1;
                // A new city listener replaces the old one on every province change, so it always
                // reads the current provinceId.
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
                        county_spinner.setPrompt("请选择县区");
                        CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
                        for(int i=0;i<cities.get(provinceId).getChild().get(cityId).getChild().size();i++){
                            strings[i]=cities.get(provinceId).getChild().get(cityId).getChild().get(i).getValue();
                        }
                        // This overload takes its preset from the countyI field. countyI is
                        // cleared right after, so the preset is used only on the first fill.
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
     * Puts a fresh adapter built from arry on spin. If countyI is not -1, that position is
     * selected. Any exception from setSelection is printed and the spinner keeps its default item.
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
     * Same as the other overload, but the position to select is passed in, with -1 meaning no
     * selection.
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

    private void showPrePayModeDialog() {
        // The stored pay mode is an index into prePayModeNames. The dialog opens with that name,
        // or with nothing when no mode is stored.
        new PreDialog(getActivity(), "选择支付方式", customer.getPrePayMode() == null ? null : prePayModeNames[customer.getPrePayMode()],
                prePayModeNames, textViewPrePayMode, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String Pre) {
                // An empty pick returns false and shows a toast. The customer is left unchanged.
                if (Pre == null || "".equals(Pre)) {
                    UIUtil.toastLong("请选择支付方式");
                    return false;
                }
                textViewPrePayMode.setText(Pre);
                // This maps the chosen name back to its index. If names repeat, the last match
                // wins. If none matches, the stored mode stays as it was.
                for (int i = 0; i < prePayModeNames.length; i++) {
                    if (Pre.equals(prePayModeNames[i])) {
                        customer.setPrePayMode(i);
                    }
                }
                return true;
            }
        });
    }

    private void showPreOrderDialog() {
        // The stored pre-order is an index into preOrderNames, in the same way as the pay mode.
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
     * Cleans the backup phone and writes the result back to the field. It then checks the number
     * locally, and only if that passes does it check it remotely.
     */
    private void validateBackupPhone() {
        String phone = StringUtil.stringFilter(editTextBackupPhone.getText().toString().trim());
        phone = StringUtil.phoneNumber(phone);
        editTextBackupPhone.setText(phone);
        // The length is checked after filtering, so a number with separators such as "12-34-5"
        // counts as 5 digits.
        if (phone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextBackupPhone.setBackgroundColor(Color.RED);
            editTextBackupPhone.requestFocus();
        } else {
            editTextBackupPhone.setBackgroundColor(Color.WHITE);
            customer.setBackupPhone(phone);
            Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
            // The number counts as taken when a new customer finds any match, or when a saved
            // customer matches a record with a different id. Ids are compared as int values.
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

                // The remote query runs only when the local check found no conflict.
                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {

                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        // This is set on any successful reply, including one that carries no
                        // customer.
                        hasValidated = true;
                        if (response == null || response.getData() == null) {
                            textViewOtherConsultantBackup.setText("");
                            textViewOtherConsultantBackup.setVisibility(View.GONE);
                            return;
                        }
                        Customer customerRemote = response.getData().toCustomer();
                        // Lead and consultant conflicts are reported only when this form is not
                        // tied to a sales lead.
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
     * Parses the city tree, caches the whole page as JSON under "sp_cities_info_key", and then
     * fills the spinners.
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
            // loadSpinner reads cities, so it runs only after the parsed data has been handled
            // here.
            analyseCities(citiesDTOPage.getData());
            //store the whole cities in SharedPreferences
            PreferencesUtil.putString("sp_cities_info_key", new Gson()
                    .toJson(citiesDTOPage));
            loadSpinner();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }
}
