package cn.obrotec.sa.remote;

/**
 * What the remote services hand to their callers: a state (200 on success), a message and the data.
 */
public class Response<T> {
    private int state;
    private String message;
    private T data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
