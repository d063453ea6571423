/*
 * Calls reconnect on the given camera only when AppCore reports an SDK version above 7; any error,
 * including a null camera, is logged at level 3 and swallowed.
 */
package com.talravik.globaltalk.GUI;

import android.hardware.Camera;

public final class CameraHelper {
	static void reconnectCamera(Camera camera) {
	  	   try
	  	   {
		       if (AppCore.getSdkVersion()>7) 	// vs >= Build.VERSION_CODES.FROYO
		       {
		    	   camera.reconnect();
		       }
	  	   } 
	  	   catch(Throwable err) { AppCore.getInstance().log(3,"VideoCameraNew2 constructor",err); 	}
	}
}
