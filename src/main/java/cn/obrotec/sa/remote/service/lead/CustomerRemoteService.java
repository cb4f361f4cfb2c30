/*
 * Sends customer records and lookups to the mobile backend and turns each reply into a Response or
 * a failure code for the caller's AsyncCallBack. Each public method builds query Params or a JSON
 * body from a Customer, and sometimes a History, then sends it through AscHttp.me(). Failure
 * bodies are parsed as ErrorDTO; if that fails, the caller gets code 404 and a network-check
 * message. The upload helpers send one customer at a time, dropping the list head in each callback
 * and recursing. sync removes customers that the server reports as deleted.
 */
package cn.obrotec.sa.remote.service.lead;

import android.widget.ImageView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.lead.DelCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户远程接口类
 */
public class CustomerRemoteService {
	/**
	 * 添加
	 */
	public static final String	ADD					= "https://crm-backend.example/mobile/acard/add";
	/**
	 * 添加客户加一条跟进记录
	 */
	public static final String	ADD_CUSTOMER_WITH_HISTORY					= "https://crm-backend.example/mobile/acard/addall";

	/**
	 * 修改
	 */
	public static final String	UPDATE				= "https://crm-backend.example/mobile/acard/update/:id";
	/**
	 * 修改客户加一条跟进记录
	 */
	public static final String	UPDATE_CUSTOMER_WITH_ADD_HISTORY				= "https://crm-backend.example/mobile/acard/addallfromdeal";
	/**
	 * 查询列表
	 */
	public static final String	QUERY_ALL			= "https://crm-backend.example/mobile/acard/queryAll";
	/**
	 * 根据手机号查询
	 */
	public static final String	QUERY				= "https://crm-backend.example/mobile/acard/query/:phone";
	/**
	 * 根据ID查询
	 */
	public static final String	QUERY_BY_ID			= "https://crm-backend.example/mobile/acard/querybyid/:id";
	/**
	 * querybysid
	 */
	public static final String	QUERY_BY_SID		= "https://crm-backend.example/mobile/acard/querybysid/:sid";
	/**
	 * 查询被删除的客户
	 */
	public static final String	QUERY_DEL_CUSTOMER	= "https://crm-backend.example/mobile/acard/querydelcustomers";                         // start=开始位置&limit=查询条数
	/**
	 * 根据车牌号查询
	 */
	public static final String	QUERY_CARNO			= "https://crm-backend.example/mobile/acard/querycarno";
	/**
	 * 根据电话号码查询名称
	 */
	public static final String QUERY_USER_NAME = "https://crm-backend.example/mobile/151118/user/exists";
	/**
	 * 单例
	 */
	private static CustomerRemoteService instance;

	/**
	 * @return 单例
	 */
	public static CustomerRemoteService getInstance() {
		// Created on the first call; every later call returns the same object. The class keeps no
		// instance fields, so all calls share nothing but this reference.
		if (instance == null) {
			instance = new CustomerRemoteService();
		}
		return instance;
	}

	/**
	 * 按分页和筛选条件查询客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param status
	 * @param callback
	 */
	public void queryAll(int start, int limit, String q, String status, int scope, final AsyncCallBack<Response<String>> callback) {
		// start, limit and scope are always sent. status and q are sent only when non-null. The
		// reply body is handed back as an unparsed string, so the caller parses the list itself.
		Params params = new Params();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		if(status != null){
			params.put("status", status);
		}
		if (q != null) {
			params.put("q", q);
		}
		params.put("scope", String .valueOf(scope));
		// Holds the timestamp for an incremental query. A value of 0 means no timestamp is stored,
		// and then fromTime is not sent.
		Long timeL = 0l;

		// Each status label reads its own preference key, so the five lists keep separate
		// timestamps. When status is null, as queryDefault passes, the first equals call throws
		// and the catch prints the trace. The request is then still sent, without fromTime. A
		// label not in the chain, such as "所有客户", leaves timeL at 0.
		try {
			if (status.equals("意向客户")) {
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_willing_key", 0l);
			}else if(status.equals("订车客户")){
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_booking_key", 0l);
			}else if(status.equals("成交客户")){
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_deal_key", 0l);
			}else if(status.equals("保有客户")){
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_retain_key", 0l);
			}else if(status.equals("流失客户")){
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_lose_key", 0l);
			}
			// Example: status "订车客户" with a stored booking value of 1500 sends fromTime "1500". A
			// stored value of 0 adds no fromTime parameter.
			if(timeL != 0)
			params.put("fromTime", timeL + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The anonymous callback passes onStart straight to the caller. It converts the string
		// outcome into Response or failure calls.
		AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				// The super call runs first. The caller is then notified inside a try, so an
				// exception thrown by the caller's own onSuccess comes back to it as onFailure
				// with code 400.
				super.onSuccess(res);
				XLog.d("DDDDDDDDDFFFFFFFFFFFGGGGGGGGGGGGGGGGGGG  "+res);
				if (callback != null) {
					try {
						Response<String> response = new Response<String>();
						response.setData(res);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// The failure body should be ErrorDTO JSON, and every server error reaches
						// the caller as 404 with the server's message. An unparsable or null body
						// goes to the catch and gives the generic message instead.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}

	/**
	 * 根据电话号码查询客户
	 * 
	 * @param phone
	 * @param callback
	 */
	public void query(final String phone, final AsyncCallBack<Response<CustomerDTO>> callback) {
		Params params = new Params();
		// The auth token travels as a query parameter. The phone replaces the :phone placeholder
		// in the path, exactly as passed in.
		params.put("auth", App.getToken());
		AscHttp.me().get(QUERY.replace(":phone", phone), params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("CustomerRemote.query(" + phone + ")->" + res);
				if (callback != null) {
					try {
						// The body is mapped to CustomerDTO with the shared Gson instance from
						// Constants. A malformed body lands in the catch and is reported as code
						// 400.
						CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(res, CustomerDTO.class);
						Response<CustomerDTO> response = new Response<CustomerDTO>();
						response.setData(customerDTO);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// A plain "customer not found" reply is not treated as an error. The
						// caller gets onSuccess with state 404 and no data, so callers must check
						// the state before reading data.
						if (strMsg.equals("customer not found")) {
							Response<CustomerDTO> response = new Response<CustomerDTO>();
							response.setState(404);
							callback.onSuccess(response);
						} else {
							ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							// Other failures pass the ErrorDTO status on as the error number. A
							// status that is null or not numeric makes parseInt throw, and the
							// catch then reports 404 with the generic message.
							callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	
	/**
	 * 根据电话号码查询客户
	 * 
	 * @param phone
	 * @param callback
	 */
	public void queryMult(final String phone, final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		// Uses the same path as query and adds mult=true. The reply is returned as a raw string
		// rather than a CustomerDTO, so the caller does the parsing.
		params.put("mult", "true");
		AscHttp.me().get(QUERY.replace(":phone", phone), params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("CustomerRemote.queryMult(" + phone + ")->" + res);
				if (callback != null) {
					try {
						Response<String> response = new Response<String>();
						response.setData(res);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// Mirrors query: "customer not found" becomes a success with state 404 and
						// no data. Any other reply goes through the ErrorDTO status path.
						if (strMsg.equals("customer not found")) {
							Response<String> response = new Response<String>();
							response.setState(404);
							callback.onSuccess(response);
						} else {
							ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}

	/**
	 * 根据车牌号查询
	 * 
	 * @param carno
	 * @param saleeventid
	 * @param callback
	 */
	public void queryCarNo(final String carno, String saleeventid, final AsyncCallBack<Response<JsonObject>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		// String.valueOf on a String variable turns a null car number or event id into the text
		// "null". The parameter is therefore still sent.
		params.put("carNo", String.valueOf(carno));
		params.put("saleEventId", String.valueOf(saleeventid));
		AscHttp.me().get(QUERY_CARNO, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("CustomerRemote.queryCarNo(" + carno + ")->" + res);
				if (callback != null) {
					try {
						// The body must be a JSON object. An array or primitive makes the cast
						// fail, and the catch reports code 400.
						JsonObject jo = (JsonObject) new JsonParser()
							.parse(res);// 解析对象
						Response<JsonObject> response = new Response<JsonObject>();
						response.setData(jo);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						String status = errorDTO.getStatus();
						// Server status "103000" is passed on as error number 103000. Any other
						// status, including a missing one, is reported as 404 with the server's
						// message.
						if(status != null && status.equals("103000")){
							callback.onFailure(null, 103000, errorDTO.getMessage());
						}else{
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	
	/**
	 * 根据电话号码查询名称
	 * 
	 * @param phone
	 * @param callback
	 */
	public void queryUserName(final String phone, final AsyncCallBack<Response<JsonObject>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		// Sends the phone as a query parameter and returns the parsed JSON object unchanged.
		// Failures are mapped as in queryCarNo, including the 103000 pass-through.
		params.put("phone", String.valueOf(phone));
		AscHttp.me().get(QUERY_USER_NAME, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("CustomerRemote.queryUserName(" + phone + ")->" + res);
				if (callback != null) {
					try {
						JsonObject jo = (JsonObject) new JsonParser()
							.parse(res);// 解析对象
						Response<JsonObject> response = new Response<JsonObject>();
						response.setData(jo);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						String status = errorDTO.getStatus();
						// The 103000 check matches the one in add and queryCarNo. Other statuses
						// reach the caller as 404.
						if(status != null && status.equals("103000")){
							callback.onFailure(null, 103000, errorDTO.getMessage());
						}else{
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}

	/**
	 * 按分页和筛选条件查询默认客户列表，为空的时候全部
	 * 
	 * @param start
	 * @param limit
	 */
	public void queryDefault(int start, int limit, String q, int scope, AsyncCallBack<Response<String>> callback) {
		// A null status leaves status out of the request and never reaches a timestamp key in
		// queryAll. This list is therefore always fetched without fromTime.
		queryAll(start, limit, q, null,scope, callback);
	}

	/**
	 * 按分页和筛选条件查询意向客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param callback
	 */
	public void queryWilling(int start, int limit, String q, int scope, AsyncCallBack<Response<String>> callback) {
		// The "意向客户" label is sent as status and also selects the willing-list timestamp key
		// inside queryAll.
		queryAll(start, limit, q, "意向客户",scope, callback);
	}

	/**
	 * 按分页和筛选条件查询订车客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param callback
	 */
	public void queryBooking(int start, int limit, String q, int scope, AsyncCallBack<Response<String>> callback) {
		// The "订车客户" label selects the booking timestamp key in queryAll.
		queryAll(start, limit, q, "订车客户",scope, callback);
	}

	/**
	 * 按分页和筛选条件查询成交客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param callback
	 */
	public void queryDeal(int start, int limit, String q,int scope, AsyncCallBack<Response<String>> callback) {
		// The "成交客户" label selects the deal timestamp key in queryAll.
		queryAll(start, limit, q, "成交客户",scope, callback);
	}

	/**
	 * 按分页和筛选条件查询保有客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param callback
	 */
	public void queryRetain(int start, int limit, String q, int scope, AsyncCallBack<Response<String>> callback) {
		// The "保有客户" label selects the retain timestamp key in queryAll.
		queryAll(start, limit, q, "保有客户", scope,callback);
	}

	/**
	 * 按分页和筛选条件查询流失客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param callback
	 */
	public void queryLose(int start, int limit, String q,int scope, AsyncCallBack<Response<String>> callback) {
		// The "流失客户" label selects the lose timestamp key in queryAll.
		queryAll(start, limit, q, "流失客户",scope, callback);
	}
	
	/**
	 * 按分页和筛选条件查询所有客户列表
	 * 
	 * @param start
	 * @param limit
	 * @param q
	 * @param callback
	 */
	public void queryTotal(int start, int limit, String q,int scope, AsyncCallBack<Response<String>> callback) {
		// "所有客户" is sent as the status, but queryAll has no timestamp key for it, so this list
		// never carries fromTime.
		queryAll(start, limit, q, "所有客户",scope, callback);
	}

	/**
	 * 根据基础ID查询客户信息
	 * 
	 * @param id
	 * @param callback
	 */

	public void queryById(String id, final AsyncCallBack<Response<CustomerDTO>> callback) {
		// The id is put into the :id placeholder, and this call passes no Params object, only the
		// path. No auth query parameter is added in this method, unlike query and queryCarNo.
		AscHttp.me().get(QUERY_BY_ID.replace(":id", id), new AsyncCallBack<String>() {
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("AAAAAADDDDDDDDDFFFFFFFFFFFGGGGGGGGGGGGGGGGGGG  queryById"+res);

				if (callback != null) {
					try {
						// Parsed to CustomerDTO as in query. Any parse error or exception from the
						// caller's onSuccess is reported as 400.
						CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(res, CustomerDTO.class);

						Response<CustomerDTO> response = new Response<CustomerDTO>();
						response.setData(customerDTO);
						response.setState(200);

						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// "customer not found" becomes a success with state 404. Every other
						// failure reports 404 with the server's message rather than the server's
						// status.
						if (strMsg.equals("customer not found")) {
							Response<CustomerDTO> response = new Response<CustomerDTO>();
							response.setState(404);
							callback.onSuccess(response);
						} else {
							ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	};

	
	
	/**
	 * 添加
	 * 
	 * @param customer
	 * @param callback
	 */
	public void add(final Customer customer, final AsyncCallBack<Response<JsonObject>> callback) {
		// Optional fields are added only when non-null. name, phone and sex are added whatever
		// their value, and addProperty records a null value as a JSON null member.
		JsonObject jo = new JsonObject();
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());
		// serialId is chosen in order: the customer's own serial id, then a Serial found from the
		// car type through SerialService, then the literal "未知" when neither gives a value.
		if (customer.getSerialId() != null) {
			jo.addProperty("serialId", customer.getSerialId());
		} else if (customer.getCarType() != null) {
			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if (serial != null) {
				jo.addProperty("serialId", serial.getId());
			} else {

				jo.addProperty("serialId", "未知");
			}
		} else {

			jo.addProperty("serialId", "未知");
		}
		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}
		if (customer.getReason() != null) {
			jo.addProperty("reason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			// Dates are sent as epoch milliseconds from Date.getTime().
			jo.addProperty("purchasedOn", customer.getPurchasedOn().getTime()); // 购买时间
		}

		// App.getUser_2() must return a user when add runs, because its name is read with no
		// guard.
		jo.addProperty("saleName", App.getUser_2().getName());
		if (customer.getRemarkB() != null) {
			// The local remarkB value goes out under the key remark.
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getOwnerName() != null) {
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if (customer.getOwnerPhone() != null) {
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}
		if (customer.getProvince() != null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		if (customer.getBackupCarTypeId() != null) {
			// The backup car type id goes out under the key backupCarType.
			jo.addProperty("backupCarType", customer.getBackupCarTypeId());
		}
		if (customer.getAttention() != null) {
			jo.addProperty("attention", customer.getAttention());
		}
		// Posts to ADD. uploadUnSync and batchAdd read _id and eventId from the parsed success
		// reply.
		AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					try {
						JsonObject jo = (JsonObject) new JsonParser()
							.parse(res);// 解析对象
						Response<JsonObject> response = new Response<JsonObject>();
						response.setData(jo);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						String status = errorDTO.getStatus();
						// Keeping 103000 separate lets uploadUnSync and batchAdd recognise a
						// customer the server reports as already existing. They collect or delete
						// such a customer instead of counting it.
						if(status != null && status.equals("103000")){
							callback.onFailure(null, 103000, errorDTO.getMessage());
						}else{
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}

	/**
	 * 更新
	 * 
	 * @param customer
	 * @param callback
	 */
	public void update(final Customer customer, final String backupPhone, final AsyncCallBack<Response<String>> callback) {
		// Builds a body like add, with extra fields: birthday, replacement car details, campaign
		// and sale event. The phone is included only when it has changed.
		JsonObject jo = new JsonObject();
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		// phone is written only when backupPhone is non-empty and differs from the customer's
		// current phone. Example: backupPhone "1" with phone "2" sends phone "2"; equal values
		// send no phone. uploadUnSync passes null, so its updates never send a phone.
		if (backupPhone != null && !"".equals(backupPhone) && !backupPhone.equals(customer.getPhone()))
			jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());
		if (customer.getSerialId() != null) {
			jo.addProperty("serialId", customer.getSerialId());
		} else if (customer.getCarType() != null) {
			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if (serial != null) {
				jo.addProperty("serialId", serial.getId());
			} else {
				jo.addProperty("serialId", "未知");
			}
		} else {
			jo.addProperty("serialId", "未知");
		}
		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}
		if (customer.getReason() != null) {
			jo.addProperty("reason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			jo.addProperty("purchasedOn", customer.getPurchasedOn().getTime()); // 购买时间
		}
		if (App.getUser_2().getName() != null) {

			// saleName is left out when the user's name is null.
			jo.addProperty("saleName", App.getUser_2().getName());
		}
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getBirthday() != null) {
			jo.addProperty("birthday", customer.getBirthday().getTime());
		}
		if (customer.getReplaceCarType() != null) {
			jo.addProperty("replaceCarType", customer.getReplaceCarType());
		}
		if (customer.getReplaceBuyOn() != null) {
			jo.addProperty("replaceBuyOn", customer.getReplaceBuyOn().getTime());
		}
		if (customer.getReplaceMileage() != null) {
			jo.addProperty("replaceMileage", customer.getReplaceMileage());
		}
		
		// campaignId is always present in this body; a customer without one sends an empty string.
		if (customer.getCampaignId() != null) {
			jo.addProperty("campaignId", customer.getCampaignId());
		}else{
			jo.addProperty("campaignId", "");
		}
		if (customer.getOwnerName() != null) {
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if (customer.getOwnerPhone() != null) {
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}
		if (customer.getSaleEventId() != null) {
			jo.addProperty("saleEventId", customer.getSaleEventId());
		}
		if (customer.getProvince() != null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		if (customer.getBackupCarTypeId() != null) {
			jo.addProperty("backupCarType", customer.getBackupCarTypeId());
		}
		if (customer.getAttention() != null) {
			jo.addProperty("attention", customer.getAttention());
		}
		// The remote id fills the :id path segment. When it is null, no request is made and the
		// callback receives nothing.
		if (customer.getRemoteId() != null) {

			AscHttp.me().post(UPDATE.replace(":id", customer.getRemoteId()), jo, new AsyncCallBack<String>() {
				@Override
				public void onStart() {
					if (callback != null) {
						callback.onStart();
					}
				}

				// The reply body is not read. Any success reaches the caller as state 200 with no
				// data.
				public void onSuccess(String res) {
					super.onSuccess(res);
					if (callback != null) {
						Response<String> response = new Response<String>();
						response.setState(200);
						callback.onSuccess(response);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (callback != null) {
						try {
							// Every failure reaches the caller as 404, with either the server's
							// message or the generic network message.
							ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							callback.onFailure(null, 404, errorDTO.getMessage());
						} catch (Exception e) {
							callback.onFailure(null, 404, "请检查网络连接");
						}
					}
				}

			});
		}
	}
	
	/**
	 * 添加客户加一条跟进记录
	 */
	
	public void addCustomerWithHistory(final Customer customer,final History history,String saleLeadId, String introducerId, final AsyncCallBack<Response<JsonObject>> callback) {
		// Combines a customer and one follow-up History into a single body. Customer fields are
		// written first and history fields after. JsonObject.addProperty replaces an existing key,
		// so later history values win where keys repeat: willingLevel, duration, carNo and
		// serialId.
		JsonObject jo = new JsonObject();
	
		
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());
		if (customer.getSerialId() != null) {
			jo.addProperty("serialId", customer.getSerialId());
		} else if (customer.getCarType() != null) {
			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if (serial != null) {
				jo.addProperty("serialId", serial.getId());
			} else {

				jo.addProperty("serialId", "未知");
			}
		} else {

			jo.addProperty("serialId", "未知");
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}

		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		
		if (customer.getReason() != null) {
			// The customer's reason goes out as buyReason, which leaves the reason key for the
			// history's reason further down.
			jo.addProperty("buyReason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			jo.addProperty("purchasedOn", customer.getPurchasedOn().getTime()); // 购买时间
		}
		// saleName is skipped when no user is set.
		if (App.getUser_2() != null) {

			jo.addProperty("saleName", App.getUser_2().getName());
		}
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getBirthday() != null) {
			jo.addProperty("birthday", customer.getBirthday().getTime());
		}
		if (customer.getReplaceCarType() != null) {
			jo.addProperty("replaceCarType", customer.getReplaceCarType());
		}
		if (customer.getReplaceBuyOn() != null) {
			jo.addProperty("replaceBuyOn", customer.getReplaceBuyOn().getTime());
		}
		if (customer.getReplaceMileage() != null) {
			jo.addProperty("replaceMileage", customer.getReplaceMileage());
		}
		
		if (customer.getCampaignId() != null) {
			jo.addProperty("campaignId", customer.getCampaignId());
		}
		if (customer.getOwnerName() != null) {
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if (customer.getOwnerPhone() != null) {
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}


		if (customer.getProvince() != null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		if (customer.getBackupCarTypeId() != null) {
			jo.addProperty("backupCarType", customer.getBackupCarTypeId());
		}
		if (customer.getAttention() != null) {
			jo.addProperty("attention", customer.getAttention());
		}
		
		// history.getContactOn() must be non-null, since getTime() is called on it directly.
		jo.addProperty("contactOn", history.getContactOn().getTime());
		jo.addProperty("userPhone", history.getUserPhone());
		// Voice duration and voice record id are sent together, and only when the id, the record
		// and its duration are all present.
		if (history.getVoiceRecordId() != null && history.getVoiceRecord() != null && history.getVoiceRecord().getDuration() != null) {
			jo.addProperty("duration", history.getVoiceRecord().getDuration());
			jo.addProperty("voiceRecord", history.getVoiceRecordId());
		}
		if (history.getDescription() != null) {
			// An empty description is replaced with a single space, so the key carries non-empty
			// text. A null description is left out.
			if("".equals(history.getDescription())){
				jo.addProperty("description", " ");
			}else{
				jo.addProperty("description", history.getDescription());
			}
			
		}
		if (history.getReason() != null) {
			jo.addProperty("reason", history.getReason());
		}
	
		if (history.getRetouchOn() != null) {
			jo.addProperty("retouchOn", history.getRetouchOn().getTime());
		}
		if (history.getShopVisitOn() != null) {
			jo.addProperty("shopVisitOn", history.getShopVisitOn().getTime());
		}
		if (history.getTrySerialId() != null) {
			jo.addProperty("drovenCarType", history.getTrySerialId());
		}
		if (history.getStages() != null) {
			jo.addProperty("phase", history.getStages());
		}
		// Comma-separated labels become a JSON string array: "a,b" gives ["a","b"]. String.split
		// drops trailing empty pieces, so "a,b," gives the same array, while an empty string gives
		// one empty element.
		JsonArray array = new JsonArray();
		if (history.getStageLabels() != null) {
			String[] tags = history.getStageLabels().split(",");
			
			for (String lalbes : tags) {
				JsonPrimitive element = new JsonPrimitive(lalbes);
				array.add(element);
			}
			jo.add("phaseTag", array);
		}
		// A new array is needed here. The earlier one is already attached as phaseTag, and adding
		// photo ids to it would change that member too.
		array = new JsonArray();
		if (history.getImages() != null) {
			String[] tags = history.getImages().split(",");
			
			for (String imgs : tags) {
				JsonPrimitive element = new JsonPrimitive(imgs);
				array.add(element);
			}
			jo.add("photo", array);
		}
		if(saleLeadId != null){
			jo.addProperty("saleLeadId", saleLeadId);
		}
		if(introducerId != null){
			jo.addProperty("introducer", introducerId);
		}
		// isDeal true forces willingLevel to "O", replacing the customer's value written above.
		// isDeal false keeps the customer's level.
		if(history.getIsDeal() != null){
			jo.addProperty("isDeal", history.getIsDeal());
			if(history.getIsDeal() == true){
				jo.addProperty("willingLevel", "O");
			}
		}
		if(history.getIsOrder() != null){
			jo.addProperty("isOrder", history.getIsOrder());
		}
		
		if(history.getColor() != null){
			jo.addProperty("color", history.getColor());
		}
		if(history.getDeposit() != null){
			// The deposit is divided by 10000.0 before sending, so 50000 becomes 5.0.
			jo.addProperty("deposit", history.getDeposit().doubleValue()/10000.0);
		}
		if(history.getPayMode() != null){
			jo.addProperty("payMode", history.getPayMode());
		}
		if(history.getScheduleDeliveryOn() != null){
			jo.addProperty("scheduleDeliveryOn", history.getScheduleDeliveryOn().getTime());
		}
		if(history.getBuyPriceD() != null){
			jo.addProperty("buyPrice", history.getBuyPriceD());
		}
		if(history.getPriceDiscountD() != null){
			jo.addProperty("priceDiscount", history.getPriceDiscountD());
		}
		if(history.getCarNo() != null){
			// A history car number replaces the customer's carNo written earlier in the body.
			jo.addProperty("carNo", history.getCarNo());
		}
		if(history.getEngineNo() != null){
			jo.addProperty("engineNo", history.getEngineNo());
		}
		if(history.getIsInsureIn() != null){
			jo.addProperty("isInsureIn", history.getIsInsureIn());
		}
		if(history.getGift() != null){
			jo.addProperty("gift", history.getGift());
		}
		if(history.getDecoration() != null){
			jo.addProperty("decoration", history.getDecoration());
		}
		if(history.getCallOn() != null){
			jo.addProperty("callOn", history.getCallOn().getTime());
		}
		if(history.getCallDuration() != null){
			// A non-null call duration replaces the voice-record duration set above.
			jo.addProperty("duration", history.getCallDuration());
		}
		if(history.getIsManual() != null){
			jo.addProperty("isManual", history.getIsManual());
		}
		if(history.getDealSerial() != null){
			// The deal serial's id replaces the serialId resolved from the customer.
			jo.addProperty("serialId", history.getDealSerial().getId());
		}
		if(history.getIsDecorate() != null){
			jo.addProperty("isDecorate", history.getIsDecorate());
		}
		// The full body is logged before posting.
		XLog.d("DDDDDDDDDDDDDDDDDDFFFFFFFFFFFFFFFFF" + jo.toString());
		// Success replies are parsed as a JSON object. Failures always reach the caller as 404.
		AscHttp.me().post(ADD_CUSTOMER_WITH_HISTORY, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					try {
						JsonObject jo = (JsonObject) new JsonParser()
							.parse(res);// 解析对象
						Response<JsonObject> response = new Response<JsonObject>();
						response.setData(jo);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}

	/**
	 * 上传未同步的客户
	 */
	public void uploadUnSync(AsyncCallBack<Response<SyncResponse>> callBack) {
		// 取出所有的 isSync为false的customer
		List<Customer> unSyncList = CustomerService.getInstance().listUnSync();
		// Collects customers rejected with 103000 during this run. The same list object is passed
		// to every recursive step and returned in SyncResponse.
		List<Customer> existPhoneCustomerList = new ArrayList<Customer>();
		// A null or empty list finishes at once with state 200, a message and null data. callBack
		// must be non-null, since it is called without a check.
		if (unSyncList == null || unSyncList.size() == 0) {
			// 没有需要同步的数据
			Response<SyncResponse> response = new Response<SyncResponse>();
			response.setState(200);
			response.setMessage("无需要同步的数据");
			response.setData(null);
			callBack.onSuccess(response);
		} else {
			// 递归方式上传数据
			uploadUnSync(unSyncList, callBack, 0, existPhoneCustomerList);
		}
	}

	/**
	 * Handles the head of customerList and recurses from inside that request's callback. Requests
	 * therefore run strictly one after another, and the call returns before the work is done. The
	 * list is changed in place: element 0 is removed after each success or failure, so the list
	 * shrinks to empty and ends the chain.
	 */
	private void uploadUnSync(final List<Customer> customerList, final AsyncCallBack<Response<SyncResponse>> callBack, final int successQuantity,
		final List<Customer> existPhoneCustomerList) {
		// End of the chain. Example: three unsynced customers. The first add succeeds, the second
		// add fails with 103000, and the third, an update, succeeds. The run ends with
		// successQuantity 1 and the second customer in existPhoneList.
		if (customerList == null || customerList.size() == 0) {
			Response<SyncResponse> response = new Response<SyncResponse>();
			response.setState(200);
			response.setMessage("同步结束");
			SyncResponse res = new SyncResponse();
			res.setSuccessQuantity(successQuantity);
			res.setExistPhoneList(existPhoneCustomerList);
			response.setData(res);

			callBack.onSuccess(response);
		} else {
			// 获取其中一个对象
			final Customer customer = customerList.get(0);
			// 判断是否需要新增
			if (customer.getRemoteId() == null) {
				// A customer with no remote id has not been created on the server, so it is added.
				// Otherwise it is updated.
				add(customer, new AsyncCallBack<Response<JsonObject>>() {
					@Override
					public void onSuccess(Response<JsonObject> response) {
						super.onSuccess(response);
						customer.setIsSync(true);
						String customerId = null;
						String eventId =  null;
						// A missing _id or eventId is ignored. The value stays null, and the
						// customer is still marked synced and saved.
						try {
							customerId = response.getData().get("_id").getAsString();
							eventId = response.getData().get("eventId").getAsString();
						} catch (Exception e) {
						}
						customer.setRemoteId(customerId);
						customer.setSaleEventId(eventId);
						CustomerService.getInstance().save(customer);
						// The head is removed after the save and before recursing, so the next
						// step finds the following customer at index 0.
						customerList.remove(0); // delete头部元素
						int count = successQuantity + 1;
						uploadUnSync(customerList, callBack, count,existPhoneCustomerList);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The customer is recorded before its local data is deleted, so the object
						// stays available to the caller through existPhoneList.
						if(errorNo == 103000){
							existPhoneCustomerList.add(customer);
						}
						customerList.remove(0); // delete头部元素
						if(errorNo == 103000){
							try {
								// Deletion uses the local id. A failure here is only logged, and
								// the chain continues.
								CustomerService.getInstance().deleteAllCustomerData(customer.getId()); // 并删除本地数据
							} catch (Exception e2) {
								XLog.d("客户已存在，删除本地数据失败");
							}
						}
						// Any failure still moves on to the next customer with the count
						// unchanged, so one rejected record does not stop the run.
						uploadUnSync(customerList, callBack, successQuantity,existPhoneCustomerList);
					}
				});
			} else {
				// Updates pass null as backupPhone, so no phone is sent. A successful update does
				// not add to successQuantity.
				update(customer, null, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						customer.setIsSync(true);
						CustomerService.getInstance().save(customer);
						customerList.remove(0); // delete头部元素
						uploadUnSync(customerList, callBack, successQuantity,existPhoneCustomerList);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						customerList.remove(0); // delete头部元素
						if(errorNo == 103000){
							try {
								CustomerService.getInstance().deleteAllCustomerData(customer.getId()); // 并删除本地数据
							} catch (Exception e2) {
								XLog.d("客户已存在，删除本地数据失败");
							}
						}
						uploadUnSync(customerList, callBack, successQuantity,existPhoneCustomerList);
					}
				});
			}
		}
	}

	/**
	 * 添加多个客户信息
	 * 
	 * @param customerList
	 * @param callBack
	 */
	public void batchAdd(final List<Customer> customerList, final AsyncCallBack<Response<Integer>> callBack) {
		// Starts the chain with a count of 0. Like uploadUnSync, it empties the given list and
		// reports how many adds succeeded.
		batchAdd(customerList, callBack, 0);
	}

	/**
	 * Every customer goes through add, whatever its remote id. At the end, callBack must be
	 * non-null and receives a Response whose data is the count and whose state is not set.
	 */
	private void batchAdd(final List<Customer> customerList, final AsyncCallBack<Response<Integer>> callBack, final Integer successQuantity) {
		if (customerList == null || customerList.size() == 0) {
			Response<Integer> response = new Response<Integer>();
			response.setData(successQuantity);
			callBack.onSuccess(response);
		} else {
			// 获取其中一个对象
			final Customer customer = customerList.get(0);
			add(customer, new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public AsyncCallBack<Response<JsonObject>> progress(boolean progress, int rate) {
					return super.progress(progress, rate);
				}

				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					customer.setIsSync(true);
					String customerId = null;
					String eventId = null;
					try {
						// Reply handling matches uploadUnSync: missing ids leave nulls without
						// failing the step.
						customerId = response.getData().get("_id").getAsString();
						eventId = response.getData().get("eventId").getAsString();
					} catch (Exception e) {
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					customerList.remove(0); // delete头部元素
					Integer sq = successQuantity + 1;
					// The next step starts only after this reply, carrying the count raised by
					// one.
					batchAdd(customerList, callBack, sq);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure drops the customer from the list. On 103000 its local data is also
					// deleted, but unlike uploadUnSync the customer is not collected anywhere.
					customerList.remove(0); // delete头部元素
					if(errorNo == 103000){
						try {
							CustomerService.getInstance().deleteAllCustomerData(customer.getId()); // 并删除本地数据
						} catch (Exception e2) {
							XLog.d("客户已存在，删除本地数据失败");
						}
					}
					batchAdd(customerList, callBack, successQuantity);
				}
			});
		}
	}

	/**
	 * 查询删除的客户
	 * 
	 * @param start
	 * @param limit
	 * @param callback
	 */
	public void queryDelCustomer(int start, int limit, final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		// Sends auth together with the paging values set on the next two lines. The raw body is
		// returned for sync to parse.
		params.put("auth", App.getToken());
		params.put("start", "1");
		params.put("limit", "2000");
		AscHttp.me().get(QUERY_DEL_CUSTOMER, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("zhangxizhangxizhangxizhangxi del customer  "+res);
				if (callback != null) {
					try {
						Response<String> response = new Response<String>();
						response.setData(res);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}

	/**
	 * 同步删除的客户
	 */
	public void sync() {
		// Sends the deleted-customer query and returns at once. Failures are ignored, so nothing
		// is removed locally when the request fails.
		queryDelCustomer(0, 2000, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				// Parsing and the local deletes run in a SafeAsyncTask started by execute(), not
				// directly in the callback.
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						// The body should be a Page of DelCustomerDTO. The TypeToken carries the
						// generic type to Gson.
						Page<DelCustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<DelCustomerDTO>>() {
						}.getType());
						if (page != null && page.getData() != null && page.getData().size() > 0) {
							for (DelCustomerDTO delCustomerDTO : page.getData()) {
								//如果客户存在，那么删除它
								CustomerService.getInstance().deleteByRemoteId(delCustomerDTO.getId());
								// After the delete, the customer is looked up again by remote id
								// only to log whether a local record remains.
								Customer cc = CustomerService.getInstance().getByRemoteIdOwn(delCustomerDTO.getId(),null);
								XLog.d("id  " + delCustomerDTO.getId() + "name " + delCustomerDTO.getName() + "phone " + delCustomerDTO.getPhone() + "deleteOn "
									+ delCustomerDTO.getDeleteOn());
								if (cc != null) {
									XLog.d("cc id  " + cc.getId() + "name " + cc.getName() + "phone " + cc.getPhone());
								}

							}
							return "";
						}

						return "";
					}};
					task.execute();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}
		});
	}
	
	/**
	 * 修改客户加一条跟进记录
	 */
	
	public void updateCustomerWithAddHistory(final Customer customer,final History history, final AsyncCallBack<Response<JsonObject>> callback) {
		// Works like addCustomerWithHistory but for an existing customer. customerId comes from
		// the remote id when present. The body has no deal, order or payment fields from the
		// history, and no backupCarType or attention.
		JsonObject jo = new JsonObject();
		if(customer.getRemoteId() != null){
			jo.addProperty("customerId", customer.getRemoteId());
		}
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());
		if (customer.getSerialId() != null) {
			jo.addProperty("serialId", customer.getSerialId());
		} else if (customer.getCarType() != null) {
			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if (serial != null) {
				jo.addProperty("serialId", serial.getId());
			} else {

				jo.addProperty("serialId", "未知");
			}
		} else {

			jo.addProperty("serialId", "未知");
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}

		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		
		if (customer.getReason() != null) {
			jo.addProperty("buyReason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			jo.addProperty("purchasedOn", customer.getPurchasedOn().getTime()); // 购买时间
		}

		// App.getUser_2() must be set, because its name is read with no guard.
		jo.addProperty("saleName", App.getUser_2().getName());
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getBirthday() != null) {
			jo.addProperty("birthday", customer.getBirthday().getTime());
		}
		if (customer.getReplaceCarType() != null) {
			jo.addProperty("replaceCarType", customer.getReplaceCarType());
		}
		if (customer.getReplaceBuyOn() != null) {
			jo.addProperty("replaceBuyOn", customer.getReplaceBuyOn().getTime());
		}
		if (customer.getReplaceMileage() != null) {
			jo.addProperty("replaceMileage", customer.getReplaceMileage());
		}
		
		if (customer.getCampaignId() != null) {
			jo.addProperty("campaignId", customer.getCampaignId());
		}
		if (customer.getOwnerName() != null) {
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if (customer.getOwnerPhone() != null) {
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}


		if (customer.getProvince() != null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		
		jo.addProperty("contactOn", history.getContactOn().getTime());
		jo.addProperty("userPhone", history.getUserPhone());
		if (history.getVoiceRecordId() != null && history.getVoiceRecord() != null && history.getVoiceRecord().getDuration() != null) {
			jo.addProperty("duration", history.getVoiceRecord().getDuration());
			jo.addProperty("voiceRecord", history.getVoiceRecordId());
		}
		if (history.getDescription() != null) {
			// Unlike addCustomerWithHistory, an empty description is sent as it is.
			jo.addProperty("description", history.getDescription());
		}
		if (history.getReason() != null) {
			jo.addProperty("reason", history.getReason());
		}
	
		if (history.getRetouchOn() != null) {
			jo.addProperty("retouchOn", history.getRetouchOn().getTime());
		}
		if (history.getShopVisitOn() != null) {
			jo.addProperty("shopVisitOn", history.getShopVisitOn().getTime());
		}
		if (history.getTrySerialId() != null) {
			jo.addProperty("drovenCarType", history.getTrySerialId());
		}
		if (history.getStages() != null) {
			jo.addProperty("phase", history.getStages());
		}
		JsonArray array = new JsonArray();
		if (history.getStageLabels() != null) {
			String[] tags = history.getStageLabels().split(",");
			
			for (String lalbes : tags) {
				JsonPrimitive element = new JsonPrimitive(lalbes);
				array.add(element);
			}
			jo.add("phaseTag", array);
		}
		// A new array keeps the photo ids out of the phaseTag array that is already attached.
		array = new JsonArray();
		if (history.getImages() != null) {
			String[] tags = history.getImages().split(",");
			
			for (String imgs : tags) {
				JsonPrimitive element = new JsonPrimitive(imgs);
				array.add(element);
			}
			jo.add("photo", array);
		}
		XLog.d("UPDATE_CUSTOMER_WITH_ADD_HISTORY" + jo.toString());
		// Success returns the parsed JSON object. Failures always reach the caller as 404.
		AscHttp.me().post(UPDATE_CUSTOMER_WITH_ADD_HISTORY, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					try {
						JsonObject jo = (JsonObject) new JsonParser().parse(res);
						Response<JsonObject> response = new Response<JsonObject>();
						response.setData(jo);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	
	/**
	 * 根据事件ID查询客户信息
	 * 
	 * @param sid
	 * @param callback
	 */

	public void queryBySId(final String sid, final AsyncCallBack<Response<CustomerDTO>> callback) {
		// The if statement guards only the get call. With a null sid, no request is made and the
		// callback is never called.
		if(sid != null)
		AscHttp.me().get(QUERY_BY_SID.replace(":sid", sid), new AsyncCallBack<String>() {
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d(sid+"GGGGGGGGGGGGGGGGGGGGGGGGGGGGG  queryBySId"+res);
				
				if (callback != null) {
					try {
						CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(res, CustomerDTO.class);

						Response<CustomerDTO> response = new Response<CustomerDTO>();
						response.setData(customerDTO);
						response.setState(200);

						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						// "customer not found" becomes a success with state 404 and no data. Other
						// errors report 404 with the server's message.
						if (strMsg.equals("customer not found")) {
							Response<CustomerDTO> response = new Response<CustomerDTO>();
							response.setState(404);
							callback.onSuccess(response);
						} else {
							ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							callback.onFailure(null, 404, errorDTO.getMessage());
						}
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	};
	

	/**
	 *关注客户
	 * 
	 */
	public void attention(final Customer customer,final ImageView imageViewAttention, final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		// Sends the sale event id as sid and the opposite of the current attention flag, so a flag
		// of true posts false. With a null flag, the attention key is left out.
		jo.addProperty("sid", customer.getSaleEventId());
		if (customer.getAttention() != null) {
			jo.addProperty("attention", !customer.getAttention());
		}
		AscHttp.me().post(ATTENTION, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			// The raw reply is returned as data with state 200. The local customer's attention
			// flag is not changed here, so the caller must update it.
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					Response<String> response = new Response<String>();
					response.setState(200);
					response.setData(res);
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	/**
	 * 关注
	 */
	public static final String	ATTENTION		= "https://crm-backend.example/back/data/mobile/acard/attention";

	
	
	/**
	 *关注客户
	 * 
	 */
	public void attention(final Customer customer, final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		// Sends the same body to ATTENTION as the overload above, built from the sale event id and
		// the negated flag.
		jo.addProperty("sid", customer.getSaleEventId());
		if (customer.getAttention() != null) {
			jo.addProperty("attention", !customer.getAttention());
		}
		AscHttp.me().post(ATTENTION, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			// Success returns the raw reply with state 200. Failures map to 404 as in the other
			// overload.
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					Response<String> response = new Response<String>();
					response.setState(200);
					response.setData(res);
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}


	/**
	 * 同步返回结果
	 */
	public class SyncResponse {
		/**
		 * Number of customers created on the server during one uploadUnSync run. Updates are not
		 * counted.
		 */
		private int	successQuantity;
		/**
		 * Customers rejected with status 103000 during the run. This is the same list instance
		 * built in the public uploadUnSync.
		 */
		private List<Customer>existPhoneList;
		

		public int getSuccessQuantity() {
			return successQuantity;
		}

		public void setSuccessQuantity(int successQuantity) {
			this.successQuantity = successQuantity;
		}

		public List<Customer> getExistPhoneList() {
			return existPhoneList;
		}

		public void setExistPhoneList(List<Customer> existPhoneList) {
			this.existPhoneList = existPhoneList;
		}

	}
}
