package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dao.SaleLead;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

/**
 * Copy of a sales lead that converts into the local SaleLead entity.
 */
public class SaleLeadDTO {
	private String id;
	private String name;
	private String phone;
	private String sex;
	private String job;
	private String[] carType;
	private String serialId;
	private String source;
	private String createSource;
	private String remark;
	private String creator;
	private String status;
	private Date createdOn;
	private Date bespeakOn;
	private Date trackOn;
	private String trackerName;
	private Integer historyCount;
	private String province;
	private String city;
	private String district;
	private String address;
	private String backupPhone;
	private String weixin;
	private Integer prePayMode;
	private Integer preOrder;
	private String quoteInfo;
	private String promotion;

	/**
	 * The server id becomes the remote id; the local id is given on save. Car types are stored as
	 * JSON array text, e.g. ["brand","series"], and stay unset when there are none. The lead came
	 * from the server, so it is marked as synced.
	 */
	public SaleLead toSaleLead() {
		SaleLead saleLead = new SaleLead();
		saleLead.setRemoteId(this.getId());
		saleLead.setName(this.getName());
		saleLead.setPhone(this.getPhone());
		saleLead.setSex(this.getSex());
		saleLead.setJob(this.getJob());
		if (this.getCarType() != null && this.getCarType().length > 0) {
			JsonArray array = new JsonArray();
			for (String item : this.getCarType()) {
				array.add(new JsonPrimitive(item));
			}
			saleLead.setCarType(array.toString());
		}
		saleLead.setSerialId(this.getSerialId());
		saleLead.setSource(this.getSource());
		saleLead.setCreateSource(this.getCreateSource());
		saleLead.setRemark(this.getRemark());
		saleLead.setCreator(this.getCreator());
		saleLead.setStatus(this.getStatus());
		saleLead.setCreatedOn(this.getCreatedOn());
		saleLead.setBespeakOn(this.getBespeakOn());
		saleLead.setTrackOn(this.getTrackOn());
		saleLead.setTrackerName(this.getTrackerName());
		saleLead.setHistoryCount(this.getHistoryCount());
		saleLead.setProvince(this.getProvince());
		saleLead.setCity(this.getCity());
		saleLead.setDistrict(this.getDistrict());
		saleLead.setAddress(this.getAddress());
		saleLead.setBackupPhone(this.getBackupPhone());
		saleLead.setWeixin(this.getWeixin());
		saleLead.setPrePayMode(this.getPrePayMode());
		saleLead.setPreOrder(this.getPreOrder());
		saleLead.setQuoteInfo(this.getQuoteInfo());
		saleLead.setPromotion(this.getPromotion());
		saleLead.setIsSync(true);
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

	public String getSex() {
		return sex;
	}

	public String getJob() {
		return job;
	}

	public String[] getCarType() {
		return carType;
	}

	public String getSerialId() {
		return serialId;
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

	public String getCreator() {
		return creator;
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

	public Date getTrackOn() {
		return trackOn;
	}

	public String getTrackerName() {
		return trackerName;
	}

	public Integer getHistoryCount() {
		return historyCount;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getBackupPhone() {
		return backupPhone;
	}

	public String getWeixin() {
		return weixin;
	}

	public Integer getPrePayMode() {
		return prePayMode;
	}

	public Integer getPreOrder() {
		return preOrder;
	}

	public String getQuoteInfo() {
		return quoteInfo;
	}

	public String getPromotion() {
		return promotion;
	}
}
