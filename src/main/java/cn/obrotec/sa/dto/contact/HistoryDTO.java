/*
 * Carries one contact-history record with its customer, user, voice record, change set, phase tags
 * and photos, and flattens it into the local History entity through toHistory. Nested DTOs are
 * converted with their own methods, string arrays become JSON array strings, and tag and photo
 * lists become comma-joined strings. Most change fields are copied only when they are non-null and
 * not empty, so missing values leave those entity fields unset by this method. Every History built
 * here has isSync set to true. The last block of setters runs after the change set, so its values
 * are the last ones passed to the entity.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.contact.history.VoiceRecordDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.util.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class HistoryDTO {
	private String id;
	private CustomerDTO customer;
	private UserDTO user;
	private VoiceRecordDTO voiceRecord;
	private Date callOn;
	private Boolean isManual;
	private String description;
	private String reason; //选择联系理由
	private Date retouchOn; //回访日期
	private Date contactOn; //回访时间
	private String saleEventId;
	private String status;

	private String retouchTaskId;
	private String shopVisitTaskId;
	private Boolean isThreadKill;

	/**
	 * Optional: when it is null, toHistory leaves every change-derived field unset, including the
	 * lose, deal and order data.
	 */
	private HistoryChangeDTO changes;
	private HistoryPhaseTagDTO phaseTag;

	private HistoryPhotoDTO[] photo;
	private Date shopVisitOn; //到店日期

	public Boolean getIsThreadKill() {
		return isThreadKill;
	}

	public void setIsThreadKill(Boolean isThreadKill) {
		this.isThreadKill = isThreadKill;
	}

	public String getSaleEventId() {
		return saleEventId;
	}

	public void setSaleEventId(String saleEventId) {
		this.saleEventId = saleEventId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Needs nothing set in advance: customer, user, voiceRecord, changes, phaseTag and photo are
	 * each null-checked. An empty DTO therefore still yields a History carrying only the scalar
	 * fields and isSync.
	 */
	public History toHistory() {
		History history = new History();
		history.setRemoteId(this.getId());
		if (this.getCustomer() != null) {
			history.setRemoteCustomerId(this.getCustomer().getId());
			history.setCustomer(this.getCustomer().toCustomer());
			history.setCustomerPhone(this.getCustomer().getPhone());
		}
		if (this.getUser() != null) {
			history.setUser(this.getUser().toUser());
		}
		// The voice record is attached only when its name passes StringUtil.isNotEmpty. The same
		// condition is checked again further down, where the duration is also copied.
		if (this.getVoiceRecord() != null && StringUtil.isNotEmpty(this.getVoiceRecord().getName())) {
			history.setVoiceRecord(this.getVoiceRecord().toVoiceRecord());
		}
		history.setDescription(this.getDescription());
		history.setReason(this.getReason());
		history.setRetouchOn(this.getRetouchOn());
		history.setShopVisitOn(this.getShopVisitOn());
		history.setContactOn(this.getContactOn());

		history.setRetouchTaskId(this.getRetouchTaskId());
		// The shop-visit task id is stored under the entity's arrive task id.
		history.setArriveTaskId(this.getShopVisitTaskId());

		JsonArray jsonArray;
		JsonPrimitive j;
		// Each of the dealCarType, drovenCarType and willingLevel arrays becomes a JSON array
		// string only when it has elements; for example {"x","y"} gives ["x","y"]. A null or empty
		// array leaves the matching field unset.
		if (this.getChanges() != null) {
			history.setIsLost(this.getChanges().getIsLost());
			history.setLoseReason(this.getChanges().getLoseReason());
			history.setIsDeal(this.getChanges().getIsDeal());
			history.setIsOrder(this.getChanges().getIsOrder());
			if (this.getChanges().getDealCarType() != null && this.getChanges().getDealCarType().length > 0) {
				jsonArray = new JsonArray();
				for (String s : this.getChanges().getDealCarType()) {
					j = new JsonPrimitive(s);
					jsonArray.add(j);
				}
				history.setDealCarType(jsonArray.toString());
			}
			if (this.getChanges().getDrovenCarType() != null && this.getChanges().getDrovenCarType().length > 0) {
				jsonArray = new JsonArray();
				for (String s : this.getChanges().getDrovenCarType()) {
					j = new JsonPrimitive(s);
					jsonArray.add(j);
				}
				history.setDrovenCarType(jsonArray.toString());
			}
			if (this.getChanges().getWillingLevel() != null && this.getChanges().getWillingLevel().length > 0) {
				jsonArray = new JsonArray();
				for (String s : this.getChanges().getWillingLevel()) {
					j = new JsonPrimitive(s);
					jsonArray.add(j);
				}
				history.setWillingLevel(jsonArray.toString());
			}
			// loseRemark goes to loseReasonRemark only when it is not blank, whereas loseReason
			// and the lose, deal and order flags above are copied without any check.
			if (this.getChanges().getLoseRemark() != null && !"".equals(this.getChanges().getLoseRemark())) {
				history.setLoseReasonRemark(this.getChanges().getLoseRemark());
			}

			history.setContactOn(contactOn);
			// The remaining change fields follow one rule: each is copied only when it is non-null
			// and not equal to the empty string, so a blank value is treated the same as a missing
			// one.
			if (this.getChanges().getBuyOn() != null && !"".equals(this.getChanges().getBuyOn())) {
				history.setBuyOn(this.getChanges().getBuyOn());
			}
			if (this.getChanges().getOrderOn() != null && !"".equals(this.getChanges().getOrderOn())) {
				history.setOrderOn(this.getChanges().getOrderOn());
			}
			if (this.getChanges().getColor() != null && !"".equals(this.getChanges().getColor())) {
				history.setColor(this.getChanges().getColor());
			}
			if (this.getChanges().getDeposit() != null && !"".equals(this.getChanges().getDeposit())) {
				history.setDeposit(this.getChanges().getDeposit());
			}
			if (this.getChanges().getPayMode() != null && !"".equals(this.getChanges().getPayMode())) {
				history.setPayMode(this.getChanges().getPayMode());
			}
			if (this.getChanges().getScheduleDeliveryOn() != null && !"".equals(this.getChanges().getScheduleDeliveryOn())) {
				history.setScheduleDeliveryOn(this.getChanges().getScheduleDeliveryOn());
			}
			if (this.getChanges().getIsInsureIn() != null && !"".equals(this.getChanges().getIsInsureIn())) {
				history.setIsInsureIn(this.getChanges().getIsInsureIn());
			}
			if (this.getChanges().getBuyPrice() != null && !"".equals(this.getChanges().getBuyPrice())) {
				history.setBuyPriceD(this.getChanges().getBuyPrice());
			}
			if (this.getChanges().getPriceDiscount() != null && !"".equals(this.getChanges().getPriceDiscount())) {
				history.setPriceDiscountD(this.getChanges().getPriceDiscount());
			}
			if (this.getChanges().getVinNumber() != null && !"".equals(this.getChanges().getVinNumber())) {
				history.setVinNumber(this.getChanges().getVinNumber());
			}
			if (this.getChanges().getEngineNo() != null && !"".equals(this.getChanges().getEngineNo())) {
				history.setEngineNo(this.getChanges().getEngineNo());
			}
			if (this.getChanges().getGift() != null && !"".equals(this.getChanges().getGift())) {
				history.setGift(this.getChanges().getGift());
			}
			if (this.getChanges().getDecoration() != null && !"".equals(this.getChanges().getDecoration())) {
				history.setDecoration(this.getChanges().getDecoration());
			}
			// callOn from the change set is passed on only when present, but setCallOn is called
			// again near the end with this DTO's own callOn.
			if (this.getChanges().getCallOn() != null) {
				history.setCallOn(this.getChanges().getCallOn());
			}
			history.setIsManual(this.getChanges().getIsManual());
		}
		// stages takes the phase as is, while tags are joined with commas: {"A","B"} builds "A,B,"
		// and the substring drops the final comma to give "A,B". The length check keeps
		// substring(0, -1) from running on an empty buffer, which would throw
		// StringIndexOutOfBoundsException.
		if (this.getPhaseTag() != null) {
			history.setStages(this.getPhaseTag().getPhase());
			if (this.getPhaseTag().getTag() != null && this.getPhaseTag().getTag().length > 0) {
				jsonArray = new JsonArray();
				StringBuffer sb = new StringBuffer();
				for (String s : this.getPhaseTag().getTag()) {
					j = new JsonPrimitive(s);
					jsonArray.add(j);
					sb.append(s + ",");
				}
				history.setStageLabels(sb.toString().substring(0, sb.length() - 1));
			}
		}
		// Each photo contributes its big value, or its name when big is null. The list is
		// comma-joined the same way as the tags, so two photos give "p1,p2".
		if (this.getPhoto() != null && this.getPhoto().length > 0) {
			jsonArray = new JsonArray();
			StringBuffer sb = new StringBuffer();
			String image;
			for (HistoryPhotoDTO dto : this.getPhoto()) {
				if (dto.getBig() == null) {
					image = dto.getName();
				} else {
					image = dto.getBig();
				}
				j = new JsonPrimitive(image);
				jsonArray.add(j);
				sb.append(image + ",");
			}
			history.setImages(sb.toString().substring(0, sb.length() - 1));
		}

		// The duration is copied whenever a voice record exists, even when its name is empty and
		// the record itself is not attached.
		if (this.getVoiceRecord() != null) {
			history.setNullVoiceDuration(this.getVoiceRecord().getDuration());
			if (StringUtil.isNotEmpty(this.getVoiceRecord().getName())) {
				history.setVoiceRecord(this.getVoiceRecord().toVoiceRecord());
			}
		}
		// isSync is true for every History built here. callOn and isManual are set after the
		// change set, so this DTO's own values are the last ones passed, even when they are null.
		history.setIsSync(true);
		history.setCallOn(this.getCallOn());
		history.setIsManual(this.getIsManual());
		history.setSaleEventId(this.getSaleEventId());
		history.setStatus(this.getStatus());
		history.setIsThreadKill(this.getIsThreadKill());
		return history;
	}

	public Date getCallOn() {
		return callOn;
	}

	public void setCallOn(Date callOn) {
		this.callOn = callOn;
	}

	public Boolean getIsManual() {
		return isManual;
	}

	public void setIsManual(Boolean isManual) {
		this.isManual = isManual;
	}

	public HistoryPhotoDTO[] getPhoto() {
		return photo;
	}

	public void setPhoto(HistoryPhotoDTO[] photo) {
		this.photo = photo;
	}

	public HistoryPhaseTagDTO getPhaseTag() {
		return phaseTag;
	}

	public void setPhaseTag(HistoryPhaseTagDTO phaseTag) {
		this.phaseTag = phaseTag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CustomerDTO getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerDTO customer) {
		this.customer = customer;
	}

	public UserDTO getUser() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public VoiceRecordDTO getVoiceRecord() {
		return voiceRecord;
	}

	public void setVoiceRecord(VoiceRecordDTO voiceRecord) {
		this.voiceRecord = voiceRecord;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Date getRetouchOn() {
		return retouchOn;
	}

	public void setRetouchOn(Date retouchOn) {
		this.retouchOn = retouchOn;
	}

	public Date getShopVisitOn() {
		return shopVisitOn;
	}

	public void setShopVisitOn(Date shopVisitOn) {
		this.shopVisitOn = shopVisitOn;
	}

	public Date getContactOn() {
		return contactOn;
	}

	public void setContactOn(Date contactOn) {
		this.contactOn = contactOn;
	}

	public String getRetouchTaskId() {
		return retouchTaskId;
	}

	public void setRetouchTaskId(String retouchTaskId) {
		this.retouchTaskId = retouchTaskId;
	}

	public String getShopVisitTaskId() {
		return shopVisitTaskId;
	}

	public void setShopVisitTaskId(String shopVisitTaskId) {
		this.shopVisitTaskId = shopVisitTaskId;
	}

	public HistoryChangeDTO getChanges() {
		return changes;
	}

	public void setChanges(HistoryChangeDTO changes) {
		this.changes = changes;
	}

}
