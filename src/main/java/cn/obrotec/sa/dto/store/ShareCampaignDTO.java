package cn.obrotec.sa.dto.store;

/**
 * What is shared for the WeChat store: a title, a text and the link to the store page.
 */
public class ShareCampaignDTO {
	private String title;
	private String content;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
