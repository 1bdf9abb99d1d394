package kurt.w2;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the home screen adds two clock widgets, and what each shows is saved as
 * target/widget-N.png. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
	@Test
	public void homeScreen() throws Exception {
		Home home = new Home().add(2);
		for (int i = 0; i < home.ids.length; i++) {
			File file = new File("target/widget-" + home.ids[i] + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				home.picture(i, null).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("widget " + home.ids[i] + ": " + file.getAbsolutePath());
		}
	}
}
