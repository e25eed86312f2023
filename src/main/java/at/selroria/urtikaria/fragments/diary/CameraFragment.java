/*
 * Shows a live preview from the back-facing camera and stores a captured JPEG as a diary picture.
 * onCreate picks the camera id, onResume opens the camera and adds a new CameraPreview to the
 * preview holder, and onPause releases both, so the camera is held only while the fragment is
 * resumed. The capture button disables itself and calls takePicture; the picture callback inserts
 * a row when the arguments carry no picture id, hands the bytes and overlay geometry to
 * MediaHelper, then reports to the hosting activity's Callback. Touch, flash and focus controls
 * act through the preview, and the fragment itself receives auto-focus results to fade out the
 * focus indicator.
 */
package at.selroria.urtikaria.fragments.diary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.camera.CameraOverlayView;
import at.selroria.urtikaria.camera.CameraPreview;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.MediaHelper;

public class CameraFragment extends Fragment implements AutoFocusCallback{

	/**
	 * 
	 * =======================================================================
	 * Interfaces
	 * =======================================================================
	 */	
	
	public interface Callback
	{
		/**
		 * The update flag is false when a new row was just inserted for this capture, and true
		 * when the picture id came from the arguments and its images were replaced.
		 */
		public void pictureTaken(long pictureId, boolean update);
	}
	
	/**
	 * 
	 * =======================================================================
	 * Variables
	 * =======================================================================
	 */
	
	private static final String TAG = CameraFragment.class.getName();	
	/**
	 * Argument keys written by newInstance and read back inside the picture callback, so the ids
	 * survive fragment re-creation.
	 */
	private static final String KEY_DIARY_ID = "diaryId";
	private static final String KEY_PICTURE_ID = "pictureId";
	/**
	 * Default-preferences flag for the info dialog; absent counts as true.
	 */
	private static final String PREF_SHOW_INFO_DIALOG = "prefShowInfoDialog";	
	
	/**
	 * Set by openCamera and nulled by releaseCameraAndPreview, or left null when opening fails;
	 * the capture button ignores clicks while it is null.
	 */
	private Camera camera;
	/**
	 * Created anew on each successful openCamera and null until the first one succeeds, which is
	 * why every listener checks it before use.
	 */
	private CameraPreview preview;	
	private ImageView captureButton;
	private ImageView flashButton;
	private ImageView focusButton;
	private FrameLayout previewHolder;
	private CameraOverlayView coView;
	private LinearLayout focusHolder;
	private ToggleButton focusView;
	
	
	private Callback callback;
	
	/**
	 * Replaced in onCreate before any open; see there for how the index is chosen.
	 */
	private int cameraId = -1;
	
	
	/**
	 * Runs when the JPEG is ready. An argument picture id of 0 means no row exists yet, so one is
	 * inserted and linked to the diary first. Any exception is logged, the callback is then not
	 * called, and the preview and capture button come back so the user can try again.
	 */
	private PictureCallback picture = new PictureCallback() 
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) 
		{					
			try
			{								
				camera.stopPreview();
								
				// A missing key also yields 0, the same as newInstance(diaryId), so both mean a
				// new picture.
				long pictureId = getArguments().getLong(KEY_PICTURE_ID, 0);
				long diaryId = getArguments().getLong(KEY_DIARY_ID, 0); 
				boolean update = true;
				
				if(pictureId == 0)
				{
					Log.i(TAG, "Create new picture");
					ContentValues values = new ContentValues();
					values.put("_diary_id", diaryId);
					Uri uri = getActivity().getContentResolver().insert(UrticariaProvider.URI_DIARY_PICTURES, values);
					
					// The new id is the last segment of the returned URI; a null URI throws here
					// and lands in the catch below.
					pictureId = Long.parseLong(uri.getLastPathSegment());
					update = false;
				}
				
				// The overlay's size and frame position are passed with the JPEG bytes, so the
				// overlay must be laid out by the time a picture is taken.
				MediaHelper.cacheImages(getActivity(), 
										pictureId, 
										data, 
										coView.getWidth(), 
										coView.getHeight(), 
										coView.getFrameMargin(), 
										coView.getFrameTop());
				
				if(callback != null)
				{
					callback.pictureTaken(pictureId, update);
				}				
			} 
			catch (Exception ex)
			{		
				Log.e(TAG, "Error taking picture: " + ex.getMessage());								
				// The preview was stopped at the top of the try, so it has to be restarted for the
				// retry to show anything.
				camera.startPreview();
				captureButton.setEnabled(true);
			}
		}
	};
	
	/**
	 * 
	 * =======================================================================
	 * Constructor & Instantiation
	 * =======================================================================
	 */	

    public static CameraFragment newInstance(long diaryId)
    {    	
    	// Picture id 0 makes the picture callback insert a new row instead of updating one.
    	return newInstance(diaryId, 0);    	
    }
    
    public static CameraFragment newInstance(long diaryId, long pictureId)
    {
    	CameraFragment f = new CameraFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_DIARY_ID, diaryId);
        args.putLong(KEY_PICTURE_ID, pictureId);
        f.setArguments(args);

        return f;
    }
    
    /**
	 * 
	 * =======================================================================
	 * Lifecycle
	 * =======================================================================
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setHasOptionsMenu(true);		
		
		// Falls back to 0 when no camera faces back. The loop keeps the last back-facing index,
		// e.g. cameras 0 back, 1 front, 2 back give 2.
		cameraId = 0;
		
		int numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo cameraInfo = new CameraInfo();		
		
		for (int i = 0; i < numberOfCameras; i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			Log.i(TAG , "Camera " + i + " is facing " + (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ? "back" : "front"));
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				cameraId = i;
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.camera_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only the information item is handled here; every other item goes to the superclass and
		// its result is returned.
		boolean retVal = true;
		
	    switch (item.getItemId()) 
	    {	        
	        case R.id.action_information:
	        	showInfoDialog();
	            break;
	        	
	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
	    }

	    return retVal;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_camera, null);
		
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		captureButton = (ImageView) v.findViewById(R.id.capture);
		flashButton = (ImageView) v.findViewById(R.id.flash);
		focusButton = (ImageView) v.findViewById(R.id.focus);
		previewHolder = (FrameLayout) v.findViewById(R.id.preview);
		coView = (CameraOverlayView) v.findViewById(R.id.overlay);
		focusHolder = (LinearLayout) v.findViewById(R.id.focusHolder);
		
		// Both the holder and the indicator start hidden; only a touch that yields a focus rect
		// makes the indicator visible.
		focusHolder.setVisibility(View.GONE);
		
		focusView = (ToggleButton) v.findViewById(R.id.focusView);
		focusView.setVisibility(View.GONE);
		
		coView.setOnTouchListener(new OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Log.i(TAG, event.toString());
				
				// A null rect leaves the focus indicator where it was, but the button still
				// switches to the manual icon. The indicator stays disabled until onAutoFocus
				// enables it again. Without a preview, the camera never opened and there is no
				// focus area either.
				Rect rect = preview == null ? null : preview.setFocusAreaByTouch(event);
				if(rect != null)
				{
					// The indicator is moved by its margins so its top-left corner lands on the
					// rect's top-left corner, in the overlay's coordinates.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) focusView.getLayoutParams();
					
					params.leftMargin = rect.left;
					params.topMargin = rect.top;
					
					focusView.setLayoutParams(params);
					focusView.setVisibility(View.VISIBLE);
					
					focusView.setEnabled(false);
				}
				
				focusButton.setImageResource(R.drawable.btn_focus_manual);
				return true;
			}
		});
		
		// Cycles auto, off, on, then back to auto, or to off if auto is unsupported. Any other
		// mode falls to off, and a null mode, as without a preview, does nothing.
		flashButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				String flashMode = preview == null ? null : preview.getFlashMode();				
				if(flashMode != null)
				{
					if(Parameters.FLASH_MODE_AUTO.equals(flashMode))
					{
						preview.setFlashMode(Parameters.FLASH_MODE_OFF);
						flashButton.setImageResource(R.drawable.btn_flash_off);
					}
					else if(Parameters.FLASH_MODE_OFF.equals(flashMode))
					{
						preview.setFlashMode(Parameters.FLASH_MODE_ON);
						flashButton.setImageResource(R.drawable.btn_flash_on);
					}
					else if(Parameters.FLASH_MODE_ON.equals(flashMode))
					{
						if(preview.supportsFlashMode(Parameters.FLASH_MODE_AUTO))
						{
							preview.setFlashMode(Parameters.FLASH_MODE_AUTO);
							flashButton.setImageResource(R.drawable.btn_flash_auto);
						}
						else
						{
							preview.setFlashMode(Parameters.FLASH_MODE_OFF);
							flashButton.setImageResource(R.drawable.btn_flash_off);
						}
					}
					else
					{
						preview.setFlashMode(Parameters.FLASH_MODE_OFF);
						flashButton.setImageResource(R.drawable.btn_flash_off);
					}
				}
			}
		});
		
		// Switches back to continuous picture focus after a touch put the camera into manual
		// focus, and restores the matching icon.
		focusButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(preview != null)
				{
					preview.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				focusButton.setImageResource(R.drawable.btn_focus_continuous_picture);
			}
		});
				
		captureButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{						
				if(camera != null)
				{
					// Blocks a second takePicture while one is running. A successful capture
					// leaves the button disabled; only the error path of the picture callback
					// enables it again.
					captureButton.setEnabled(false);
					camera.takePicture(null, null, picture);
				}
			}
		});			
		
		// The dialog shows on each view creation until the user unchecks it. On first run the
		// default true is written, so later reads find the key stored.
		if(preferences.getBoolean(PREF_SHOW_INFO_DIALOG, true))
		{
			if(!preferences.contains(PREF_SHOW_INFO_DIALOG))
			{
				preferences.edit().putBoolean(PREF_SHOW_INFO_DIALOG, true).commit();
			}
			
			showInfoDialog();
		}
		
		return v;
	}
	
	private void showInfoDialog()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		View view = getLayoutInflater(null).inflate(R.layout.dialog_pictures_info, null);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);
		// The checkbox mirrors the preference and each change is committed at once, so unchecking
		// stops the automatic dialog from the next onCreateView on; the menu item still opens it.
		checkBox.setChecked(preferences.getBoolean(PREF_SHOW_INFO_DIALOG, true));
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				preferences.edit().putBoolean(PREF_SHOW_INFO_DIALOG, isChecked).commit();				
			}
		});
		
		new AlertDialog.Builder(getActivity(), R.style.Theme_Urticaria_AlertDialog)
						.setView(view)
						.setTitle(R.string.label_diary_pictures_dialog_title)
						.setPositiveButton(R.string.label_diary_pictures_dialog_button, 
								new DialogInterface.OnClickListener() {
									
									// Nothing to do here; pressing an AlertDialog button dismisses
									// the dialog.
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										
									}
								}).show();
	}
	
	/**
	 * Sets the icon for the current flash mode. For null or any other mode the button is hidden
	 * only when the device lists no flash modes. It reads preview, so it is called only from
	 * openCamera after the preview exists.
	 */
	private void updateFlashButton(String flashMode)
	{
		if(Parameters.FLASH_MODE_AUTO.equals(flashMode))
		{
			flashButton.setImageResource(R.drawable.btn_flash_auto);
		}
		else if(Parameters.FLASH_MODE_ON.equals(flashMode))
		{
			flashButton.setImageResource(R.drawable.btn_flash_on);
		}
		else if(Parameters.FLASH_MODE_OFF.equals(flashMode))
		{
			flashButton.setImageResource(R.drawable.btn_flash_off);
		}
		else
		{
			if(preview.getSupportedFlashModes() == null || preview.getSupportedFlashModes().isEmpty())
			{
				flashButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets the icon for the current focus mode. For any other mode the button is hidden when
	 * either continuous picture or auto focus is unsupported, since the button and touch focus
	 * switch between those two.
	 */
	private void updateFocusButton(String focusMode)
	{
		if(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode))
		{
			focusButton.setImageResource(R.drawable.btn_focus_continuous_picture);
		}
		else if(Parameters.FOCUS_MODE_AUTO.equals(focusMode))
		{
			focusButton.setImageResource(R.drawable.btn_focus_manual);
		}
		else
		{
			if(!preview.supportsFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || 
				!preview.supportsFocusMode(Parameters.FOCUS_MODE_AUTO))
			{
				focusButton.setVisibility(View.GONE);	
			}
		}
	}
	
	/**
	 * Releases first so that a repeated call never leaves an older camera open or a second preview
	 * in the holder. Returns false only when Camera.open failed.
	 */
	private boolean openCamera(FrameLayout holder)
	{
		releaseCameraAndPreview();
		
		Log.i(TAG, "open camera");
		
		boolean retVal = true;
		
		camera = getCameraInstance();
		
		if(camera == null)
		{
			retVal = false;
		}
		
		if(retVal)
		{
			preview = new CameraPreview(getActivity());
			preview.setAutoFocusCallback(this);
			preview.setCamera(camera);
			holder.addView(preview);
			
			// The buttons are synced after setCamera because the modes are read through the
			// preview.
			updateFlashButton(preview.getFlashMode());
			updateFocusButton(preview.getFocusMode());
		}
		
		return retVal;
	}
		
	@Override
	public void onAutoFocus(boolean success, Camera camera) 
	{
		if(focusView != null)
		{
			focusView.setEnabled(true);
			// The selected state passes the focus result to the indicator's drawable.
			focusView.setSelected(success);
			
			// Fades the indicator over 500 ms, then hides it and restores full alpha so the next
			// touch shows it opaque.
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setAnimationListener(new AnimationListener() 
			{				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					focusView.setVisibility(View.GONE);
					focusView.setAlpha(1.0f);
				}
			});
			focusView.startAnimation(anim);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "onResume");
				
		// Opened on each resume and released on each pause, so another app can use the camera
		// while this fragment is in the background.
		boolean result = openCamera(previewHolder);
		
		if(!result)
		{
			Log.e(TAG, "Could not open camera");
			Toast.makeText(getActivity(), R.string.label_diary_no_camera, Toast.LENGTH_SHORT).show();		
		}
	}
	
	@Override
	public void onPause() 
	{		
		super.onPause();
		
		Log.i(TAG, "onPause");
		
		releaseCameraAndPreview();
	}
	
	/**
	 * stopPreview runs before release, and camera is nulled so later capture clicks do nothing.
	 * The preview is detached from the camera and removed from the holder, but the field keeps its
	 * reference.
	 */
	private void releaseCameraAndPreview() 
	{
		if(camera != null)
		{
			Log.i(TAG, "release camera");
			
			camera.stopPreview();
			camera.release();    
			camera = null;
		}
				
		if(preview != null)
		{
			Log.i(TAG, "release review");
			
			preview.destroyDrawingCache();
			preview.setCamera(null);
			previewHolder.removeAllViews();
		}
	}
	
	private Camera getCameraInstance()
	{
		Camera c = null;
				
		try {
			// Camera.open throws when the camera is in use or does not exist, e.g. id 0 on a
			// device with no cameras; the result is then null and onResume shows a toast.
			c = Camera.open(cameraId);
		} catch (Exception exc)
		{		
			exc.printStackTrace();
		}
		
		return c;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		try
		{
			// An activity that does not implement Callback leaves callback null; pictures are
			// still saved, but nobody is told.
			callback = (Callback) activity;
		} 
		catch(ClassCastException ex){}
		
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() 
	{
		// Cleared so that a picture finishing after detach does not call into the old activity.
		callback = null;
		super.onDetach();
	}
}
