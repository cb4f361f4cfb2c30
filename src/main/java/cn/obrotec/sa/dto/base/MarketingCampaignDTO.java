package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.MarketingCampaign;

import java.util.Date;

/**
 * One marketing campaign, converted into the local MarketingCampaign entity. A customer's
 * campaign arrives in the same shape, of which only the id is kept.
 */
public class MarketingCampaignDTO {
	private String id;
	private String name;
	private boolean isDefault;
	private Date endOn;

	/**
	 * isDefault is always set, false when the reply leaves it out, so callers can test it
	 * directly.
	 */
	public MarketingCampaign toMarketingCampaign() {
		MarketingCampaign marketingCampaign = new MarketingCampaign();
		marketingCampaign.setId(this.getId());
		marketingCampaign.setName(this.getName());
		marketingCampaign.setIsDefault(this.getIsDefault());
		marketingCampaign.setEndOn(this.getEndOn());
		return marketingCampaign;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public Date getEndOn() {
		return endOn;
	}
}
