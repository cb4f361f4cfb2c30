package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dao.NoticeSaleLead;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

/**
 * A sales lead handed to the user through a "received lead" notice, converted into the local
 * NoticeSaleLead entity.
 */
public class NoticeSaleLeadDTO {
	private String id;
	private String name;
	private String phone;
	private String[] carType;
	private String source;
	private String createSource;
	private String remark;
	private String status;
	private Date createdOn;
	private Date bespeakOn;
	private Integer historyCount;

	/**
	 * The server id becomes the remote id; car types are stored as JSON array text and stay
	 * unset when there are none.
	 */
	public NoticeSaleLead toNoticeSaleLead() {
		NoticeSaleLead saleLead = new NoticeSaleLead();
		saleLead.setRemoteId(this.getId());
		saleLead.setName(this.getName());
		saleLead.setPhone(this.getPhone());
		if (this.getCarType() != null && this.getCarType().length > 0) {
			JsonArray array = new JsonArray();
			for (String item : this.getCarType()) {
				array.add(new JsonPrimitive(item));
			}
			saleLead.setCarType(array.toString());
		}
		saleLead.setSource(this.getSource());
		saleLead.setCreateSource(this.getCreateSource());
		saleLead.setRemark(this.getRemark());
		saleLead.setStatus(this.getStatus());
		saleLead.setCreatedOn(this.getCreatedOn());
		saleLead.setBespeakOn(this.getBespeakOn());
		saleLead.setHistoryCount(this.getHistoryCount());
		return saleLead;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String[] getCarType() {
		return carType;
	}

	public String getSource() {
		return source;
	}

	public String getCreateSource() {
		return createSource;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public Date getBespeakOn() {
		return bespeakOn;
	}

	public Integer getHistoryCount() {
		return historyCount;
	}
}
