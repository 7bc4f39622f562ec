/*
 * Issues a GET request while holding a partial wake lock, keeping the CPU awake until
 * HttpConnection sends its first status message. The constructor creates the lock, and request
 * acquires it and starts the connection. The inner handler releases the lock on a start, error or
 * success message.
 */
package com.sollalia.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.sollalia.asynchttp.HttpConnection;

@SuppressLint({"HandlerLeak", "Wakelock"})
public class RequestTest {
    private static final String url = "";
    private static final String LOGTAG = "GJTC";
    private Context mContext;
    private Handler handler;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    public RequestTest(Context context) {
        super();
        this.mContext = context;
        this.powerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RequestTest");
    }

    public void request() {
        try {
            if (wakeLock != null) {
                wakeLock.acquire();
                // Counting is turned off after acquiring, so one release frees the lock however
                // many messages arrive, and extra releases do nothing.
                wakeLock.setReferenceCounted(false);
            }
            // Handler() binds to the calling thread's Looper, so request must run on a thread that
            // has one.
            handler = new StatusRequestHandle();
            new HttpConnection(handler).get(url, null, null, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class StatusRequestHandle extends Handler {

        /*
		 * message.what ：当前请求状态 success or failures
		 *
		 * message.obj: 返回 request 对应服务器端的object
		 */
        @Override
        public void handleMessage(Message message) {

            // Whichever of the three messages arrives first releases the lock.
            switch (message.what) {
                case HttpConnection.DID_START:
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    break;
                case HttpConnection.DID_ERROR:
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    break;
                case HttpConnection.DID_SUCCEED:
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
