package cn.obrotec.sa.util;

/**
 * Background task with call() off the main thread and onSuccess / onException / onFinally on it;
 * RoboGuice's task under the app's name. An exception thrown by onSuccess goes to onException, as
 * the callers expect, rather than out of the main thread.
 */
public abstract class SafeAsyncTask<T> extends roboguice.util.SafeAsyncTask<T> {

	@Override
	protected Runnable newTask() {
		return new SafeAsyncTaskAndroidCallable() {
			@Override
			public void onSuccess(T t) {
				try {
					SafeAsyncTask.this.onSuccess(t);
				} catch (Exception e) {
					onException(e);
				}
			}

			/** In a message of its own, after what onSuccess posted (the callers' overlays rely on it). */
			@Override
			public void onFinally() {
				new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						SafeAsyncTask.this.onFinally();
					}
				});
			}
		};
	}
}
