/*
 * Configuration screen for the widget: three toggles (show date, show seconds, 12-hour mode) and
 * buttons that open an alarm clock, the font list or a color picker for text, frame or background.
 * Each saved change goes to the default shared preferences through one editor created in onCreate,
 * is broadcast with an action beginning "kurt.w2.", and then the activity finishes. The colors
 * read in onCreate are the starting colors of the picker dialogs, which onCreateDialog builds from
 * the three dialog ids.
 */
package kurt.w2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

public class WidgetConfig extends Activity {
	/**
	 * Filled from preferences in onCreate; only used as the starting colors of the pickers.
	 */
	private int backgroundcolor, textcolor, framecolor;
	private SharedPreferences.Editor mPreferenceManager_Edit;
    private boolean showDate=true;
    private boolean showSecond=false;	
    private boolean show12Hours=false;
	
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    final int DIALOG_COLOR_PICKER_TEXT = 1;
    final int DIALOG_COLOR_PICKER_BACK = 2;
    final int DIALOG_COLOR_PICKER_FRAME = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.config);
		
		SharedPreferences mPreferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
		mPreferenceManager_Edit = mPreferenceManager.edit(); 
		// Preference keys "ch1", "ch2" and "12h" hold date, seconds and 12-hour mode; defaults are
		// date on, seconds off, 24-hour.
		showDate = mPreferenceManager.getBoolean("ch1", true);
		showSecond = mPreferenceManager.getBoolean("ch2", false);
		show12Hours = mPreferenceManager.getBoolean("12h", false);
		
		ToggleButton tb1 = (ToggleButton)findViewById(R.id.toggleButton1);
		tb1.setChecked(showDate);
		ToggleButton tb2 = (ToggleButton)findViewById(R.id.toggleButton2);
		tb2.setChecked(showSecond);
		ToggleButton tb3 = (ToggleButton)findViewById(R.id.toggleButton3);
		tb3.setChecked(show12Hours);
		
		textcolor = mPreferenceManager.getInt("textcolor", Color.DKGRAY);
		// Default background is a gray with alpha 100 out of 255, so it is partly transparent.
		backgroundcolor = mPreferenceManager.getInt("backgroundcolor", Color.argb(100, 100, 100, 100));
		framecolor = mPreferenceManager.getInt("framecolor", Color.DKGRAY);
		
		Button Button01 = (Button)findViewById(R.id.Button01);
		Button01.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				
				  PackageManager packageManager = getApplicationContext().getPackageManager();
				  
				  // Launcher intent whose target component is set only when a known clock activity
				  // is found.
				  Intent AlarmClock = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
				  
				  // Each row holds a label, a package name and an activity class name.
				  String[][] clockImpls = { 
						  {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
						                      {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
						                      {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
						                      {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},
						                      {"Android Alarm Clock", "com.android.alarmclock", "com.android.alarmclock.AlarmClock" } };
				  
				  boolean foundClockImpl = false;
				  
				  // Look for a known alarm clock activity installed on this device
				  for(int i=0; i<clockImpls.length; i++) {
				    String vendor = clockImpls[i][0];
				    String packageName = clockImpls[i][1];
				    String className = clockImpls[i][2];
				    try {
				      ComponentName cn = new ComponentName(packageName, className);
				      packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
				      AlarmClock.setComponent(cn);
				     foundClockImpl = true;
				    } catch (Exception e) {}
				  }
				  
				  if(foundClockImpl) 
				    startActivity(AlarmClock);
				  else {
				    Context context = getApplicationContext();
				    CharSequence text = getText(R.string.NoAlarmClock);
				    int duration = Toast.LENGTH_LONG;
	
				    Toast toast = Toast.makeText(context, text, duration);
				    toast.show();
				  }	
				  // Runs whether or not a clock was found, so the screen closes after the toast as
				  // well.
				  finish();
				}
		});
		
		Button Button02 = (Button)findViewById(R.id.Button02);
		Button02.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				startFont();
				// The font list saves and broadcasts its own choice, so this screen only launches
				// it and closes.
				finish();		
			}
		});
		
		Button Button03 = (Button)findViewById(R.id.Button03);
		Button03.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				showDialog(DIALOG_COLOR_PICKER_TEXT);
			}
		});
		
		Button Button04 = (Button)findViewById(R.id.Button04);
		Button04.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				showDialog(DIALOG_COLOR_PICKER_FRAME);
			}
		});
		
		Button Button05 = (Button)findViewById(R.id.Button05);
		Button05.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				showDialog(DIALOG_COLOR_PICKER_BACK);
			}
		});		
		
		Button Button06 = (Button)findViewById(R.id.Button06);
		Button06.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				updateSettings();
								
			}
		});
	}
	
	private void startFont() {
		
		Intent startFont = new Intent(this, Font.class);
		startActivity(startFont);
		}
	
	/**
	 * strColor is used as the preference key, the action suffix and the extra name, so "textcolor"
	 * gives action "kurt.w2.textcolor" with extra "textcolor".
	 */
	private void updateColor(String strColor, int color) {
		
		System.gc();
		
		mPreferenceManager_Edit.putInt(strColor, color);
		mPreferenceManager_Edit.commit();
		
		Intent intent = new Intent();
		intent.setAction("kurt.w2." + strColor); 
		intent.putExtra(strColor, color);
		sendBroadcast(intent);
		finish();

	}	
	private void updateSettings() {
		
		System.gc();
		
		// Toggle states are read only here, when the save button is pressed; flipping a toggle
		// alone stores nothing.
		ToggleButton tb1 = (ToggleButton)findViewById(R.id.toggleButton1);
		showDate=tb1.isChecked();
		
		ToggleButton tb2 = (ToggleButton)findViewById(R.id.toggleButton2);
		showSecond=tb2.isChecked();
		
		ToggleButton tb3 = (ToggleButton)findViewById(R.id.toggleButton3);
		show12Hours=tb3.isChecked();
		
		mPreferenceManager_Edit.putBoolean("ch1", showDate);
		mPreferenceManager_Edit.putBoolean("ch2", showSecond);
		mPreferenceManager_Edit.putBoolean("12h", show12Hours);
		mPreferenceManager_Edit.commit();
		
		Intent intent = new Intent();
		intent.setAction("kurt.w2.settings");
		// The extra names differ from the preference keys, for example "showDate" here against
		// "ch1" in preferences.
		intent.putExtra("showSecond", showSecond);
		intent.putExtra("showDate", showDate);
		intent.putExtra("show12Hours", show12Hours);
		sendBroadcast(intent);
		finish();

	}
	
	/**
	 * Each listener ties a picked color to one preference key.
	 */
	private ColorPickerDialog.OnColorChangedListener mColorChangedListenertextcolor =	new ColorPickerDialog.OnColorChangedListener() {
		public void colorChanged(int color) {
			updateColor("textcolor", color);
		}
	};	
	
	private ColorPickerDialog.OnColorChangedListener mColorChangedListenerbackgroundcolor =	new ColorPickerDialog.OnColorChangedListener() {
        public void colorChanged(int color) {
            updateColor("backgroundcolor", color);
		}
	};
	
	private ColorPickerDialog.OnColorChangedListener mColorChangedListenerframecolor = new ColorPickerDialog.OnColorChangedListener() { 
		public void colorChanged(int color) {
			updateColor("framecolor", color);
		}	
	};
	
	/**
	 * The activity caches the dialog it builds for an id, so the starting color comes from the
	 * first time that dialog is shown; ids other than the three defined ones give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case DIALOG_COLOR_PICKER_TEXT:
			dialog = new ColorPickerDialog(this, mColorChangedListenertextcolor, textcolor);
			break;
			
		case DIALOG_COLOR_PICKER_BACK:
			dialog = new ColorPickerDialog(this, mColorChangedListenerbackgroundcolor, backgroundcolor);
			break;
			
		case DIALOG_COLOR_PICKER_FRAME:
			dialog = new ColorPickerDialog(this, mColorChangedListenerframecolor, framecolor);
			break;
			
		default:
			dialog = null;
			break;
		}

		return dialog;
	}
}
