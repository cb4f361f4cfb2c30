package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dao.Sms;

import java.util.Date;

/**
 * An SMS template, either a system one or the user's own, converted into the local Sms entity.
 */
public class SmsDTO {
	private String id;
	private String title;
	private String content;
	private String signature;
	private boolean isSystem;
	private boolean isEditOnly;
	private Date createdOn;

	/**
	 * The server id becomes the remote id. The flags are always set, false when the reply leaves
	 * them out, and the template is marked as synced.
	 */
	public Sms toSms() {
		Sms sms = new Sms();
		sms.setRemoteId(this.getId());
		sms.setTitle(this.getTitle());
		sms.setContent(this.getContent());
		sms.setSignature(this.getSignature());
		sms.setIsSystem(this.getIsSystem());
		sms.setIsEditOnly(this.getIsEditOnly());
		sms.setCreatedOn(this.getCreatedOn());
		sms.setIsSync(true);
		return sms;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSignature() {
		return signature;
	}

	public boolean getIsSystem() {
		return isSystem;
	}

	public boolean getIsEditOnly() {
		return isEditOnly;
	}

	public Date getCreatedOn() {
		return createdOn;
	}
}
