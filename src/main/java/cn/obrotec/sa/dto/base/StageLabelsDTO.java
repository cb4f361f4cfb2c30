package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.StageLabels;

import com.google.gson.Gson;

/**
 * One sales stage (phase) with its step number and the labels that can be picked in it,
 * converted into the local StageLabels entity.
 */
public class StageLabelsDTO {
	private String phase;
	private String step;
	private String[] tag;

	/**
	 * The step, e.g. "2" or "2.0", is the row key, so a later sync replaces the stage instead of
	 * adding it again. The labels are stored as JSON array text, e.g. ["a","b"], and "[]" when
	 * there are none.
	 */
	public StageLabels toStageLabels() {
		StageLabels stageLabels = new StageLabels();
		if (this.getStep() != null) {
			stageLabels.setId((long) Double.parseDouble(this.getStep()));
		}
		stageLabels.setStage(this.getPhase());
		stageLabels.setStep(this.getStep());
		stageLabels.setLabel(new Gson().toJson(this.getTag() == null ? new String[0] : this.getTag()));
		return stageLabels;
	}

	public String getPhase() {
		return phase;
	}

	public String getStep() {
		return step;
	}

	public String[] getTag() {
		return tag;
	}
}
