package cn.obrotec.sa.dto.lead;

import java.util.List;

/**
 * One page of commented contact records with the user's comment and bravo totals.
 */
public class CommentPage {
	private List<CommentInfoDTO> data;
	private Integer commentTotal;
	private Integer bravoTotal;

	public List<CommentInfoDTO> getData() {
		return data;
	}

	public Integer getCommentTotal() {
		return commentTotal;
	}

	public Integer getBravoTotal() {
		return bravoTotal;
	}
}
