package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import localserver.LocalServer;

import static org.junit.Assert.assertTrue;

/** Starts the local server in-process, points the app at it, and clears the app's static state between tests. */
public abstract class TestBase {
	protected static LocalServer server;
	private static int serial;

	/** A number no other call in this run gets, for ids and phone numbers: a counter, never a clock's digits. */
	protected static int unique() {
		return ++serial;
	}

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = LocalServer.start(0);
		}
		System.setProperty("sa.server", "http://127.0.0.1:" + server.port());
	}

	/** App and the singletons keep the database and user in static fields; a new test starts clean. */
	@After
	public void resetStatics() throws Exception {
		drain();
		java.nio.file.Path classes = new File(System.getProperty("sa.classes")).toPath();
		List<String> names;
		try (Stream<java.nio.file.Path> s = Files.walk(classes)) {
			names = s.map(p -> classes.relativize(p).toString()).filter(n -> n.startsWith("cn/obrotec/sa/") && n.endsWith(".class") && !n.contains("$"))
					.map(n -> n.replace('/', '.').replace(".class", "")).collect(Collectors.toList());
		}
		for (String n : names) {
			Class<?> c = Class.forName(n, false, getClass().getClassLoader());
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
						&& (f.getType() == c || n.equals("cn.obrotec.sa.App"))) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Lets the requests that screens and services started end within their test, so no reply reaches the next one. */
	protected static void drain() throws Exception {
		ThreadPoolExecutor http = pool(AscHttp.class, "EXECUTOR");
		ThreadPoolExecutor tasks = pool(roboguice.util.SafeAsyncTask.class, "DEFAULT_EXECUTOR");
		// best effort: a task stranded by an earlier test never ends
		long end = System.currentTimeMillis() + 5000;
		for (int calm = 0; calm < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			calm = busy(http) || busy(tasks) ? 0 : calm + 1;
		}
	}

	private static boolean busy(ThreadPoolExecutor pool) {
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	private static ThreadPoolExecutor pool(Class<?> owner, String field) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(null);
	}

	/** Runs the main looper until the condition holds (callbacks of AscHttp arrive there). */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Signs in as a seed user the way MainScreen checks the session: a token, then the app's own authUser. */
	protected static void signIn(String name) {
		App.setToken(server.tokenFor(name));
		final Object[] got = new Object[1];
		UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
			@Override
			public void onSuccess(Response<UserDTO> r) {
				got[0] = r;
			}
		});
		await(() -> got[0] != null && App.getUser_2() != null);
	}

	/** Runs the main looper for a while, for replies that nothing waits on. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() > end);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	protected static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of every shown TextView (and hint of an empty EditText) under the screen's root, in order. */
	protected static String shownText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s.length() == 0 && ((TextView) v).getHint() != null) {
				s = "[" + ((TextView) v).getHint() + "]";
			}
			if (s.length() > 0) {
				sb.append(s).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen at 360x640 into target/NAME.png. */
	protected static File savePng(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(new File(System.getProperty("sa.classes")).getParentFile(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}
}
