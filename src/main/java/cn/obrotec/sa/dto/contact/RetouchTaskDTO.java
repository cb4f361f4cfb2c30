/*
 * Holds one follow-up task record with its customer and turns it into the local RetouchTask entity
 * through toRetouchTask. Scalar fields, including latestContactOn, are copied across unchanged,
 * and the customer is converted with its own toCustomer. The taskConfig array is stored as a JSON
 * array string. The entity's user comes from App.getUser_2() rather than from this DTO, so the
 * result depends on that state when the method runs.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dto.lead.CustomerDTO;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class RetouchTaskDTO {
	private String id;
	private Integer historyCount;
	private Integer arriveCount;
	private Integer phoneCount;
	private CustomerDTO customer;
	private Date scheduleDate;
	private String reason;
	private String status;
	private String rejectReason;
	private String source;
	/**
	 * Copied unchanged to the entity as the last step of toRetouchTask.
	 */
	private Date latestContactOn;

	private Integer taskIndex;
	private String[] taskConfig;

	public Date getLatestContactOn() {
		return latestContactOn;
	}

	public void setLatestContactOn(Date latestContactOn) {
		this.latestContactOn = latestContactOn;
	}

	/**
	 * customer must be set before calling. It is dereferenced without a null check, both for the
	 * converted entity and for the remote customer id, so a null customer throws
	 * NullPointerException before any other field is copied.
	 */
	public RetouchTask toRetouchTask() {
		RetouchTask retouchTask = new RetouchTask();
		retouchTask.setCustomer(this.getCustomer().toCustomer());
		retouchTask.setRemoteCustomerId(this.getCustomer().getId());
		retouchTask.setHistoryCount(this.getHistoryCount());
		retouchTask.setId(this.getId());
		retouchTask.setReason(this.getReason());
		retouchTask.setScheduleDate(this.getScheduleDate());
		retouchTask.setSource(this.getSource());
		retouchTask.setStatus(this.getStatus());
		retouchTask.setRejectReason(this.getRejectReason());
		// The user is read from App.getUser_2() at conversion time, not from any field of this
		// DTO, so the entity's user reflects App's state when this line runs.
		retouchTask.setUser(App.getUser_2());
		// A null or empty taskConfig leaves the entity's taskConfig unset; {"a","b"} becomes the
		// compact JSON string ["a","b"].
		if (this.getTaskConfig() != null && this.getTaskConfig().length > 0) {
			JsonArray jsonArray = new JsonArray();
			JsonPrimitive j;
			for (String s : this.getTaskConfig()) {
				j = new JsonPrimitive(s);
				jsonArray.add(j);
			}
			retouchTask.setTaskConfig(jsonArray.toString());
		}
		retouchTask.setTaskIndex(this.getTaskIndex());
		retouchTask.setPhoneCount(this.getPhoneCount());
		retouchTask.setArriveCount(this.getArriveCount());
		retouchTask.setLatestContactOn(this.getLatestContactOn());
		return retouchTask;
	}

	public Integer getPhoneCount() {
		return phoneCount;
	}

	public void setPhoneCount(Integer phoneCount) {
		this.phoneCount = phoneCount;
	}

	public Integer getArriveCount() {
		return arriveCount;
	}

	public void setArriveCount(Integer arriveCount) {
		this.arriveCount = arriveCount;
	}

	public String[] getTaskConfig() {
		return taskConfig;
	}

	public void setTaskConfig(String[] taskConfig) {
		this.taskConfig = taskConfig;
	}

	public Integer getTaskIndex() {
		return taskIndex;
	}

	public void setTaskIndex(Integer taskIndex) {
		this.taskIndex = taskIndex;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(Integer historyCount) {
		this.historyCount = historyCount;
	}

	public CustomerDTO getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerDTO customer) {
		this.customer = customer;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
}
