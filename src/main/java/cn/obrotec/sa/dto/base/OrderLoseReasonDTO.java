package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * A lose reason category for booked customers with its sub reasons. Callers flatten it into one
 * OrderLoseReason row per sub reason.
 */
public class OrderLoseReasonDTO {
	private String name;
	private List<LoseReasonDTO> subreason;

	public String getName() {
		return name;
	}

	public List<LoseReasonDTO> getSubreason() {
		return subreason;
	}
}
