package cn.obrotec.sa.ui.bean;

/**
 * A reply typed under a comment: id is the contact record commented on, commentId the user
 * being answered.
 */
public class Reply {
	private String id;
	private String commentId;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
