package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "VOICE_RECORD".
 */
public class VoiceRecord {

    private String name;
    private Integer duration;
    private Boolean isUploaded;
    private Boolean isSync;
    private String playUrl;

    public VoiceRecord() {
    }

    public VoiceRecord(String name, Integer duration, Boolean isUploaded, Boolean isSync, String playUrl) {
        this.name = name;
        this.duration = duration;
        this.isUploaded = isUploaded;
        this.isSync = isSync;
        this.playUrl = playUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(Boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

}
