/*
 * Carries a published message whose identifier may arrive as either id or _id, and turns it into a
 * PubMsg entity through toPubMsg. Both identifier setters write both fields, so either name reads
 * back the same value.
 */
package cn.obrotec.sa.dto.support;

import cn.obrotec.sa.dao.PubMsg;

import java.util.Date;

public class PubMsgDTO {
    /**
     * The getters return id unless it is null, and only then fall back to this field.
     */
    private String _id;
    private String id;
    private String title;//标题
    private String content;//内容
    private String signature;//签名
    private Date publishOn;//发布日期
    private Date createdOn;//创建日期
    private String publishBy;//发布人
    private boolean hasRead;//是否已读

    /**
     * 将DTO转换为PubMsg
     */
    public PubMsg toPubMsg() {
        // Only the identifier, title, content, signature, publish date and read flag are copied;
        // createdOn and publishBy are not carried over.
        PubMsg pubMsg = new PubMsg();

        pubMsg.setId(get_id());
        pubMsg.setTitle(getTitle());
        pubMsg.setContent(getContent());
        pubMsg.setSignature(getSignature());
        pubMsg.setPublishOn(getPublishOn());
        // The single hasRead value seeds both the entity's hasRead and its localHasRead, so a
        // freshly converted message starts with the two flags equal.
        pubMsg.setHasRead(isHasRead());
        pubMsg.setLocalHasRead(isHasRead());
        return pubMsg;
    }

    public String getId() {
        return id == null ? _id : id;
    }

    public void setId(String id) {
        this.id = id;
        this._id = id;
    }

    public String get_id() {
        return id == null ? _id : id;
    }

    public void set_id(String _id) {
        this.id = _id;
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public Date getPublishOn() {
        return publishOn;
    }

    public void setPublishOn(Date publishOn) {
        this.publishOn = publishOn;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getPublishBy() {
        return publishBy;
    }

    public void setPublishBy(String publishBy) {
        this.publishBy = publishBy;
    }
}
