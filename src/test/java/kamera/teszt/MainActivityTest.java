/*
 * Robolectric tests that drive MainActivity and its CameraPreview through JpegCamera, a shadow
 * that stands in for the device Camera. Tests set its static fields before they act: picture
 * supplies the captured bytes, displayFails makes the next display call throw, and last records
 * the shadow that call ran on. The preview's surface callbacks are called directly, in the order
 * created, changed, destroyed, to stand in for surface events.
 */
package kamera.teszt;

import static org.junit.Assert.*;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.JpegCamera.class)
public class MainActivityTest {

	/**
	 * Test-only camera that acts as a device's: its display can fail once, and a capture needs a running
	 * preview, stops it and hands the JPEG callback the bytes a test made.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Bytes passed to the JPEG callback on each capture; it stays null until a test sets it.
		 */
		static byte[] picture;
		static boolean displayFails;
		static JpegCamera last;
		@RealObject Camera camera;

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			last = this;
			if (displayFails) {
				// The flag is cleared before throwing, so only one call fails and the next
				// surfaceCreated succeeds.
				displayFails = false;
				// Throws the checked IOException without declaring it, because the type argument
				// lets the compiler treat it as unchecked.
				JpegCamera.<RuntimeException>raise(new IOException("no surface"));
			}
			super.setPreviewDisplay(holder);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A capture without a running preview fails. It also stops the preview, so
			// buttonSavesPicture's second capture passes only if the preview has been started
			// again.
			if (!isPreviewing()) throw new RuntimeException("takePicture failed");
			stopPreview();
			jpeg.onPictureTaken(picture, camera);
		}

		@SuppressWarnings("unchecked")
		static <E extends Exception> void raise(Exception e) throws E {
			throw (E) e;
		}
	}

	@Test
	public void launchShowsPreviewAndButton() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout linlay = activity.findViewById(R.id.linlay);
		// The preview view must be the second child of the layout.
		assertSame(activity.myCam, linlay.getChildAt(1));
		assertEquals("Csíz", ((Button) activity.findViewById(R.id.csiiz)).getText().toString());
	}

	@Test
	public void previewSetsUpAndReleasesCamera() {
		CameraPreview preview = Robolectric.buildActivity(MainActivity.class).setup().get().myCam;
		// A display that fails leaves no camera held.
		JpegCamera.displayFails = true;
		preview.surfaceCreated(preview.holder);
		// After the failed display, the preview keeps no camera and the one it opened is released.
		assertNull(ReflectionHelpers.getField(preview, "cam"));
		assertTrue(JpegCamera.last.isReleased());

		preview.surfaceCreated(preview.holder);
		Camera camera = ReflectionHelpers.getField(preview, "cam");
		ShadowCamera shadow = Shadow.extract(camera);
		assertSame(preview.holder, shadow.getPreviewDisplay());
		// The preview itself is registered to receive preview frames.
		assertSame(preview, ReflectionHelpers.getField(shadow, "previewCallback"));

		// Nothing listed: no effect, scene mode or white balance is set, nor the unlisted picture size.
		preview.surfaceChanged(preview.holder, 0, 320, 240);
		Camera.Parameters p = camera.getParameters();
		assertNull(p.getColorEffect());
		assertNull(p.getSceneMode());
		assertNull(p.getWhiteBalance());
		assertTrue(shadow.isPreviewing());
		assertEquals(camera.new Size(320, 240), p.getPreviewSize());
		// 1600x1200 is not a supported size yet, so it must not be applied.
		assertNotEquals(camera.new Size(1600, 1200), p.getPictureSize());
		assertEquals(15, p.getPreviewFrameRate());
		assertTrue(shadow.hasRequestedAutoFocus());

		// These lists give the next surfaceChanged values to pick from. Each expected choice below
		// is the second entry of its list.
		p.set("effect-values", "none,mono");
		p.set("scene-mode-values", "auto,sports");
		p.set("whitebalance-values", "auto,daylight");
		p.set("picture-size-values", "800x600,1600x1200");
		// 800x600 is no preview size of this camera, so the preview stays 320x240.
		preview.surfaceChanged(preview.holder, 0, 800, 600);
		p = camera.getParameters();
		assertEquals("mono", p.getColorEffect());
		assertEquals("sports", p.getSceneMode());
		assertEquals("daylight", p.getWhiteBalance());
		assertEquals(camera.new Size(1600, 1200), p.getPictureSize());
		assertEquals(camera.new Size(320, 240), p.getPreviewSize());

		preview.surfaceDestroyed(preview.holder);
		assertFalse(shadow.isPreviewing());
		assertTrue(shadow.isReleased());
	}

	@Test
	public void buttonSavesPicture() throws Exception {
		File file = new File("/sdcard/cam.jpg");
		file.getParentFile().mkdirs();
		// The file must start absent so that the first check shows a click without a camera writes
		// nothing.
		file.delete();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button csiiz = activity.findViewById(R.id.csiiz);
		csiiz.performClick();
		// Before the surface is created there is no camera, so the click saves nothing.
		assertFalse(file.exists());

		activity.myCam.surfaceCreated(activity.myCam.holder);
		activity.myCam.surfaceChanged(activity.myCam.holder, 0, 320, 240);
		JpegCamera.picture = new byte[] {1, 2, 3};
		csiiz.performClick();
		// The saved file holds exactly the captured bytes. The next capture of {4} must overwrite
		// it, not append to it.
		assertArrayEquals(JpegCamera.picture, Files.readAllBytes(file.toPath()));
		JpegCamera.picture = new byte[] {4};
		csiiz.performClick();
		assertArrayEquals(JpegCamera.picture, Files.readAllBytes(file.toPath()));
	}
}
