package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DashboardNotice;

import java.util.Date;

/**
 * A message of the user's dashboard (announcement, birthday, received customer, lead or task),
 * converted into the local DashboardNotice entity.
 */
public class DashboardNoticeDTO {
	private String id;
	private String msgType;
	private String content;
	private Date createdOn;
	private boolean isRead;
	private boolean isDelete;
	private String timeDiff;

	/**
	 * The notice belongs to the user App.getUser_2() returns and is marked as synced. The read
	 * and delete flags are always set, false when the reply leaves them out.
	 */
	public DashboardNotice toDashboardNotice() {
		DashboardNotice notice = new DashboardNotice();
		notice.setId(this.getId());
		notice.setMsgType(this.getMsgType());
		notice.setContent(this.getContent());
		notice.setCreatedOn(this.getCreatedOn());
		notice.setIsRead(this.getIsRead());
		notice.setIsDelete(this.getIsDelete());
		notice.setTimeDiff(this.getTimeDiff());
		notice.setUserId(App.getUser_2().getId());
		notice.setIsSync(true);
		return notice;
	}

	public String getId() {
		return id;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getContent() {
		return content;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public String getTimeDiff() {
		return timeDiff;
	}
}
