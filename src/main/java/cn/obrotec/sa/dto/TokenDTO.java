package cn.obrotec.sa.dto;

/**
 * Reply of login, verify SMS, brief name lookup and a few "ok" calls.
 */
public class TokenDTO {
    private String token;
    private String verifyCode;
    private String userId;
    private String briefName;
    private String message;

    public String getToken() {
        return token;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getBriefName() {
        return briefName;
    }

    public String getMessage() {
        return message;
    }
}
