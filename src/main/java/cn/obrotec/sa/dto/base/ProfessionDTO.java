package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.Profession;

/**
 * One profession of the config list, converted into the local Profession entity, which is keyed
 * by name.
 */
public class ProfessionDTO {
	private String name;
	private String description;
	private String status;

	public Profession toProfession() {
		return new Profession(this.getName(), this.getDescription(), this.getStatus());
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}
}
