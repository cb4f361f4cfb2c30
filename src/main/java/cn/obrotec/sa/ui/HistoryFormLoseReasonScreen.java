/*
 * Shows a two-level list of order loss reasons and returns the chosen category and sub-reason to
 * the calling screen. initData starts a remote query. On success, the categories and their
 * sub-reasons are flattened, cached locally and shown. On failure, the cached copy is loaded
 * instead. Both paths turn the flat records into three index-aligned arrays, fill the category
 * list, preselect the category given by the "position" extra and wire the click handlers. Choosing
 * a sub-reason sets RESULT_OK with the category and sub-reason name, then finishes.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.OrderLoseReason;
import cn.obrotec.sa.dto.base.LoseReasonDTO;
import cn.obrotec.sa.dto.base.OrderLoseReasonDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.service.base.OrderLoseReasonService;
import cn.obrotec.sa.ui.adapter.CategoryAdapter;
import cn.obrotec.sa.ui.adapter.SubCategoryAdapter;
import cn.obrotec.sa.ui.bean.SubCategoryBean;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HistoryFormLoseReasonScreen extends StateScreen {
	private ListView mListView1;
	private ListView mListView2;
	private List<String> transferNameList;
	/**
	 * Index of the category to preselect, read from the launching Intent; it is static, so every
	 * instance of this screen shares it.
	 */
	static int flag;
	private List<OrderLoseReason> loseReasonList;

	private ArrayList<SubCategoryBean> list;
    String category;
	/**
	 * Category names in display order; it stays empty until data arrives, and its index matches
	 * the row position in mListView1.
	 */
	private String[] textName = {};
	int[] imageViewClothes = { R.drawable.about_us_screen_home,
			R.drawable.about_us_screen_home};
	int mdarwable;

	SubCategoryAdapter secondAdapter;
	
	/**
	 * Holds three parallel arrays added in order: category names, sub-reason names and sub-reason
	 * descriptions, one entry per flat record, so index j in each describes the same record.
	 */
	private ArrayList< String[] > loseStringArrayList;
	/**
	 * Sub-reason names of the current category, in the same order as the rows of mListView2, so a
	 * row position indexes straight into it.
	 */
	String[] loseReasons = {};
	String[] subLoseReason = {};

	@Override
	protected void initView() {
		PushAgent.getInstance(this).onAppStart();

		// The layout must be set before inivview looks up the two list views.
		this.setContentView(R.layout.history_form_lose_reason_screen);
		this.registerTitleBack();
		super.initView();

		// 对上级界面传递过来的Intent参数进行解析
		Intent intent = getIntent();
		// Defaults to 0, the first category, when the caller passes no position.
		flag = intent.getIntExtra("position", 0);

		this.inivview();
		
	}

	@Override
	protected void initData() {
		super.initData();

		this.setScreenTitle("战败原因");

		list = new ArrayList<SubCategoryBean>();
		
		loseStringArrayList=new ArrayList< String[] >();

		// The adapter is given the same list instance that listView2FillData clears and refills.
		secondAdapter = new SubCategoryAdapter(HistoryFormLoseReasonScreen.this, list);
		mListView2.setAdapter(secondAdapter);
		// 从服务器中获取一级列表名
		initBase();
	}
	
	/**
	 * 根据类型设置头部图片资源
	 * 
	 * @param type
	 */
	private void mListView2addHeaderView(int type) {
		// Any type other than 0 or 2 leaves mdarwable unchanged.
		if (type == 0) {
			mdarwable = R.drawable.about_us_screen_home;
		} else if (type == 2) {
			mdarwable = R.drawable.about_us_screen_home;
		}
	}

	/**
	 * 初始化一些控件
	 */
	private void inivview() {
		mListView1 = (ListView) findViewById(R.id.history_form_lose_reason_screen_listview1);
		mListView2 = (ListView) findViewById(R.id.history_form_lose_reason_screen_listview2);
	}

	/**
	 * 功能:从listview2操作进入其它界面
	 */
	private void mListView2IntentToOther(int position) {
		XLog.d("#############################"+category);
		List<String> loseReasonList =new ArrayList<String>();
		List<String> subLoseReasonList =new ArrayList<String>();
		// Uses the same name test as listView2FillData, so loseReasons lines up with the rows
		// built there; for records A/a1, A/a2, B/b1 and category B, loseReasons becomes [b1].
		for (int j = 0; j < loseStringArrayList.get(0).length; j++) {					
				if (category.equals(loseStringArrayList.get(0)[j])) {
					loseReasonList.add(loseStringArrayList.get(1)[j]);
					subLoseReasonList.add(loseStringArrayList.get(2)[j]);
				}
			}
		loseReasons=loseReasonList.toArray(new String[loseReasonList.size()]);
		subLoseReason=subLoseReasonList.toArray(new String[subLoseReasonList.size()]);
		// Setting a listener replaces the earlier one, and the handler reads loseReasons when
		// clicked, so it always sees the latest category choice.
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Only the category name and the sub-reason name go back; the description is not
				// returned.
				intent.putExtra("losereason", category);
				intent.putExtra("sublosereason", loseReasons[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * listview1 操作
	 */
	private void listview1onclick() {
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                Log.d("vivi", "position=="+position);
				// The sub-list is filled first because mListView2IntentToOther reads the category
				// that listView2FillData sets.
				listView2FillData(position);
				mListView2IntentToOther(position);
				view.setBackgroundColor(Color.WHITE);
				// Only the currently visible child rows are recolored: the tapped row stays white
				// and the others turn transparent.
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (parent.getChildAt(i) != view) {
						parent.getChildAt(i).setBackgroundColor(
								Color.TRANSPARENT);
						mListView2
								.setBackgroundColor(Color.WHITE);
					}
				}

			}
		});
	}

	private void listView2FillData(int position) {
		list.clear();
		Log.d("vivi", "mListView2.getCount()=="+mListView2.getCount());
		// The adapter is detached here and bound again after the new rows are added.
		if (mListView2.getCount() > 0) {
			mListView2.setAdapter(null);
		}
		// position must be a valid index into textName; it comes from a row click or from flag.
		category = textName[position];
		for (int i = 0; i < textName.length; i++) {
			if (position == i) {
				for (int j = 0; j < loseStringArrayList.get(0).length; j++) {					
					if (textName[i].equals(loseStringArrayList.get(0)[j])) {
						// Each bean keeps the flat index j together with the sub-reason name and
						// description.
						SubCategoryBean bean = new SubCategoryBean(j, loseStringArrayList.get(1)[j], loseStringArrayList.get(2)[j]);
						list.add(bean);
					}
				}
			}
			
		}
		// 先adapter
		secondAdapter.adddata(list);
		// 再listview去绑定adapter
		mListView2.setAdapter(secondAdapter);

	}

	private void listView1FillData() {

		// CategoryAdapter gets one row per category, in the same order as textName.
		transferNameList = new ArrayList<String>();
		for (int i = 0; i < textName.length; i++) {
			transferNameList.add(textName[i]);
		}
		CategoryAdapter firstAdapter = new CategoryAdapter(
				HistoryFormLoseReasonScreen.this, transferNameList);
		mListView1.setAdapter(firstAdapter);
	}
	
	private void initBase() {
        LoseReasonRemoteService.getInstance().queryAllOrderLoseReason(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Parses the response data as a JSON list of categories, each carrying its own
                // sub-reasons.
                List<OrderLoseReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<OrderLoseReasonDTO>>() {}.getType());
                if (list != null && list.size() > 0) {
                	loseReasonList = new ArrayList<OrderLoseReason>();
                	List<String> nameList = new ArrayList<String>();	
					List<LoseReasonDTO> losereason;
                	// Each category becomes one record per sub-reason; a category with no
                	// sub-reasons still adds its name to nameList but adds no records.
                	for (OrderLoseReasonDTO loseReasonDTO : list) {
                		losereason = loseReasonDTO.getSubreason();
                		
                		nameList.add(loseReasonDTO.getName());
                		for (int i = 0; i < losereason.size(); i++) {
                			OrderLoseReason orderLoseReason = new OrderLoseReason();
                			orderLoseReason.setName(loseReasonDTO.getName());
                			orderLoseReason.setSubName(losereason.get(i).getName());
                			orderLoseReason.setSubDescription(losereason.get(i).getDescription());
                			loseReasonList.add(orderLoseReason);
						}                		                   		
                    }
                	// textName is set here, before initLoseResonStringArray runs, so that method
                	// keeps this list instead of deriving names from the records.
                	textName =nameList.toArray(new String[nameList.size()]);
                	
                	// The whole local cache is replaced with the fresh records; onFailure reads it
                	// back.
                	OrderLoseReasonService.getInstance().deleteAll();
                	OrderLoseReasonService.getInstance().saveLists(loseReasonList);
                	
                	initLoseResonStringArray();
                	listView1FillData();
                    // 二级列表填充数据
                    listView2FillData(flag);
                    listview1onclick();
                    mListView2IntentToOther(flag);
                } 
            }
			@Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                
                // Falls back to records cached by an earlier successful query; with nothing cached
                // the screen stays empty.
                loseReasonList = OrderLoseReasonService.getInstance().loadAll();
                if (loseReasonList == null || loseReasonList.size() == 0) {
                	return;
                }
                initLoseResonStringArray();
            	listView1FillData();
                // 二级列表填充数据
                listView2FillData(flag);
                listview1onclick();
                mListView2IntentToOther(flag);
                                
            }
        });
		
	}
	
	
	
   private void initLoseResonStringArray(){
	   if(loseReasonList== null){
		   return;
	   }
	   if(loseReasonList.size()==0){
		   return;
	   }
	   List<String> nameList = new ArrayList<String>();
	   List<String> subnameList = new ArrayList<String>();
       List<String> subdescriptionList = new ArrayList<String>();
	   for(OrderLoseReason loseReason:loseReasonList){
		   nameList.add(loseReason.getName());
		   subnameList.add(loseReason.getSubName());
		   subdescriptionList.add(loseReason.getSubDescription());
	   }
		// 一级列表填充数据
		if (textName.length == 0) {
		  textName =array_unique(nameList.toArray(new String[nameList.size()]));
		}
		
		loseStringArrayList.add(nameList.toArray(new String[nameList.size()]));
		loseStringArrayList.add(subnameList.toArray(new String[subnameList.size()]));
		loseStringArrayList.add(subdescriptionList.toArray(new String[subdescriptionList.size()]));
   }
	/**
	 * Removes duplicates while keeping first-seen order, e.g. [A, A, B] becomes [A, B]; each
	 * contains check scans the list, so cost grows with the square of the length.
	 */
	public  static  String [] array_unique(String [] array){
		List<String> list =new LinkedList<String>();
		for(int i=0;i<array.length;i++){
		if(!list.contains(array[i])){
		list.add(array[i]);
		}
		}
		return  list.toArray(new String[list.size()]);
		}
}
