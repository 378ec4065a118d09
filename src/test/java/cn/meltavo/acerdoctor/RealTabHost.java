package cn.meltavo.acerdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps only the tab specs and never starts a tab's activity, and
 * the framework's LocalActivityManager needs a real ActivityThread. These shadows let the real
 * TabHost run and start each tab's activity through Robolectric, with the tab host as its parent,
 * so MainTabActivity hosts its five tab screens as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets the real tab specs keep their indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private String current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			if (current != null && !current.equals(id) && started.containsKey(current)) {
				started.get(current).pause();
			}
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null) {
				c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				Field parent = LocalActivityManager.class.getDeclaredField("mParent");
				parent.setAccessible(true);
				shadowOf(c.get()).setParent((Activity) parent.get(real));
				c.create().start().postCreate(null);
				started.put(id, c);
			}
			if (!id.equals(current)) {
				c.resume();
			}
			current = id;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> c = started.remove(id);
			if (c == null) {
				return null;
			}
			if (id.equals(current)) {
				current = null;
				c.pause();
			}
			c.stop().destroy();
			return c.get().getWindow();
		}
	}
}
