package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dto.lead.CustomerDTO;

import java.util.Date;

/**
 * Copy of a shop-visit (arrive) task that converts into the local ArriveTask entity.
 */
public class ArriveTaskDTO {
	private String id;
	private Integer historyCount;
	private CustomerDTO customer;
	private Date scheduleDate;

	/**
	 * The customer must be non-null, or the first line throws NullPointerException. The task
	 * belongs to the user App.getUser_2() returns.
	 */
	public ArriveTask toArriveTask() {
		ArriveTask arriveTask = new ArriveTask();
		arriveTask.setCustomer(this.getCustomer().toCustomer());
		arriveTask.setRemoteCustomerId(this.getCustomer().getId());
		arriveTask.setId(this.getId());
		arriveTask.setHistoryCount(this.getHistoryCount());
		arriveTask.setScheduleDate(this.getScheduleDate());
		arriveTask.setUserId(App.getUser_2().getId());
		return arriveTask;
	}

	public String getId() {
		return id;
	}

	public Integer getHistoryCount() {
		return historyCount;
	}

	public CustomerDTO getCustomer() {
		return customer;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}
}
