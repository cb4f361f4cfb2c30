package cn.obrotec.sa.util.http;

/**
 * Callback of an asynchronous call; AscHttp calls it on the main thread. Every method does nothing
 * unless overridden.
 */
public abstract class AsyncCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status, or 0 when no reply came
     * @param strMsg  the reply body, or the error text when no reply came
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    public AsyncCallBack<T> progress(boolean progress, int rate) {
        return this;
    }
}
