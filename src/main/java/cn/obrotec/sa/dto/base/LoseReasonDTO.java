package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.LoseReason;

/**
 * One lose reason, either from the lose reason config list or as a sub reason of an
 * OrderLoseReasonDTO. Converts into the local LoseReason entity.
 */
public class LoseReasonDTO {
	private String id;
	private String name;
	private String description;

	public LoseReason toLoseReason() {
		LoseReason loseReason = new LoseReason();
		loseReason.setId(this.getId());
		loseReason.setName(this.getName());
		loseReason.setDescription(this.getDescription());
		return loseReason;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
