/*
 * Holds one task record with its customer and turns it into the local FinishTask entity through
 * toFinishTask. Scalar fields are copied across unchanged, and the customer is converted with its
 * own toCustomer. The taskConfig array is stored as a JSON array string. The entity's user comes
 * from App.getUser_2() rather than from anything in this DTO, so the result depends on that state
 * at the time of the call.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.dto.lead.CustomerDTO;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class FinishTaskDTO {

	private String id;
	private Integer historyCount;
	private Integer arriveCount;
	private Integer phoneCount;
	private CustomerDTO customer;
	private Date scheduleDate;
	private String reason;
	private String status;
	private Date statusOn;
	private String rejectReason;
	private String source;

	private Integer taskIndex;
	/**
	 * taskConfig arrives as an array, but the entity receives it as a single JSON string built in
	 * toFinishTask.
	 */
	private String[] taskConfig;

	/**
	 * customer must be set before calling. It is dereferenced twice without a null check, once for
	 * the converted entity and once for the remote customer id, so a null customer throws
	 * NullPointerException.
	 */
	public FinishTask toFinishTask() {
		FinishTask finishTask = new FinishTask();
		finishTask.setCustomer(this.getCustomer().toCustomer());
		finishTask.setRemoteCustomerId(this.getCustomer().getId());
		finishTask.setHistoryCount(this.getHistoryCount());
		finishTask.setId(this.getId());
		finishTask.setReason(this.getReason());
		finishTask.setScheduleDate(this.getScheduleDate());
		finishTask.setSource(this.getSource());
		finishTask.setStatus(this.getStatus());
		finishTask.setRejectReason(this.getRejectReason());
		finishTask.setUser(App.getUser_2());
		// A null or empty taskConfig leaves the entity's taskConfig unset; {"a","b"} becomes the
		// string ["a","b"].
		if (this.getTaskConfig() != null && this.getTaskConfig().length > 0) {
			JsonArray jsonArray = new JsonArray();
			JsonPrimitive j;
			for (String s : this.getTaskConfig()) {
				j = new JsonPrimitive(s);
				jsonArray.add(j);
			}
			finishTask.setTaskConfig(jsonArray.toString());
		}
		// Index, counts and statusOn are copied as they are, with no defaults applied for missing
		// values.
		finishTask.setTaskIndex(this.getTaskIndex());
		finishTask.setPhoneCount(this.getPhoneCount());
		finishTask.setArriveCount(this.getArriveCount());
		finishTask.setStatusOn(this.getStatusOn());
		return finishTask;
	}

	public Date getStatusOn() {
		return statusOn;
	}

	public void setStatusOn(Date statusOn) {
		this.statusOn = statusOn;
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
