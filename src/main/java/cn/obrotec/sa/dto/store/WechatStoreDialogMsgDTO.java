package cn.obrotec.sa.dto.store;

import java.util.Date;

/**
 * One message of a WeChat store chat. fromUser is true for what the app's user sent, shown with
 * userName and userImage; the WeChat customer's messages show name and image.
 */
public class WechatStoreDialogMsgDTO {
	private String content;
	private String image;
	private Date createdOn;
	private String name;
	private String userName;
	private String userImage;
	private boolean fromUser;

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public boolean isFromUser() {
		return fromUser;
	}
}
