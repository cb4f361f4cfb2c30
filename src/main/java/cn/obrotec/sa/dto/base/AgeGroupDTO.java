package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.AgeGroup;

/**
 * One age group of the dealer's config list, converted into the local AgeGroup entity.
 */
public class AgeGroupDTO {
	private String id;
	private String name;

	public AgeGroup toAgeGroup() {
		AgeGroup ageGroup = new AgeGroup();
		ageGroup.setId(this.getId());
		ageGroup.setName(this.getName());
		return ageGroup;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
