/*
 * Shows the main layout, places a CameraPreview inside its linlay container and makes the csiiz
 * button take a picture.
 */
package kamera.teszt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
	Button csiizBtn;
	CameraPreview myCam;
	LinearLayout linlay;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		myCam = new CameraPreview(this);

		linlay = findViewById(R.id.linlay);
		// The camera opens only once this view's surface is created.
		linlay.addView(myCam);
		csiizBtn = findViewById(R.id.csiiz);
		csiizBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myCam.takePictureNow();
			}
		});

	}
}
