package cn.obrotec.sa.dto.contact.history;

/**
 * The sales stage a contact record was made in and the labels picked for it.
 */
public class HistoryPhaseTagDTO {
	private String phase;
	private String[] tag;

	public String getPhase() {
		return phase;
	}

	public String[] getTag() {
		return tag;
	}
}
