/*
 * Shows one stored diary picture, chosen by the id in the arguments, with delete, accept and
 * repeat actions. onCreateView reads the id, wires the three buttons and loads the bitmap through
 * MediaHelper. Delete asks for confirmation, removes the provider row and the cached images, then
 * finishes the activity; accept pops the back stack or finishes when the stack is empty; repeat
 * passes the id to the hosting activity's Callback. The picture id is the only state the handlers
 * share.
 */
package at.selroria.urtikaria.fragments.diary;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.MediaHelper;

public class PictureFragment extends Fragment{

	/**
	 * 
	 * =======================================================================
	 * Interfaces
	 * =======================================================================
	 */	
	
	public interface Callback
	{
		/**
		 * Receives the id currently shown; the host decides what to do with it.
		 */
		public void changePicture(long pictureId);
	}
	
	/**
	 * 
	 * =======================================================================
	 * Variables
	 * =======================================================================
	 */
	
	private static final String TAG = PictureFragment.class.getName();
	
	private static final String KEY_PICTURE_ID = "pictureId";	
	
	private ImageView imageView;
	private ImageView buttonDelete;
	private ImageView buttonCheck;
	private ImageView buttonRepeat;	
	
	/**
	 * 0 means no stored picture; it is set from the arguments in onCreateView and set back to 0
	 * after a delete.
	 */
	private long pictureId = 0;
	
	private Callback callback;
		
	/**
	 * 
	 * =======================================================================
	 * Constructor & Instantiation
	 * =======================================================================
	 */	

    public static PictureFragment newInstance(long pictureId)
    {
    	PictureFragment f = new PictureFragment();

        Bundle args = new Bundle();        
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_picture, null);
		
		// Bundle.getLong returns 0 when the key is missing, so a fragment built without
		// newInstance shows nothing and cannot delete.
		pictureId = getArguments().getLong(KEY_PICTURE_ID);
		
		imageView = (ImageView) v.findViewById(R.id.image);
		buttonDelete = (ImageView) v.findViewById(R.id.imageDelete);
		buttonCheck = (ImageView) v.findViewById(R.id.imageCheck);
		buttonRepeat = (ImageView) v.findViewById(R.id.imageRepeat);
		
		buttonDelete.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Only positive ids have a row to delete, so the button does nothing for 0.
				if(pictureId > 0)
				{
					new AlertDialog.Builder(getActivity(), R.style.Theme_Urticaria_AlertDialog)
								.setTitle(R.string.label_diary_pictures_delete_title)
								.setMessage(R.string.label_diary_pictures_delete_text)
								.setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{					
										// The row is addressed by appending the id to the pictures
										// URI; the image files are deleted after the row.
										getActivity().getContentResolver().delete(Uri.withAppendedPath(UrticariaProvider.URI_DIARY_PICTURES, Long.toString(pictureId)), null, null);
										MediaHelper.deleteImages(getActivity(), pictureId);
										pictureId = 0;
										dialog.dismiss();
										
										// Finishes the whole activity rather than popping the back
										// stack, since the picture shown no longer exists.
										getActivity().finish();
									}
								})
								.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
									}
								}).show();
				}
			}
		});			
		
		buttonCheck.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// With a back-stack entry, popping returns to the previous fragment; otherwise
				// this is the only screen and the activity closes.
				if(getFragmentManager().getBackStackEntryCount() > 0)
				{
					getFragmentManager().popBackStack();
				}
				else
				{
					getActivity().finish();
				}
			}
		});
		
		buttonRepeat.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(callback != null)
				{
					callback.changePicture(pictureId);
				}
			}
		});
		
		updatePicture();
		
		return v;
	}
	
	private void updatePicture()
	{
		// When no bitmap can be loaded, the image view keeps whatever the layout gave it.
		Bitmap bitmap = MediaHelper.loadPicture(getActivity(), pictureId);
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		try
		{
			// An activity that does not implement Callback leaves callback null, and the repeat
			// button then does nothing.
			callback = (Callback) activity;
		} 
		catch(ClassCastException ex){}
		
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() 
	{
		// Cleared so that clicks after detach do not reach the old activity.
		callback = null;
		super.onDetach();
	}
}
