/*
 * Wraps the sale-lead HTTP endpoints. Each public method builds query parameters or a JSON body,
 * sends an asynchronous request through AscHttp, and turns the raw string reply into a Response
 * for the caller's AsyncCallBack. Failures are mapped to a code and a message taken from an
 * ErrorDTO, or to a fixed network-check text when that cannot be read. uploadUnSync drains the
 * locally unsynced leads one at a time through the batch add overload, starting each next upload
 * from the previous callback so uploads run strictly in sequence. Along the way it counts
 * successes and collects leads the server rejects with status 103000.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.UmengMessageRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; the URL constants are templates whose ":id" or ":mid" segment is
 * replaced with a concrete id on each call.
 */
public class SaleLeadRemoteService {
	
	/**
	 * Used by saleLead, which also sends the App token as the "auth" query parameter.
	 */
	public static final String SALE_LEAD = "https://admin.sales.example/mobile/saleLead/queryAll";
	
	/**
	 * The ":id" segment is replaced by the lead id in update(String, callback), which POSTs an
	 * empty JSON body to it.
	 */
	public static final String UPDATE_HISTORY_COUNT = "https://admin.sales.example/mobile/saleLead/updateCount/:id";
	public static final String ADD = "https://admin.sales.example/mobile/saleLead/add";
	/**
	 * The ":id" segment is replaced by the lead id in cancel.
	 */
	public static final String CANCEL = "https://admin.sales.example/mobile/saleLead/updateStatus/:id";
	/**
	 * Used by update(SaleLead, callback), and only when the lead has a remote id.
	 */
	public static final String UPDATE = "https://admin.sales.example/mobile/151203/saleLead/update";
	
	/**
	 * The ":mid" segment is replaced by remoteId in newSaleLead, which, unlike saleLead, adds no
	 * auth parameter.
	 */
	public static final String NEW_SALELEAD = "https://admin.sales.example/back/data/moblie/usermessage/newsalelead/:mid";
	/**
	 * Result of one finished uploadUnSync pass. It is a non-static inner class, so it can only be
	 * created through an instance of the outer service, as the private uploadUnSync does.
	 */
	public class SyncSaleLeadResponse{
		/**
		 * Count of leads the server accepted during the pass, each of which was then saved locally
		 * with its new remote id.
		 */
		private int successQuantity;
		
		/**
		 * Leads the server refused with status 103000; the pass also tries to delete each of them
		 * from local storage.
		 */
		private List<SaleLead> existPhoneList;

		public int getSuccessQuantity() {
			return successQuantity;
		}

		public void setSuccessQuantity(int successQuantity) {
			this.successQuantity = successQuantity;
		}

		public List<SaleLead> getExistPhoneList() {
			return existPhoneList;
		}

		public void setExistPhoneList(List<SaleLead> existPhoneList) {
			this.existPhoneList = existPhoneList;
		}
		
	}
	
	private static SaleLeadRemoteService instance;
	
	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards; since the
	 * service keeps no state, callers lose nothing by sharing it.
	 */
	public static SaleLeadRemoteService getInstance(){
		if(instance==null){
			instance = new SaleLeadRemoteService();
		}
		return instance;
	}
	
	/**
	 * 获取新线索
	 * @param remoteId
	 * @param start
	 * @param limit
	 * @param flag
	 * @param callback
	 */
	public void newSaleLead(String remoteId,final int start,final int limit,final int flag,final AsyncCallBack<Response<String>> callback){
		// Only limit and flag go into the query string; the id travels in the URL path.
		Params params = new Params();
		params.put("limit",limit+"");
		params.put("flag",flag+"");
		 // The request is asynchronous, so this method returns before any callback runs.
		 AscHttp.me().get(NEW_SALELEAD.replace(":mid", remoteId), params, new AsyncCallBack<String>(){

			@Override
			public void onStart() {
				if(callback!=null){
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				System.out.println("SaleLeadRemoteService.saleLead:"+res);
				if(callback!=null){
					// An exception thrown while building the response, or from inside the caller's
					// onSuccess, is caught and reported as onFailure with code 400. A caller can
					// therefore see onFailure after its own onSuccess has started.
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
				if(callback!=null){
					try {
						// The failure text is parsed as an ErrorDTO JSON. An empty body makes Gson
						// return null, so getMessage throws and the fixed network message is sent.
						// The code passed on is always 404, whatever errorNo was.
						ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
			
		 });
		//更新Umeng设备标识
		UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>(){});
	}
	
	/**
	 * 获取线索
	 * @param start
	 * @param limit
	 * @param flag
	 * @param callback
	 */
	public void saleLead(final int start,final int limit,final int flag,final AsyncCallBack<Response<String>> callback){
		Params params = new Params();
		// Sends the session token held by App alongside the paging values.
		params.put("auth",App.getToken());
		params.put("limit",limit+"");
		params.put("flag",flag+"");
		 AscHttp.me().get(SALE_LEAD, params, new AsyncCallBack<String>(){

			@Override
			public void onStart() {
				if(callback!=null){
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				System.out.println("SaleLeadRemoteService.saleLead:"+res);
				if(callback!=null){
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
				if(callback!=null){
					try {
						ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
			
		 });
		//更新Umeng设备标识
		UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>(){});
	}
	
	/**
	 * 添加线索，成功时返回远程id
	 * @param batch
	 * @param saleLead
	 * @param callback
	 */
	public void add(Boolean batch,SaleLead saleLead,final AsyncCallBack<Response<String>> callback){
		// The batch flag does not change the request. The body always carries name, phone and a
		// serialId; source and remark are added only when present.
		JsonObject jo = new JsonObject();
		  jo.addProperty("name",saleLead.getName());
		  jo.addProperty("phone", saleLead.getPhone());
		  // serialId is resolved in order: the lead's own serialId, else the Serial found for its
		  // carType, else the placeholder text. For example, a lead with no serialId and a carType
		  // with no matching Serial is sent with the placeholder.
		  if(saleLead.getSerialId()!=null){
			  jo.addProperty("serialId", saleLead.getSerialId());
		  }else if(saleLead.getCarType()!=null){
			  Serial serial =	SerialService.getInstance().getByCarTypeJsonArray(saleLead.getCarType());
			  if(serial!=null){
				  jo.addProperty("serialId", serial.getId());
			  }else{
				  jo.addProperty("serialId", "未知");
			  }
		  }else{
			  jo.addProperty("serialId", "未知");
		  }
		  if(saleLead.getSource()!=null){
			  jo.addProperty("source", saleLead.getSource());
		  }
		  if(saleLead.getRemark()!=null){
			  jo.addProperty("remark", saleLead.getRemark());
		  }
		  AscHttp.me().post(ADD , jo, new AsyncCallBack<String>(){

				@Override
				public void onStart() {
					if(callback!=null){
						callback.onStart();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if(callback!=null){
						try {
							// The reply must be a JSON object with an "_id" field. If "_id" is
							// missing, get returns null and getAsString throws, and the caller
							// receives onFailure 400 instead of an id.
							String customerRemoteId = ((JsonObject)new JsonParser().parse(res)).get("_id").getAsString();  
							Response<String> response = new Response<String>();
							response.setData(customerRemoteId);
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
					if(callback!=null){
						try {
							ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							String status = errorDTO.getStatus();
							// Status "103000" is passed through as the numeric error code;
							// uploadUnSync relies on it to detect a lead that already exists.
							// Every other status becomes 404.
							if(status!=null&&status.equals("103000")){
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
	 * 取消线索
	 */
	public void cancel(String id,String cancelReason,String createSource,final AsyncCallBack<Response<String>> callback){
		// The reason and the source are sent in the body; the lead is chosen by the id in the URL.
		JsonObject jo = new JsonObject();
		  jo.addProperty("disableReason",cancelReason);
		  jo.addProperty("createSource", createSource);
		  AscHttp.me().post(CANCEL.replace(":id", id) , jo, new AsyncCallBack<String>(){

				@Override
				public void onStart() {
					if(callback!=null){
						callback.onStart();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if(callback!=null){
						// Success carries no data, only state 200.
						Response<String> response = new Response<String>();
						response.setState(200);
						callback.onSuccess(response);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(callback!=null){
						try {
							ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							callback.onFailure(null, 404, errorDTO.getMessage());
						} catch (Exception e) {
							callback.onFailure(null, 404, "请检查网络连接");
						}
					}
				}
				
			});
	}
	
	/**
	 * 更新线索的历史次数
	 */
	public void update(String id,final AsyncCallBack<Response<String>> callback){
		// The body is empty; the lead is identified only by the id substituted into the URL.
		JsonObject jo = new JsonObject();
		  AscHttp.me().post(UPDATE_HISTORY_COUNT.replace(":id", id) , jo, new AsyncCallBack<String>(){

				@Override
				public void onStart() {
					if(callback!=null){
						callback.onStart();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if(callback!=null){
						Response<String> response = new Response<String>();
						response.setState(200);
						callback.onSuccess(response);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(callback!=null){
						try {
							ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							callback.onFailure(null, 404, errorDTO.getMessage());
						} catch (Exception e) {
							callback.onFailure(null, 404, "请检查网络连接");
						}
					}
				}
				
			});
	}

	/**
	 * 添加
	 */
	public void add(final SaleLead saleLead, final AsyncCallBack<Response<JsonObject>> callback){
		// Sends the same core fields and serialId rules as the batch add, plus sex and the
		// optional profile, contact and order fields when they are non-null.
		JsonObject jo = new JsonObject();
		  jo.addProperty("name",saleLead.getName());
		  jo.addProperty("phone", saleLead.getPhone());
		  if(saleLead.getSerialId()!=null){
			  jo.addProperty("serialId", saleLead.getSerialId());
		  }else if(saleLead.getCarType()!=null){
			  Serial serial =	SerialService.getInstance().getByCarTypeJsonArray(saleLead.getCarType());
			  if(serial!=null){
				  jo.addProperty("serialId", serial.getId());
			  }else{
				  jo.addProperty("serialId", "未知");
			  }
		  }else{
			  jo.addProperty("serialId", "未知");
		  }
		  if(saleLead.getSource()!=null){
			  jo.addProperty("source", saleLead.getSource());
		  }
		  if(saleLead.getRemark()!=null){
			  jo.addProperty("remark", saleLead.getRemark());
		  }
		  // sex is added even when absent; addProperty stores a null value as JSON null.
		  jo.addProperty("sex", saleLead.getSex());
		  if(saleLead.getJob()!=null){
			  jo.addProperty("job",saleLead.getJob());
		  }
		  if(saleLead.getProvince()!=null){
			  jo.addProperty("province",saleLead.getProvince());
		  }
		  if(saleLead.getCity()!=null){
			  jo.addProperty("city",saleLead.getCity());
		  }
		  if(saleLead.getDistrict()!=null){
			  jo.addProperty("district",saleLead.getDistrict());
		  }
		  if(saleLead.getAddress()!=null){
			  jo.addProperty("address",saleLead.getAddress());
		  }
		  if(saleLead.getBackupPhone()!=null){
			  jo.addProperty("backupPhone",saleLead.getBackupPhone());
		  }
		  if(saleLead.getWeixin()!=null){
			  jo.addProperty("weixin",saleLead.getWeixin());
		  }
		  if(saleLead.getPrePayMode()!=null){
			  jo.addProperty("prePayMode",saleLead.getPrePayMode());
		  }
		  if(saleLead.getPreOrder()!=null){
			  jo.addProperty("preOrder",saleLead.getPreOrder());
		  }
		  if(saleLead.getQuoteInfo()!=null){
			  jo.addProperty("quoteInfo",saleLead.getQuoteInfo());
		  }
		  if(saleLead.getPromotion()!=null){
			  jo.addProperty("promotion",saleLead.getPromotion());
		  }
		  AscHttp.me().post(ADD , jo, new AsyncCallBack<String>(){

				@Override
				public void onStart() {
					if(callback!=null){
						callback.onStart();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if(callback!=null){
						try {
							// The whole reply object is handed back rather than just its "_id".
							JsonObject jo = ((JsonObject)new JsonParser().parse(res));  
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
					if(callback!=null){
						try {
							ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							// The server status is parsed as the error code, so "103000" arrives
							// as 103000. A null or non-numeric status makes parseInt throw, and
							// the fixed network message with 404 is sent instead.
							callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
						} catch (Exception e) {
							callback.onFailure(null, 404, "请检查网络连接");
						}
					}
				}
				
			});
	}
	
	/**
	 * 同步上传未同步的数据
	 * @param callBack
	 */
	public void uploadUnSync(final AsyncCallBack<Response<SyncSaleLeadResponse>> callBack){
		// The list returned here is consumed by the recursive overload, which removes each entry
		// from it as it goes.
		List<SaleLead> unSyncList  =  SaleLeadService.getInstance().listUnSync();
		List<SaleLead> existPhoneSaleLeadList = new ArrayList<SaleLead>();
		// With nothing to upload, data is null; a finished pass instead always carries a
		// SyncSaleLeadResponse. callBack is used without a null check, so it must be non-null.
		if(unSyncList==null||unSyncList.size()==0){
			Response<SyncSaleLeadResponse> response = new Response<SyncSaleLeadResponse>();
			response.setState(200);
			response.setMessage("无需要同步的数据");
			response.setData(null);
			callBack.onSuccess(response);
		}else{
			// Starts the sequential upload with a success count of zero and the shared empty list
			// of existing-phone leads.
			uploadUnSync(unSyncList,callBack,0,existPhoneSaleLeadList);
		}
	}
	
	/**
	 * Handles the head of the list, removes it, then calls itself with the updated count, so the
	 * next upload starts only after the previous reply. For example, take leads A (no remote id,
	 * accepted), B (no remote id, status 103000) and C (already has a remote id). The pass ends
	 * with successQuantity 1 and existPhoneList [B], and C is never sent.
	 */
	private void uploadUnSync(final List<SaleLead> saleLeadList,final AsyncCallBack<Response<SyncSaleLeadResponse>> callBack,final int successQuantity,final List<SaleLead> existPhoneSaleLeadList){
		if(saleLeadList==null||saleLeadList.size()==0){
			Response<SyncSaleLeadResponse> response = new Response<SyncSaleLeadResponse>();
			response.setState(200);
			response.setMessage("同步结束");
			SyncSaleLeadResponse res = new SyncSaleLeadResponse();
			res.setSuccessQuantity(successQuantity);
			res.setExistPhoneList(existPhoneSaleLeadList);
			response.setData(res);
			callBack.onSuccess(response);
		}else{
			// Always reads index 0, because every branch removes that entry before the next call.
			final SaleLead saleLead = saleLeadList.get(0);//数据开头开始上传
				// Only leads without a remote id are posted; the others are skipped and not
				// counted.
				if(saleLead.getRemoteId()==null){
					add(true,saleLead, new AsyncCallBack<Response<String>>(){

						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							//更新本地saleLead
							saleLead.setIsSync(true);
							// Stores the "_id" returned by the batch add. Saving before removing
							// matters: if save throws, the add wrapper's catch sends onFailure
							// 400, and that branch removes the lead and continues without counting
							// it.
							saleLead.setRemoteId(response.getData());
							SaleLeadService.getInstance().save(saleLead);
							saleLeadList.remove(0);
							uploadUnSync(saleLeadList,callBack,successQuantity+1,existPhoneSaleLeadList);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Only the existing-lead status adds the lead to the report list.
							if(errorNo == 103000){
								existPhoneSaleLeadList.add(saleLead);
							}
							// Every failure drops the lead from this pass so the recursion still
							// ends. Leads that failed for other reasons keep their local unsynced
							// state.
							saleLeadList.remove(0);
							//线索已存在时删除本地数据
							if(errorNo == 103000){
								try {
									// A failed local delete is only logged; the pass carries on.
									SaleLeadService.getInstance().delete(saleLead.getId());
								} catch (Exception e) {
									XLog.d("线索已存在，删除本地数据失败");
								}
							}
							uploadUnSync(saleLeadList,callBack,successQuantity,existPhoneSaleLeadList);
						}
						
					});
				}else{
					// Leads that already have a remote id are dropped from the list without a
					// request.
					saleLeadList.remove(0);
					uploadUnSync(saleLeadList,callBack,successQuantity,existPhoneSaleLeadList);
				}
		}
	}

	/**
	 * 编辑
	 * @param customer
	 * @param callback
	 */
	public void update(final SaleLead customer,final AsyncCallBack<Response<String>> callback){
		// Builds the edit body. The server identifies the lead by saleLeadId, which is the local
		// lead's remote id.
		JsonObject jo = new JsonObject();
		  jo.addProperty("saleLeadId", customer.getRemoteId());
		  jo.addProperty("name", customer.getName());
		  // backupPhone and source are added even when null and become JSON null. backupPhone is
		  // added again further down when non-null; addProperty replaces the earlier value.
		  jo.addProperty("backupPhone", customer.getBackupPhone());
		  jo.addProperty("source", customer.getSource());
		  jo.addProperty("sex", customer.getSex());
		  // serialId is resolved the same way as in the add methods.
		  if(customer.getSerialId()!=null){
			  jo.addProperty("serialId", customer.getSerialId());
		  }else if(customer.getCarType()!=null){
			  Serial serial =	SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			  if(serial!=null){
				  jo.addProperty("serialId", serial.getId());
			  }else{
				  jo.addProperty("serialId", "未知");
			  }
		  }else{
			  jo.addProperty("serialId", "未知");
		  }
		  if(customer.getJob()!=null){
			  jo.addProperty("job", customer.getJob());
		  }
		  if(customer.getStatus()!=null){
			  jo.addProperty("status", customer.getStatus());
		  }
		  // saleName comes from App.getUser_2(), which must return a non-null user here.
		  if(App.getUser_2().getName()!=null){
			  jo.addProperty("saleName", App.getUser_2().getName());
		  }
		  if(customer.getRemark()!=null){
			  jo.addProperty("remark", customer.getRemark());
		  }
		  if(customer.getProvince()!=null){
			  jo.addProperty("province",customer.getProvince());
		  }
		  if(customer.getCity()!=null){
			  jo.addProperty("city",customer.getCity());
		  }
		  if(customer.getDistrict()!=null){
			  jo.addProperty("district",customer.getDistrict());
		  }
		  if(customer.getAddress()!=null){
			  jo.addProperty("address",customer.getAddress());
		  }
		  if(customer.getBackupPhone()!=null){
			  jo.addProperty("backupPhone",customer.getBackupPhone());
		  }
		  if(customer.getWeixin()!=null){
			  jo.addProperty("weixin",customer.getWeixin());
		  }
		  if(customer.getPrePayMode()!=null){
			  jo.addProperty("prePayMode",customer.getPrePayMode());
		  }
		  if(customer.getPreOrder()!=null){
			  jo.addProperty("preOrder",customer.getPreOrder());
		  }
		  if(customer.getQuoteInfo()!=null){
			  jo.addProperty("quoteInfo",customer.getQuoteInfo());
		  }
		  if(customer.getPromotion()!=null){
			  jo.addProperty("promotion",customer.getPromotion());
		  }
		  // Without a remote id no request is made and the callback is never invoked, not even
		  // onStart.
		  if(customer.getRemoteId()!=null){
		  AscHttp.me().post(UPDATE , jo, new AsyncCallBack<String>(){

				@Override
				public void onStart() {
					if(callback!=null){
						callback.onStart();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if(callback!=null){
						Response<String> response = new Response<String>();
						response.setState(200);
						callback.onSuccess(response);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(callback!=null){
						try {
							ErrorDTO errorDTO =  Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
							// Every failure reaches the caller with code 404, whether the message
							// came from the ErrorDTO or is the fixed fallback.
							callback.onFailure(null, 404, errorDTO.getMessage());
						} catch (Exception e) {
							callback.onFailure(null, 404, "请检查网络连接");
						}
					}
				}
				
			});
		  }
	}
	
}
