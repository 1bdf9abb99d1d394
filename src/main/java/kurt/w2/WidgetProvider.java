/*
 * Shows a clock as an app widget. The provider only starts and stops a background service, and the
 * service draws the date and time into a bitmap and pushes it to every placed widget. Preferences
 * seed the service's settings when it is created. Broadcasts with custom actions change the font,
 * colors and display options at runtime, and system time broadcasts trigger redraws. With seconds
 * shown, a handler loop redraws at each second boundary; otherwise each handled broadcast causes
 * one redraw on a new thread.
 */
package kurt.w2;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * None of the lifecycle callbacks draw anything; they only start or stop MyService.
 */
public class WidgetProvider extends AppWidgetProvider {
	@Override
	public void onEnabled(Context context) {
		// Fires when the first instance is placed. A start on a service that is already running
		// reaches the existing instance, whose onStart does nothing.
		Intent startIntent = new Intent(context, MyService.class);
		context.startService(startIntent);
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		Intent serviceIntent = new Intent(context, MyService.class);
		// Fires when the last instance is removed, so the service has nothing left to draw.
		context.stopService(serviceIntent);
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Restarts a stopped service whenever the host asks for an update.
		Intent startIntent = new Intent(context, MyService.class);
		context.startService(startIntent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent serviceIntent = new Intent(context, MyService.class);
		// The service draws every widget, so it stops only with the last one.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class)).length == 0)
			context.stopService(serviceIntent);
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Not bindable, since onBind returns null. All rendering state lives in the fields below,
	 * which onCreate, the receiver and the drawing methods read and write.
	 */
	static public class MyService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		Paint paintFont = null;
		Paint paintBackground = null;
		Calendar cal = null;
		Rect boundsDate = null;
		Rect boundsHM = null;
		Rect boundsS = null;
		float fontSizeDate = 0;
		float fontSizeHM = 0;
		Typeface tf;
		String font;
		float scale;
		/**
		 * Built with the default locale; mBitmap rewrites some German output before drawing.
		 */
		SimpleDateFormat dateFull = new SimpleDateFormat("EEEE, d. MMMM yyyy");
		SimpleDateFormat dateHM = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateHM12 = new SimpleDateFormat("hh:mm");
		SimpleDateFormat datePM = new SimpleDateFormat("a");
		/**
		 * Filled once in onCreate from the screen width. rad is the corner radius, and
		 * textDiffDate is the date baseline and the unit for vertical offsets. Example: a 720 px
		 * screen gives width 700, height 370, rad 70 and textDiffDate 87.
		 */
		int width, height, rad, textcolor, backgroundcolor, framecolor, textDiffDate;
		boolean showDate = true;
		boolean showSecond = false;
		boolean show12Hours = false;
		/**
		 * Created on the thread running onCreate, so the runnables it posts run on that thread's
		 * looper.
		 */
		final Handler mHandler = new Handler();
		/**
		 * True means no per-second loop is running. The loop checks it before each step, so
		 * setting it ends the loop after the current step.
		 */
		boolean mTickerStopped = false;

		@Override
		public void onCreate() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// The custom actions carry new settings as intent extras, which the receiver reads.
			filter.addAction("kurt.w2.font");
			filter.addAction("kurt.w2.textcolor");
			filter.addAction("kurt.w2.backgroundcolor");
			filter.addAction("kurt.w2.framecolor");
			filter.addAction("kurt.w2.settings");
			registerReceiver(mIntentReceiver, filter);

			DisplayMetrics m = getResources().getDisplayMetrics();
			height = (m.widthPixels + 20) / 2;
			width = m.widthPixels - 20;
			rad = width / 10;
			textDiffDate = width / 8;

			paintFont = new Paint();
			paintFont.setAntiAlias(true);
			paintBackground = new Paint();
			paintBackground.setAntiAlias(true);
			SharedPreferences mPreferenceManager;

			// These defaults match the ones the receiver uses when an extra is absent.
			mPreferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
			showDate = mPreferenceManager.getBoolean("ch1", true);
			showSecond = mPreferenceManager.getBoolean("ch2", false);
			show12Hours = mPreferenceManager.getBoolean("12h", false);
			textcolor = mPreferenceManager.getInt("textcolor", Color.DKGRAY);
			backgroundcolor = mPreferenceManager.getInt("backgroundcolor", Color.argb(100, 100, 100, 100));
			framecolor = mPreferenceManager.getInt("framecolor", Color.DKGRAY);
			font = mPreferenceManager.getString("font", "MARSHALL.ttf");
			scale = mPreferenceManager.getFloat("scale", 1);

			// Must come after width and font are set, because it sizes the text to width.
			updateFont();

			// With seconds shown, the per-second loop starts as a time broadcast starts it, and its
			// first step draws. Otherwise this draws once.
			mTickerStopped = true;
			if (showSecond) mIntentReceiver.onReceive(this, new Intent(Intent.ACTION_TIME_CHANGED));
			else new Thread(new Runnable() {
				public void run() {
					updateAppWidget();
				}
			}).start();
		}

		/**
		 * Called from worker threads and from mHandler's looper. It and the font updates are
		 * synchronized, as they share paintFont, cal and the date formats.
		 */
		final synchronized void updateAppWidget() {
			// The ids are read on each call, so added or removed widgets are included; with none,
			// nothing is drawn.
			ComponentName componentName = new ComponentName(this, WidgetProvider.class);
			int[] appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(componentName);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

			final int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);

				// A new bitmap is rendered for each widget.
				views.setImageViewBitmap(R.id.image1, mBitmap());

				Intent i1 = new Intent(this, WidgetConfig.class);
				// Request code 0 gives every widget the same PendingIntent, which opens
				// WidgetConfig.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i1, 0);
				views.setOnClickPendingIntent(R.id.image1, pendingIntent);

				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}

		@Override
		public void onDestroy() {
			// Set before unregistering, so a step already posted to mHandler does nothing and
			// posts no further step.
			mTickerStopped = true;
			unregisterReceiver(mIntentReceiver);
			getBaseContext().stopService(new Intent(getBaseContext(), MyService.class));
		}

		@Override
		public void onStart(Intent intent, int startid) {
		}

		/**
		 * Fits the date line at scale 1 from a 60 px start and HH:mm with the scale from a 250 px
		 * start. It stores the bounds and sizes that mBitmap reads. A null font selects the
		 * default typeface.
		 */
		final synchronized void updateFont() {
			cal = Calendar.getInstance(TimeZone.getDefault());
			String stringDate = dateFull.format(cal.getTime());
			String stringHM = dateHM.format(cal.getTime());

			if (font == null) {
				tf = null;
			}
			else tf = Typeface.createFromAsset(getAssets(), font);
			paintFont.setTypeface(tf);
			paintFont.setTextScaleX(1);
			// Measured at scale 1 because mBitmap draws the date at scale 1.
			boundsDate = mFontSizeBounds(60, width, stringDate, paintFont);
			fontSizeDate = paintFont.getTextSize();
			paintFont.setTextScaleX(scale);
			boundsHM = mFontSizeBounds(250, width, stringHM, paintFont);
			fontSizeHM = paintFont.getTextSize();
		}

		/**
		 * Refits only the time, on time broadcasts, because digit widths change as the time
		 * changes. Here the name DroidSans.ttf also selects the default typeface.
		 */
		final synchronized void updateFontHM() {
			cal = Calendar.getInstance(TimeZone.getDefault());
			String stringHM = dateHM.format(cal.getTime());

			if ((font.equals("DroidSans.ttf") || (font.equals(null)))) {
				tf = null;
			}
			else tf = Typeface.createFromAsset(getAssets(), font);
			paintFont.setTypeface(tf);
			paintFont.setTextScaleX(scale);
			boundsHM = mFontSizeBounds(250, width, stringHM, paintFont);
			fontSizeHM = paintFont.getTextSize();
		}

		/**
		 * Scales the size linearly so the text spans 90% of width. Example: width 700, start 250,
		 * measured width 500 gives 700*250*0.9/500 = 315. It leaves the paint at the new size,
		 * which callers read back with getTextSize.
		 */
		private Rect mFontSizeBounds(int beginningTextSize, int width, String s, Paint paint) {
			float textSize = beginningTextSize;
			Rect bounds = new Rect();
			paint.setTextSize(textSize); // start with beginningTextSize pixel
			paint.getTextBounds(s, 0, s.length(), bounds);
			float lenght1 = bounds.width();
			float textSize2 = (float) (width * textSize * .90 / lenght1);
			paint.setTextSize(textSize2);
			paint.getTextBounds(s, 0, s.length(), bounds);
			return bounds;
		}

		/**
		 * Needs updateFont to have run first, since it uses boundsDate, boundsHM and the fitted
		 * sizes.
		 */
		private Bitmap mBitmap() {
			// Create blank bitmap of equal size
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			paintFont.setColor(textcolor);
			paintBackground.setColor(backgroundcolor);
			paintBackground.setStyle(Paint.Style.FILL_AND_STROKE);
			paintBackground.setAntiAlias(true);
			// The fill covers the whole bitmap. The frame is inset by 2 px so the 4 px stroke
			// stays inside the bitmap.
			canvas.drawRoundRect(new RectF(0, 0, width, height), rad + 4, rad + 4, paintBackground);
			paintBackground.setColor(framecolor);
			paintBackground.setStyle(Paint.Style.STROKE);
			paintBackground.setStrokeWidth(4f);
			canvas.drawRoundRect(new RectF(2, 2, width - 2, height - 2), rad - 4, rad - 4, paintBackground);

			cal = Calendar.getInstance(TimeZone.getDefault());
			if (showDate) {
				String s = dateFull.format(cal.getTime());
				s = s.replace("Jänner", "Januar");
				s = s.replace("März", "Maerz");

				paintFont.setTextSize(fontSizeDate);
				paintFont.setTextScaleX(1);
				// Centred with bounds from the last fit, not from the string drawn now.
				int drawX = (width - boundsDate.width()) / 2;
				canvas.drawText(s, drawX, textDiffDate, paintFont);
			}

			// Vertical room for the time below the date. Example: height 370 and textDiffDate 87
			// give 370 - 87 - 22.9 ≈ 260.1.
			float maxX = bitmap.getHeight() - textDiffDate - textDiffDate / 3.8f;
			int yy;
			// boundsHM.height() cancels here, so the baseline is textDiffDate + (h -
			// textDiffDate)/2 + maxX/2. Example: 87 + 141 + 130.05 gives 358. Without the date,
			// the time is centred vertically by half its height.
			if (showDate) yy = (int) (textDiffDate + (bitmap.getHeight() - textDiffDate) / 2 + boundsHM.height()
					* maxX / boundsHM.height() / 2);
			else
				yy = (bitmap.getHeight() / 2 + boundsHM.height() / 2);
			int xx = (bitmap.getWidth() - boundsHM.width()) / 2;

			paintFont.setTextSize(fontSizeHM);
			// Shrinks the time in proportion when its fitted height exceeds the room below the
			// date.
			if (boundsHM.height() > maxX) paintFont.setTextSize(fontSizeHM * maxX / boundsHM.height());
			paintFont.setTextScaleX(scale);

			// Moves every time line up by a quarter of textDiffDate, for example 21 px for 87.
			canvas.translate(0, -textDiffDate / 4);
			// AM/PM text in German is replaced by AM and PM. The side text is placed at 80% or 85%
			// of the fitted time width.
			if (show12Hours) {
				String stringHM12 = dateHM12.format(cal.getTime());
				String stringPM = datePM.format(cal.getTime());
				stringPM = stringPM.replace("nachm.", "PM");
				stringPM = stringPM.replace("vorm.", "AM");
				if (showSecond) {
					SimpleDateFormat dateS = new SimpleDateFormat("ss");
					String stringS = dateS.format(cal.getTime());
					// The sizes multiply: the digits are at 0.85 of the time size, the seconds at
					// 0.425 and AM/PM at 0.255.
					paintFont.setTextSize(paintFont.getTextSize() * 0.85f);
					canvas.drawText(stringHM12, xx, yy, paintFont);
					paintFont.setTextSize(paintFont.getTextSize() * 0.5f);
					canvas.drawText(stringS, xx + (boundsHM.width()) * 0.8f, yy, paintFont);
					paintFont.setTextSize(paintFont.getTextSize() * 0.6f);
					canvas.drawText(stringPM, xx + (boundsHM.width()) * 0.85f,
									yy - boundsHM.height() / 2 + textDiffDate / 4, paintFont);
				}
				else {
					paintFont.setTextSize(paintFont.getTextSize() * 0.85f);
					canvas.drawText(stringHM12, xx, yy, paintFont);
					paintFont.setTextSize(paintFont.getTextSize() * 0.3f);
					canvas.drawText(stringPM, xx + (boundsHM.width()) * 0.85f, yy, paintFont);
				}
			}
			else {
				String stringHM = dateHM.format(cal.getTime());

				if (showSecond) {
					SimpleDateFormat dateS = new SimpleDateFormat("ss");
					String stringS = dateS.format(cal.getTime());
					// The digits are at 0.75 of the time size and the seconds at 0.45.
					paintFont.setTextSize(paintFont.getTextSize() * 0.75f);
					canvas.drawText(stringHM, xx, yy, paintFont);
					paintFont.setTextSize(paintFont.getTextSize() * 0.6f);
					canvas.drawText(stringS, xx + (boundsHM.width()) * 0.8f, yy, paintFont);
				}
				else {
					canvas.drawText(stringHM, xx, yy, paintFont);
				}
			}
			return bitmap;
		}

		/**
		 * The settings and color actions only change fields; the redraw code after the if-chain
		 * makes the change visible.
		 */
		private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("kurt.w2.font")) {
					font = intent.getStringExtra("font");
					scale = intent.getFloatExtra("scale", 1);

					updateFont();
				}
				else if (action.equals("kurt.w2.textcolor")) {
					textcolor = intent.getIntExtra("textcolor", Color.DKGRAY);
				}
				else if (action.equals("kurt.w2.backgroundcolor")) {
					backgroundcolor = intent.getIntExtra("backgroundcolor", Color.argb(100, 100, 100, 100));
				}
				else if (action.equals("kurt.w2.framecolor")) {
					framecolor = intent.getIntExtra("framecolor", Color.DKGRAY);
				}
				else if (action.equals("kurt.w2.settings")) {
					showDate = intent.getBooleanExtra("showDate", true);
					showSecond = intent.getBooleanExtra("showSecond", false);
					show12Hours = intent.getBooleanExtra("show12Hours", false);
				}
				else {
					// While the per-second loop runs, it already redraws, so time broadcasts are
					// ignored. Otherwise the time font is refitted to the new digits.
					if (showSecond && !mTickerStopped) return;
					else updateFontHM();
				}

				// Reached for every action except ignored time broadcasts, so each handled
				// broadcast restarts or ends the loop.
				if (showSecond) {
					// Replaces a per-second loop that already runs.
					mHandler.removeCallbacksAndMessages(null);
					mTickerStopped = false;
					// The first step runs on a worker thread. Each later step runs on mHandler's
					// looper, because the runnable posts itself.
					new Thread(new Runnable() {
						public void run() {
							if (!mTickerStopped) {
								long now = SystemClock.uptimeMillis();
								updateAppWidget();
								// Rounds up to the next whole second of uptime: 12345 gives 13000,
								// and exactly 13000 gives 14000. now is read before drawing, so
								// the drawing time does not shift the schedule.
								long next = now + (1000 - now % 1000);
								mHandler.postAtTime(this, next);
							}
						}
					}).start();
				}
				else {
					// Ends a running loop: its pending step sees the flag and does not repost.
					mTickerStopped = true;
					new Thread(new Runnable() {
						public void run() {
							updateAppWidget();
						}
					}).start();
				}
			}
		};
	}
}
