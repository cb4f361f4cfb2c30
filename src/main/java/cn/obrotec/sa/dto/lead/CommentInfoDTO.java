package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;

import java.util.Date;
import java.util.List;

/**
 * A commented contact record of the user: the customer, what was recorded, and the comments and
 * "bravo" names it got.
 */
public class CommentInfoDTO {
	private String historyId;
	private String customerName;
	private String customerPhone;
	private Date contactOn;
	private String description;
	private List<CommentDTO> comment;
	private String[] bravo;
	private HistoryChangeDTO changes;
	private HistoryPhaseTagDTO phaseTag;
	private List<HistoryPhotoDTO> photo;

	public String getHistoryId() {
		return historyId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public Date getContactOn() {
		return contactOn;
	}

	public String getDescription() {
		return description;
	}

	public List<CommentDTO> getComment() {
		return comment;
	}

	public String[] getBravo() {
		return bravo;
	}

	public HistoryChangeDTO getChanges() {
		return changes;
	}

	public HistoryPhaseTagDTO getPhaseTag() {
		return phaseTag;
	}

	public List<HistoryPhotoDTO> getPhoto() {
		return photo;
	}
}
