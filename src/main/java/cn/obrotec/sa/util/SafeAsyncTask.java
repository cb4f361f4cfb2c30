package cn.obrotec.sa.util;

/**
 * Background task with call() off the main thread and onSuccess / onException / onFinally on it;
 * RoboGuice's task under the app's name.
 */
public abstract class SafeAsyncTask<T> extends roboguice.util.SafeAsyncTask<T> {
}
