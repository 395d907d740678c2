/*
 * A SurfaceView that holds the device camera for as long as its surface exists. surfaceCreated
 * opens the camera and attaches the display. surfaceChanged applies the preset effect, frame rate,
 * focus, scene, white balance and sizes, each only where the camera lists it, then starts preview
 * and autofocus. surfaceDestroyed stops and releases the camera. takePictureNow starts a capture
 * whose JPEG callback writes the image to a fixed file and restarts preview; every method that
 * uses cam checks it for null first.
 */
package kamera.teszt;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback ,Camera.AutoFocusCallback, Camera.PreviewCallback

{
    /**
     * Null before surfaceCreated, after a failed setPreviewDisplay, and after surfaceDestroyed.
     */
    private Camera cam;
	int width = 320;
	int height = 240;
	/**
	 * Requested capture size; if the camera does not list 1600x1200, the picture size is left
	 * unchanged.
	 */
	int pictureWidth = 1600;
	int pictureHeight = 1200;
	int fps = 15;
	String colorEffect = "mono";
	String focusMode = "auto";
	String sceneMode = "sports";
	String whiteBalance = "daylight";
	
	/**
	 * Only the jpeg callback acts; the shutter and raw callbacks are empty.
	 */
	private Camera.ShutterCallback shutter    = new Camera.ShutterCallback() {public void onShutter() { }};
	private Camera.PictureCallback raw        = new Camera.PictureCallback() {public void onPictureTaken(byte[] data, Camera c) {}};
	private Camera.PictureCallback jpeg       = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera c) {
			try{
				// Every capture overwrites the same file.
				FileOutputStream out = new FileOutputStream("/sdcard/cam.jpg");
				try{
					out.write(data);
				}finally{
					out.close();
				}
			}catch( FileNotFoundException e ){
				Log.e("NIK", "Nem sikerült menteni a képet!", e);
			}
			catch( IOException e ){Log.e("NIK", "Nem sikerült menteni a képet!", e);}
			// The capture stopped the preview; the next picture needs it running.
			c.startPreview();
		}
	};

    SurfaceHolder holder;

    /**
     * Registered in surfaceCreated, so each preview frame arrives here and is dropped.
     */
    public void onPreviewFrame(byte[] data , Camera camera) 
    {
    }
    
    public void onAutoFocus(boolean success, Camera camera) 
    {
        Log.d("NIK", "Fókuszálva!");
    }

    public CameraPreview(Context context)
    {
        super(context);
        holder = getHolder();
        // Fixes the buffer at 320x240, so surfaceChanged receives these sizes and uses them as the
        // preview size where the camera lists it.
        holder.setFixedSize(this.width, this.height);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        cam = Camera.open();
        try 
        {
            cam.setPreviewCallback(this);
            cam.setPreviewDisplay(holder);
        } 
        catch (IOException e) 
        {
           // Without a display the camera is of no use: release it, as surfaceDestroyed does.
           cam.release();
           cam = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
    {
        if(cam != null ) 
        {
        	// Preview is stopped while the parameters change and started again after
        	// setParameters.
        	cam.stopPreview();
    		Camera.Parameters p = cam.getParameters();
    		// A camera that returns no list for a feature keeps its current setting for it.
    		if(p.getSupportedColorEffects() != null){
    			if(p.getSupportedColorEffects().contains(colorEffect)) p.setColorEffect(colorEffect);
    		}
    		if(p.getSupportedPreviewFrameRates() != null){
    			if(p.getSupportedPreviewFrameRates().contains(this.fps)) p.setPreviewFrameRate(this.fps);
    		}
    		if(p.getSupportedFocusModes() != null){
    			if(p.getSupportedFocusModes().contains(focusMode)) p.setFocusMode(focusMode);
    		}
    		if(p.getSupportedSceneModes() != null){
    			if(p.getSupportedSceneModes().contains(sceneMode)) p.setSceneMode(sceneMode);
    		}
    		if(p.getSupportedWhiteBalance() != null){
    			if(p.getSupportedWhiteBalance().contains(whiteBalance)) p.setWhiteBalance(whiteBalance);
    		}
    		// The check relies on Size equality by width and height, so 320x240 from setFixedSize
    		// matches a listed 320x240 entry.
    		if(p.getSupportedPreviewSizes().contains(cam.new Size(width, height)))
    			p.setPreviewSize(width, height);
    		if(p.getSupportedPictureSizes().contains(cam.new Size(this.pictureWidth, this.pictureHeight)))
    			p.setPictureSize(this.pictureWidth, this.pictureHeight);
    		cam.setParameters(p);
            cam.startPreview();
            // Autofocus needs a running preview, so it comes after startPreview; onAutoFocus only
            // logs the result.
            cam.autoFocus(this);	
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if( cam != null ) 
        {
            cam.stopPreview();
            // The callback is cleared before release so that no frames are delivered for a
            // released camera.
            cam.setPreviewCallback(null);
            cam.release();
            cam = null;
        }
    }
    
    public void takePictureNow(){
    	// Does nothing while no camera is open, for example before the surface exists.
    	if(cam != null){
    		cam.takePicture(shutter, raw, jpeg);
    	}
    }


}
