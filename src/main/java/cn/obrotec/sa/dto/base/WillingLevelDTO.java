package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.WillingLevel;

/**
 * One willing level with the days after creation at which follow-up tasks are pushed, converted
 * into the local WillingLevel entity.
 */
public class WillingLevelDTO {
	private String id;
	private String name;
	private String[] day;

	/**
	 * The days are stored as one comma-separated string, e.g. {"3","7"} becomes "3,7"; a null
	 * array leaves the entity's day unset.
	 */
	public WillingLevel toWillingLevel() {
		WillingLevel willingLevel = new WillingLevel();
		willingLevel.setId(this.getId());
		willingLevel.setName(this.getName());
		if (this.getDay() != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < this.getDay().length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(this.getDay()[i]);
			}
			willingLevel.setDay(sb.toString());
		}
		return willingLevel;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String[] getDay() {
		return day;
	}
}
