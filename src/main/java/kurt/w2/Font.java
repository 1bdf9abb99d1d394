/*
 * Lists font display names and, when one is tapped, saves the matching font file name, list index
 * and horizontal scale to the default shared preferences. It then broadcasts the file name and
 * scale with action "kurt.w2.font" and closes. The arrays fonts, scaleX and the local fontNames
 * are parallel, so a row index picks one entry from each; they must keep the same length and
 * order.
 */
package kurt.w2;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Font extends ListActivity {
	private SharedPreferences.Editor mPreferenceManager_Edit;
	private float scale;
	private int position;
	
	String fonts[]= {"ZOINKFAT.ttf","WOODPLNK.ttf","Er.ttf","edmunds.ttf","DIESEL.ttf","CANDYCAN.ttf","BLACKADD.ttf","BECKER.ttf","AG-Stencil.ttf","THE MAPLE ORIGINS.ttf","SHATTERB.ttf","UNDECAPPEDvinyl.ttf","1942.ttf","COCKB__.ttf","CLOSM__.ttf","desperado.ttf","ExpletiveDeleted.ttf","MARSHALL.ttf","tramyad.ttf"};
	/**
	 * Horizontal scale for each font, at the same index as its file in fonts.
	 */
	float scaleX[] = {0.7f,0.8f,1.0f,0.8f,0.9f,0.7f,1.0f,0.7f,0.7f,0.8f,0.9f,0.8f,0.5f,0.7f,0.7f,0.6f,0.7f,0.7f,0.7f};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.font);
		
		SharedPreferences mPreferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
		mPreferenceManager_Edit = mPreferenceManager.edit(); 
		// Reads the index stored by an earlier pick, defaulting to 10.
		position = mPreferenceManager.getInt("position", 10);
		
		// Display names in the same order as fonts, so row 12, "1942 Report", maps to "1942.ttf"
		// with scale 0.5.
		String[] fontNames = {"ZOINKFAT","WOODPLNK","Erasure","Edmunds","DIESEL","CANDY CANE","BLACK ADDER II","BECKER","AG-Stencil","The Maple Origins","Shatterboxx","Undecapped Vinyl","1942 Report","Cocktail Bubbly","Close to Me","Desperado","Expletive Deleted","Caitlyn","Tramyad Bold"};
		  ListAdapter fromArray =
		      new ArrayAdapter<String>(
		        this, 
		        R.layout.font, R.id.text, fontNames
		      );
		  setListAdapter(fromArray);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);

	    update(position, scaleX[position]);
	  }
	private void update(int position, float scale) {
		mPreferenceManager_Edit.putString("font", fonts[position]);
		mPreferenceManager_Edit.putInt("position", position);
		mPreferenceManager_Edit.putFloat("scale", scale);
		// commit writes synchronously, so the preferences already hold the new font when the
		// broadcast goes out.
		mPreferenceManager_Edit.commit();
		
		Intent intent = new Intent();
		intent.setAction("kurt.w2.font");
		intent.putExtra("font", fonts[position]);
		// Equals the scale argument, since the only caller passes scaleX[position].
		intent.putExtra("scale", scaleX[position]);
		sendBroadcast(intent);
		finish();
		}
}
