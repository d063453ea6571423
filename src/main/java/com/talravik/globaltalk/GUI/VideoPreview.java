// The local camera preview of the call screen (call.xml camera_preview): a surface the recorder draws on; Call is its SurfaceHolder callback. No camera of its own.
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoPreview extends SurfaceView
{
	public VideoPreview(Context context)
	{
		super(context);
	}

	/**
	 * Constructor used when the view is inflated from a layout. It does not call init, so the
	 * settings below apply only once init is called.
	 */
	public VideoPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Readies the surface for the recorder's preview: drawn over the remote video, clickable (camera switch), kept on. */
	public void init()
	{
		// Places this surface above other SurfaceViews in the window, such as the remote video,
		// but still below ordinary views.
		setZOrderMediaOverlay(true);
		setClickable(true);
		setLongClickable(true);
		setKeepScreenOn(true);
		// Push buffers are deprecated and ignored on newer platform versions; older versions need
		// them for a camera preview surface.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		AppCore.getInstance().log(5, "EVENT, videopreview init");
	}
}
