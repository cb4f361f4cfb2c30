package cn.obrotec.sa.dto.support;

import java.util.Date;

/**
 * One message of the feedback chat: type "text" or "image"; an image message has the picture in
 * image and its thumbnail in icon (URLs, or local paths while uploading). isOpinion is true for
 * the user's own messages and false for the service's replies.
 */
public class FeedbackDTO {
	private String type;
	private String content;
	private String image;
	private String icon;
	private Boolean isOpinion;
	private Date createdOn;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Boolean getIsOpinion() {
		return isOpinion;
	}

	public void setIsOpinion(Boolean isOpinion) {
		this.isOpinion = isOpinion;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
}
