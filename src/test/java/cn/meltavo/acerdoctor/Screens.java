package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Taps and screen changes as a user makes them, shared by the shop and vaccine tests. */
final class Screens {

	private Screens() {
	}

	/** The first shown text view whose text contains the given text, or null. */
	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static TextView find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/** The list row showing the text. */
	static View row(View root, String text) {
		View v = find(root, text);
		while (v != null && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v == null) {
			throw new AssertionError("no row shows " + text);
		}
		return v;
	}

	/** Taps the text where it shows: the nearest view that takes the click, or its list row. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("not shown: " + text);
		}
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			if (!(v.getParent() instanceof View)) {
				throw new AssertionError("nothing takes a tap on " + text);
			}
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits for the replies until the text shows. */
	static void waitText(final View root, final String text) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(root, text) != null;
			}
		});
	}

	static void waitText(Activity a, String text) throws Exception {
		waitText(a.getWindow().getDecorView(), text);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(AppTestSupport.app(), cls)).setup().get();
	}

	/** Opens the screen the last tap started, with the intent it was started with. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent intent = AppTestSupport.nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}
}
