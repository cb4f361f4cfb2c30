package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "DASHBOARD_NOTICE".
 */
public class DashboardNotice {

    private String id;
    private Integer total;
    private String content;
    private String msgType;
    private Boolean isRead;
    private Boolean isDelete;
    private java.util.Date createdOn;
    private String timeDiff;
    private Boolean isSync;
    private Boolean isDefault;
    private String userId;

    public DashboardNotice() {
    }

    public DashboardNotice(String id, Integer total, String content, String msgType, Boolean isRead, Boolean isDelete, java.util.Date createdOn, String timeDiff, Boolean isSync, Boolean isDefault, String userId) {
        this.id = id;
        this.total = total;
        this.content = content;
        this.msgType = msgType;
        this.isRead = isRead;
        this.isDelete = isDelete;
        this.createdOn = createdOn;
        this.timeDiff = timeDiff;
        this.isSync = isSync;
        this.isDefault = isDefault;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
