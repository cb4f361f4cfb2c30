package cn.obrotec.sa.dto.contact.history;

import cn.obrotec.sa.dao.VoiceRecord;

/**
 * The recording of a contact record, converted into the local VoiceRecord entity.
 */
public class VoiceRecordDTO {
	private String name;
	private Integer duration;
	private String playUrl;

	/**
	 * A recording that comes from the server is already uploaded and synced.
	 */
	public VoiceRecord toVoiceRecord() {
		return new VoiceRecord(this.getName(), this.getDuration(), true, true, this.getPlayUrl());
	}

	public String getName() {
		return name;
	}

	public Integer getDuration() {
		return duration;
	}

	public String getPlayUrl() {
		return playUrl;
	}
}
