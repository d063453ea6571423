/*
 * Refreshes the call screen on each message: it formats the time elapsed since Call.callStartTime,
 * shows the frame rate and video buffering state, and then posts Call.videoUpdateMessage to
 * call.uiHandler one second later so the update repeats. If anything throws before that last step,
 * the error is logged and no follow-up message is posted.
 */
package com.talravik.globaltalk.GUI;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipConfig;

//######################################################################
//### CallTimerHandler
//######################################################################

final class CallTimerHandler extends Handler

{
    final Call call;

    CallTimerHandler(Call c)

    {
        super();
        call = c;
    }


    public final void handleMessage(Message message)

    {
        try
        {
            
            // Adding 500 before the integer division by 1000 rounds to the nearest whole second: a
            // difference of 65499 gives 65, and 65500 gives 66.
            long seconds = (SipConfig.now() - Call.callStartTime + 500L) / 1000L;
            long minutes = seconds / 60L;
            long hours = minutes / 60L;
            // Hours and minutes are split out in turn; for 3725 seconds, minutes is 62 and hours
            // 1, so minutes becomes 2 and seconds 3725 - 60*(2+60) = 5.
            minutes -= hours*60;
            seconds -= 60L * (minutes + hours*60);
            
            String secs = Long.toString(seconds);
            // Each field is zero-padded to two digits, giving mm:ss, and hh: is prepended only
            // when hours is above zero, so 3725 seconds shows as "01:02:05".
            secs =  (secs.length()<2 ? "0":"") + secs;
            String mins =  Long.toString(minutes);
            mins =  (mins.length()<2 ? "0":"") + mins;
            
            String str = mins + ":" + secs;
            if (hours>0)
            {
                String his =   Long.toString(hours);
                his =  (his.length()<2 ? "0":"") + his;           
                str = his + ":" + str;
            }
            
            call.recordingTimeText.setText(str);
            
    		// The fps label changes only while the rate is non-zero, so at zero it keeps its last
    		// text.
    		if (call.framesPerSecond!=0) call.fpsText.setText(call.framesPerSecond+"fps");
    		
            if (call.videoView!=null )
            {
                int percent = call.videoView.getBufferPercentage();
                int position = call.videoView.getCurrentPosition();
                
                // The media controller is shown only while buffering is partial, strictly between
                // 0 and 100; once any buffering is reported and the recorder is not prepared, the
                // local preview is hidden.
                if (percent!=100 && percent!=0) call.mediaController.show();
                if (percent!=0 && !call.recorderPrepared)
                { 
                    call.videoPreview.setVisibility(View.INVISIBLE);
                }	            	                
                
                call.bufferPercent=percent;
    			call.playbackPosition=position;
            }

              call.videoPreview.invalidate();
              
            call.uiHandler.sendEmptyMessageDelayed(Call.videoUpdateMessage, 1000L);

        }
         catch (Throwable _ex)

        {
            AppCore.getInstance().log(2,
                    "videocamera MainHandler", _ex);
        }
    }
}
