/*
 * Drives the widget as the home screen and the user would, through Home, broadcasts, and the
 * settings activity and its dialogs built with Robolectric, then checks saved preferences and the
 * pictures the widgets show. Robolectric's main looper is paused, so work posted by clicks,
 * broadcasts or the service's per-second loop runs only when idle(), nextTick() or Home.picture
 * step the looper. Preferences a test seeds must be written before home.add, so that the service's
 * first drawing reads them.
 */
package kurt.w2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the widget, from the home screen and the settings screen that a tap on it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Home with no widgets
	 * until it calls add.
	 */
	final Home home = new Home();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home.app);

	/**
	 * Runs every task queued on the paused main looper, such as work posted by a click or a
	 * broadcast.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opaque pixels from row top down to the date line's baseline, clear of the frame and its corners. */
	static int ink(Bitmap picture, int top) {
		// edge is both the side margin and the row the count stops at: a width of 160 gives edge
		// 20, counting rows top to 19 over columns 20 to 139; a top of edge or more gives 0.
		int ink = 0, edge = picture.getWidth() / 8;
		for (int y = top; y < edge; y++)
			for (int x = edge; x < picture.getWidth() - edge; x++)
				if (Color.alpha(picture.getPixel(x, y)) == 255) ink++;
		return ink;
	}

	/** Lets two seconds pass, then returns the time from one per-second tick to the next: a second, with one loop. */
	static long nextTick() {
		// After the loop has run for two seconds, one more task runs. The result is the delay of
		// the task now next in the queue, measured from the looper's current uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(Looper.getMainLooper()).runOneTask();
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	WidgetConfig settings() {
		// setup() takes the activity through create, start and resume, so its buttons exist and
		// can be clicked.
		return Robolectric.buildActivity(WidgetConfig.class).setup().get();
	}

	void click(WidgetConfig config, int button) {
		config.findViewById(button).performClick();
		// The click may post work to the main looper, and idle runs it before the test checks
		// anything.
		idle();
	}

	@Test
	public void addedWidgetsShowTheClockAndOpenTheSettings() throws Exception {
		home.add(2);
		for (int i = 0; i < 2; i++) {
			Bitmap picture = home.picture(i, null);
			int middle = picture.getHeight() / 2;
			// Column 2 of the middle row lies on the frame and column 10 inside it; the defaults
			// are a dark gray frame and a background with alpha 100.
			assertEquals(Color.DKGRAY, picture.getPixel(2, middle));
			assertEquals(100, Color.alpha(picture.getPixel(10, middle)));
			assertTrue(ink(picture, 8) > 0);
		}
		home.view(1).performClick();
		assertEquals(WidgetConfig.class.getName(),
				shadowOf(home.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removedWidgetsStopTheServiceAndItsReceiver() throws Exception {
		home.add(2);
		// As the home screen does, sent to the provider itself: one of two widgets goes, then the last.
		new WidgetProvider().onReceive(home.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, home.ids[1]));
		// With one widget still left, the service must not be stopped yet.
		assertNull(shadowOf(home.app).getNextStoppedService());
		new WidgetProvider().onReceive(home.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(WidgetProvider.MyService.class.getName(),
				shadowOf(home.app).getNextStoppedService().getComponent().getClassName());
		// onDestroy must unregister the time receiver, so no registered receiver may still listen
		// for TIME_TICK.
		home.service.destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(home.app).getRegisteredReceivers())
			assertFalse(receiver.intentFilter.hasAction(Intent.ACTION_TIME_TICK));
	}

	@Test
	public void timeBroadcastsRedrawEveryWidget() throws Exception {
		home.add(2);
		Bitmap[] pictures = { home.picture(0, null), home.picture(1, null) };
		for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED }) {
			home.app.sendBroadcast(new Intent(action));
			idle();
			// picture throws unless each widget shows a new bitmap, so each of the three
			// broadcasts must redraw both widgets.
			for (int i = 0; i < 2; i++) pictures[i] = home.picture(i, pictures[i]);
		}
	}

	@Test
	public void savedSettingsAreShownSavedAndDrawn() throws Exception {
		prefs.edit().putBoolean("12h", true).commit();
		home.add(1);
		Bitmap picture = home.picture(0, null);
		WidgetConfig config = settings();
		ToggleButton date = config.findViewById(R.id.toggleButton1), seconds = config.findViewById(R.id.toggleButton2);
		assertTrue(date.isChecked());
		assertFalse(seconds.isChecked());
		assertTrue(((ToggleButton) config.findViewById(R.id.toggleButton3)).isChecked());
		// The date starts on and the seconds off, so these two clicks turn the date off and the
		// seconds on.
		date.performClick();
		seconds.performClick();
		click(config, R.id.Button06);
		assertTrue(config.isFinishing());
		assertFalse(prefs.getBoolean("ch1", true));
		assertTrue(prefs.getBoolean("ch2", false));
		assertTrue(prefs.getBoolean("12h", false));
		picture = home.picture(0, picture);
		// With the date turned off, the rows where the date line was drawn stay clear.
		assertEquals(0, ink(picture, 8));
		// With seconds shown, the per-second loop redraws, and saving again replaces the loop.
		picture = home.picture(0, home.picture(0, picture));
		click(settings(), R.id.Button06);
		// The new loop's thread draws, then posts its first tick.
		home.picture(0, picture);
		// The sleep gives the new loop's thread time to post its tick. A gap of exactly 1000 ms
		// shows that no tick from the replaced loop falls in between.
		Thread.sleep(200);
		assertEquals(1000, nextTick());
		// After a restart, the saved seconds start the loop again.
		home.service.destroy();
		picture = home.picture(0, null);
		// Created without startCommand, the service must still read the saved seconds setting and
		// restart the loop, giving two redraws.
		home.service = Robolectric.buildService(WidgetProvider.MyService.class).create();
		home.picture(0, home.picture(0, picture));
	}

	@Test
	public void twelveHourTimeIsDrawnOtherwise() throws Exception {
		home.add(1);
		Bitmap hours24 = home.picture(0, null);
		WidgetConfig config = settings();
		config.findViewById(R.id.toggleButton3).performClick();
		click(config, R.id.Button06);
		assertFalse(home.picture(0, hours24).sameAs(hours24));
	}

	@Test
	public void alarmClockOpensTheInstalledOneOrSaysThereIsNone() {
		WidgetConfig config = settings();
		// No alarm clock activity is installed yet, so a toast says so and the settings screen
		// still finishes.
		click(config, R.id.Button01);
		assertEquals(home.app.getString(R.string.NoAlarmClock), ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());

		ActivityInfo clock = new ActivityInfo();
		clock.packageName = "com.android.deskclock";
		clock.name = "com.android.deskclock.AlarmClock";
		// Once the package manager knows this activity, the same button starts it.
		shadowOf(home.app.getPackageManager()).addOrUpdateActivity(clock);
		config = settings();
		click(config, R.id.Button01);
		assertEquals(new ComponentName(clock.packageName, clock.name),
				shadowOf(config).getNextStartedActivity().getComponent());
		assertTrue(config.isFinishing());
	}

	@Test
	public void chosenFontIsSavedAndDrawn() throws Exception {
		home.add(1);
		Bitmap picture = home.picture(0, null);
		WidgetConfig config = settings();
		click(config, R.id.Button02);
		assertTrue(config.isFinishing());
		Font list = Robolectric.buildActivity(Font.class, shadowOf(config).getNextStartedActivity()).setup().get();
		assertEquals(19, list.getListAdapter().getCount());
		// Position 12 is the font that must be saved as "1942.ttf" with a scale of 0.5.
		list.getListView().performItemClick(null, 12, 12);
		assertTrue(list.isFinishing());
		assertEquals("1942.ttf", prefs.getString("font", null));
		assertEquals(0.5f, prefs.getFloat("scale", 0), 0);
		assertEquals(12, prefs.getInt("position", 0));
		idle();
		Bitmap font = home.picture(0, picture);
		assertFalse(font.sameAs(picture));
		// The narrow font's time is shrunk to fit below the date, so the rows under the frame stay blank.
		assertEquals(ink(font, 12), ink(font, 8));
	}

	@Test
	public void coloursStartAtTheSavedOneAndAreSavedAndDrawn() throws Exception {
		String[] keys = { "textcolor", "framecolor", "backgroundcolor" };
		int[] buttons = { R.id.Button03, R.id.Button04, R.id.Button05 };
		// Columns of red, green and yellow in the picker's second row of colours.
		int[] columns = { 0, 1, 3 };
		// Blue is seeded so the picker's top strip, which shows the current colour, can be checked
		// at pixel (1, 1).
		for (String key : keys) prefs.edit().putInt(key, Color.BLUE).commit();
		home.add(1);
		Bitmap picture = home.picture(0, null);
		for (int k = 0; k < keys.length; k++) {
			WidgetConfig config = settings();
			click(config, buttons[k]);
			ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
			// The dialog's content frame holds a single child, the colour view.
			View colours = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
			Bitmap shown = Bitmap.createBitmap(colours.getWidth(), colours.getHeight(), Bitmap.Config.ARGB_8888);
			colours.draw(new Canvas(shown));
			assertEquals(Color.BLUE, shown.getPixel(1, 1));
			// The picker has 12 colours in 4 columns plus the strip, so 4 rows. A y of 0.6 of the
			// height falls in row (int) 2.4 = 2, the second row of colours, and x is the centre of
			// the column.
			float x = (columns[k] + 0.5f) * colours.getWidth() / 4, y = colours.getHeight() * 0.6f;
			colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			// A colour is taken only on ACTION_UP; the DOWN is sent first as a real touch would
			// be.
			colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			assertFalse(picker.isShowing());
			assertTrue(config.isFinishing());
			idle();
			picture = home.picture(0, picture);
		}
		assertEquals(Color.RED, prefs.getInt("textcolor", 0));
		int middle = picture.getHeight() / 2, red = 0;
		// After the three picks, the text is red, the frame green and the background yellow, which
		// the frame and background pixels and the count of red text pixels confirm.
		assertEquals(Color.GREEN, picture.getPixel(2, middle));
		assertEquals(Color.YELLOW, picture.getPixel(10, middle));
		for (int y = 0; y < picture.getHeight(); y++)
			for (int x = 0; x < picture.getWidth(); x++) if (picture.getPixel(x, y) == Color.RED) red++;
		assertTrue(red > 0);
	}
}
