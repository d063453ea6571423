/*
 * Reads raw video data from call.clientSocket and, while Call.videoRunning is true, sends each
 * read as one RTP packet through the SIP stack's videoSender. Each read lands at offset 12 of one
 * buffer, and the first 12 bytes are then filled with a header holding version, marker, payload
 * type and sequence number, a timestamp and a random SSRC, so header and payload go out in one
 * send of 12 plus the bytes read. Failed reads are retried with short sleeps up to fixed limits,
 * and the loop also ends once the SIP stack is gone.
 */
package com.talravik.globaltalk.GUI;

import android.os.SystemClock;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.io.IOException;
import java.io.InputStream;

//######################################################################
//### VideoRecordThread
//######################################################################

final class VideoRecordThread extends Thread

{
    final Call call;
    
    VideoRecordThread(Call c)

    {
        super();
        call = c;      
    }

    public final void run()

    {
        int cnt=0;

        try

        {
            AppCore.getInstance().log(5,"EVENT,video recorder thread start");

            InputStream inputstream = null;
            try

            {
                // Without an input stream the thread logs and ends at once.
                inputstream = call.clientSocket.getInputStream();
            }
             catch (IOException ioexception)

            {
                AppCore.getInstance().log(3,"ERROR, videocamera startVideoRecording inputstream null", ioexception);

                return;
            }

            SipConfig config = SipConfig.getInstance();

            // Connection state and payload type are read once at the start, so changes during the
            // call do not reach this thread.
            call.videoQualityLevel = PhoneService.instance.sipStack.getConnectionState();
            call.videoPayloadType = PhoneService.instance.sipStack.getVideoPayloadType();

            // A new random SSRC and starting sequence number are picked each time the thread runs
            // and stay in use for its whole stream.
            long ssrc = config.randomInt(1,99999);
            int seq = config.randomInt(1,5000);

            int payloadtype;
            
            // Room for the 12-byte header plus at most 1400 bytes from one read.
            byte incomming[] = new byte[1600];
            
            byte payloadtypes[] = new byte[4];
            byte timestamps[] = new byte[4];
            byte ssrcs[] = new byte[4];            

            int error1=0;

            boolean marker = true;

            while (Call.videoRunning)


            {
                    Call.isAvailable();

                    int r;

                    try

                    {
                        r = inputstream.read(incomming, 12, 1400);
                    }
                     catch (IOException ioexception)

                    {
                        AppCore.getInstance().log(5,"WARNING, videocamera rec error1 (" + SipConfig.toText(error1) + ")  ["+SipConfig.toText(cnt)+"]", ioexception);
                        error1++;
                        // An IOException is retried after a 100 ms pause up to 40 times in a row;
                        // the 41st, or an interrupt during the pause, ends the loop.
                        if (error1<=40) { try {
                            sleep(100L);
                            continue;
                        } catch (InterruptedException ex) { } }
                        break;
                    }
                    
                    // A negative count is retried after a 20 ms pause; error1 is shared with the
                    // IOException path, so the loop ends once it passes 600, or on an interrupt
                    // during the pause.
                    if (r < 0 || r > 1400) { error1++; if (error1>600) { AppCore.getInstance().log(5,"WARNING, videocamera rec error66 (" + SipConfig.toText(error1) + ") ["+SipConfig.toText(cnt)+"]");break;} try {sleep(20); continue;}catch(InterruptedException e){} break; }
                    
                    // Any good read resets the shared error count, so only failures in a row count
                    // toward the limits.
                    error1 = 0;

                    // Counts packets, for the log messages only.
                    cnt++;

                    // RTP header: marker bit only on the first packet sent
                    payloadtype = ((marker?1:0) | 0x100) << 7 | call.videoPayloadType;
                    // The top 16 bits are the RTP version, marker and payload type.
                    // videoPayloadType has to stay below 128 or it overwrites the marker bit. For
                    // example, code 96 gives 0x80E0 on the first packet and 0x8060 after that.
                    int header = payloadtype<<16 | seq;
                    seq++;
                    // The sequence number wraps: after a packet with 65533, the next one uses 2.
                    if (seq>65533) seq=2;
                    
                    SipConfig.writeInt(header,payloadtypes);
                    // Timestamps use the 90 kHz RTP video clock: elapsed milliseconds times 90,
                    // kept to 32 bits by int arithmetic.
                    SipConfig.writeInt((int)SystemClock.elapsedRealtime()*90,timestamps);
                    SipConfig.writeInt((int)ssrc,ssrcs);

                    // The three header parts go to offsets 0, 4 and 8, right in front of the
                    // payload at offset 12.
                    System.arraycopy(payloadtypes, 0, incomming, 0, payloadtypes.length);
                    int pos = payloadtypes.length;
                    System.arraycopy(timestamps, 0, incomming, pos, timestamps.length); pos += timestamps.length;
                    System.arraycopy(ssrcs, 0, incomming, pos, ssrcs.length);

                    if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
                    {
                        // With no videoSender the packet is dropped, but marker is still cleared
                        // and the loop goes on; without PhoneService or its stack, the loop ends.
                        if (PhoneService.instance.sipStack.videoSender!=null) PhoneService.instance.sipStack.videoSender.send(incomming, 12+r);
                        marker = false;
                    }
                    else break;

            }

            AppCore.getInstance().log(5,"EVENT,video recorder thread finished  ["+SipConfig.toText(cnt)+"]");

        }
         catch (Throwable _ex)

        {
            // Any other failure ends the thread with a log entry that carries the packet count.
            AppCore.getInstance().log(2,"videocamera startVideoRecording Thread on run()  ["+SipConfig.toText(cnt)+"]", _ex);
        }
    }
}
