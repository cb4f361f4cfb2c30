package cn.obrotec.sa.dto;

/**
 * Body of every non-2xx reply: a business code and a message to show.
 */
public class ErrorDTO {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
