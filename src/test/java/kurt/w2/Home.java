package kurt.w2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen's part, for the tests and the example: it adds widgets and reads what they show. */
class Home {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	int[] ids;
	ServiceController<WidgetProvider.MyService> service;

	/** Adds the widgets, whose provider asks for MyService, and starts the service it asked for. */
	Home add(int count) {
		ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, count);
		Intent started = shadowOf(app).getNextStartedService();
		if (!WidgetProvider.MyService.class.getName().equals(started.getComponent().getClassName()))
			throw new AssertionError("the provider did not ask for MyService");
		service = Robolectric.buildService(WidgetProvider.MyService.class, started).create().startCommand(0, 1);
		return this;
	}

	ImageView view(int index) {
		return widgets.getViewFor(ids[index]).findViewById(R.id.image1);
	}

	/**
	 * Waits for the service's thread, or its per-second loop on the main looper, to put a picture
	 * other than {@code old} into widget {@code index}.
	 */
	Bitmap picture(int index, Bitmap old) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			BitmapDrawable shown = (BitmapDrawable) view(index).getDrawable();
			if (shown != null && shown.getBitmap() != old) return shown.getBitmap();
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		throw new AssertionError("widget " + index + " was not redrawn");
	}
}
