package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.CreateReason;

/**
 * One create reason (how a customer came in) of the config list, converted into the local
 * CreateReason entity.
 */
public class CreateReasonDTO {
	private String id;
	private String name;

	public CreateReason toCreateReason() {
		CreateReason createReason = new CreateReason();
		createReason.setId(this.getId());
		createReason.setName(this.getName());
		return createReason;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
