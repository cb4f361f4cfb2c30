package cn.obrotec.sa.ui.fragment;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CustomerFormFragment extends StateFragment implements View.OnClickListener{
    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;
    List<CitiesDTO> cities;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
    private TextView textViewBackupCarType;
    private Serial backupCarType;
    private MarketingCampaign marketingCampaign;
    private Serial serial;
    private Customer customer;
    /**
     * These start empty so a picker opened before loading finishes has nothing to show. They are
     * replaced whole, never appended to.
     */
    private String[] willingLevelNames = new String[] {};
    private String[] ageGroupNames = new String[] {};
    private String[] createReasonNames = new String[] {};
    /**
     * This stays null, unlike the other name arrays, until a profession list loads from the server
     * or the cache.
     */
    private String[] professionNames ;


    /**
     * Starts five independent loads. Each callback runs whenever its request finishes, in no fixed
     * order. On success the list is cached locally. On failure the names are rebuilt from that
     * cache. An empty or missing list leaves the current names unchanged. The callbacks use
     * customer, so it must be set before they run.
     */
    private void initBase() {
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> willingLevelNameList = new ArrayList<String>();
                for (WillingLevelDTO willingLevelDTO : list) {
                    WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
                    // The names O, F and O(订车) are left out of the list, while every other name,
                    // including an empty one, is shown. Each level is still saved locally, whether
                    // it is listed or not.
                    if(!("O".equals(willingLevelDTO.getName()) || "F".equals(willingLevelDTO.getName()) || "O(订车)".equals(willingLevelDTO.getName())) || StringUtil.isEmpty(willingLevelDTO.getName())){
                        StringBuilder sb = new StringBuilder();
                        // The day values are numeric strings, truncated to whole numbers and
                        // joined with commas. For example, ["1.0","3.0","7.0"] under name H gives
                        // "H    第1,3,7天推电话任务". A null day array gives "第天推电话任务".
                        if(willingLevelDTO.getDay() != null){
                            for (int i = 0; i < willingLevelDTO.getDay().length; i++) {
                                if(i == willingLevelDTO.getDay().length -1){
                                    // A value that is not numeric throws here, before
                                    // willingLevelNames is reassigned, so the old names stay.
                                    // Levels earlier in the loop are already saved.
                                    sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
                                }else{
                                    sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
                                    sb.append(",");
                                }
                            }
                        }
                        willingLevelNameList.add(willingLevelDTO.getName() + "    " + "第" + sb.toString() + "天推电话任务");
                    }
                }
                willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // This is the offline path. It rebuilds the same labels from the local store,
                // where day is kept as one comma-joined string.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> willingLevelNameList = new ArrayList<String>();
                for (WillingLevel willingLevel : list) {
                    if(!("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()) || "O(订车)".equals(willingLevel.getName())) || StringUtil.isEmpty(willingLevel.getName())){
                        StringBuilder sb = new StringBuilder();
                        String[] day = null;
                        // When day is null, the failed split is swallowed and the label gets an
                        // empty day list.
                        try {
                            day = willingLevel.getDay().split(",");
                        }catch (Exception e){

                        }
                        if(day != null){
                            for (int i = 0; i < day.length; i++) {
                                if(i == day.length -1){
                                    // Stored values go through stringMongoDbDoubleFilter before
                                    // parsing, which the remote path does not do.
                                    sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
                                }else{
                                    sb.append((int)Double.parseDouble(StringUtil.stringMongoDbDoubleFilter(day[i])));
                                    sb.append(",");
                                }
                            }
                        }
                        willingLevelNameList.add(willingLevel.getName() + "    " + "第" + sb.toString() + "天推电话任务");
                    }
                }
                willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
            }
        });

        CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<CreateReasonDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> createReasonNameList = new ArrayList<String>();
                for (CreateReasonDTO createReasonDTO : list) {
                    CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
                    createReasonNameList.add(createReasonDTO.getName());
                }
                createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<CreateReason> list = CreateReasonService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> createReasonNameList = new ArrayList<String>();
                for (CreateReason willingLevel : list) {
                    createReasonNameList.add(willingLevel.getName());
                }
                createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
            }
        });

        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> ageGroupNameList = new ArrayList<String>();
                for (AgeGroupDTO ageGroupDTO : list) {
                    AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                    ageGroupNameList.add(ageGroupDTO.getName());
                }
                ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<AgeGroup> list = AgeGroupService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> ageGroupNameList = new ArrayList<String>();
                for (AgeGroup willingLevel : list) {
                    ageGroupNameList.add(willingLevel.getName());
                }
                ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
            }
        });

        // Only the default campaign is wanted here. The result is a Page, not a plain list.
        MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<Page<MarketingCampaignDTO>>() {
                }.getType());
                for(MarketingCampaignDTO dto:page.getData()){
                    MarketingCampaign marketingCampaign = dto.toMarketingCampaign();
                    // A default campaign is applied only while the field is still empty, so a
                    // campaign the user already picked is never replaced. Only the first matching
                    // default is taken.
                    if(marketingCampaign.getIsDefault()) {
                        if(textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString())){
                            customer.setCampaignId(marketingCampaign.getId());
                            textViewMarketingCampaign.setText(marketingCampaign.getName());
                            textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                            setMarketingCampaign(marketingCampaign);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<MarketingCampaign> list = MarketingCampaignService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                // Unlike the online path, this does not call setMarketingCampaign, so the
                // marketingCampaign field keeps its earlier value.
                for (MarketingCampaign MarketingCampaign : list) {
                    if(MarketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString()))) {

                        customer.setCampaignId(MarketingCampaign.getId());
                        textViewMarketingCampaign.setText(MarketingCampaign.getName());
                        textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                        break;
                    }
                }
            }
        });
        ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>() {
                }.getType());
                if (list == null || list.size() <= 0) return;
                List<String> professionNameList = new ArrayList<String>();
                for (ProfessionDTO professionDTO : list) {
                    ProfessionService.getInstance().save(professionDTO.toProfession());
                    professionNameList.add(professionDTO.getName());
                }
                professionNames = professionNameList.toArray(new String[professionNameList.size()]);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<Profession> list = ProfessionService.getInstance().loadAll();
                if (list == null || list.size() <= 0) return;
                List<String> professionNameList = new ArrayList<String>();
                for (Profession profession : list) {
                    professionNameList.add(profession.getName());
                }
                professionNames = professionNameList.toArray(new String[professionNameList.size()]);
            }
        });
    }

    /**
     * Only stores the list. Nothing is parsed here.
     */
    private void analyseCities(List<CitiesDTO> cities) {
        this.cities = cities;
    }



    private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
        this.marketingCampaign = marketingCampaign;
    }

    /**
     * Request codes: 0 is the main car model, 10 is the marketing campaign, 66 is the backup car
     * model. Codes 0 and 66 both read "key_serial_id" and differ only by request code. resultCode
     * is not checked, so any result with data is handled, and null data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 0://选择车型
                    String serialId = data.getStringExtra("key_serial_id");
                    if(serialId == null){
                        UIUtil.toastLong("车型选择失败");
                        break;
                    }
                    // When the lookup fails, serial is left null, the text view keeps its old
                    // text, and the customer is not changed.
                    serial = SerialService.getInstance().load(serialId);
                    if(serial == null){
                        UIUtil.toastLong("车型选择失败");
                        break;
                    }
                    // The main model is only held in serial and shown. The customer record is not
                    // updated here, unlike the backup model.
                    textViewSerial.setText(serial.getName());
                    textViewSerial.setBackgroundColor(Color.WHITE);
                    break;
                case 10://选择营销活动
                    String campaignId = data.getStringExtra("key_customer_campaign_id");
                    if(campaignId == null){
                        UIUtil.toastLong("营销活动选择失败");
                        break;
                    }
                    marketingCampaign = MarketingCampaignService.getInstance().load(campaignId);
                    if(marketingCampaign == null){
                        UIUtil.toastLong("营销活动选择失败");
                        break;
                    }
                    // Picking the campaign that is already set clears it, so the picker works as a
                    // toggle. The background colour is not reset, and marketingCampaign still
                    // holds the loaded record.
                    if(customer.getCampaignId() != null && customer.getCampaignId().equals(campaignId)){
                        customer.setCampaignId(null);
                        textViewMarketingCampaign.setText("");
                    }else{
                        customer.setCampaignId(campaignId);
                        textViewMarketingCampaign.setText(marketingCampaign.getName());
                        textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                    }
                    break;
                case 66:
                    String backUpSerialId = data.getStringExtra("key_serial_id");
                    if(backUpSerialId == null){
                        UIUtil.toastLong("备用车型选择失败");
                        break;
                    }
                    // When the lookup fails, backupCarType becomes null but the customer keeps its
                    // previous backup model id.
                    backupCarType = SerialService.getInstance().load(backUpSerialId);
                    if(backupCarType == null){
                        UIUtil.toastLong("备用车型选择失败");
                        break;
                    }
                    customer.setBackupCarTypeId(backupCarType.getId());
                    textViewBackupCarType.setText(backupCarType.getName());
                    break;
                default:
                    break;
            }
        }
    }

}
