/*
 * Holds a partial wake lock while request() sends an HTTP GET through HttpConnection, and
 * StatusRequestHandle releases the lock when the connection posts its start, error or success
 * message. onCreate must run first, because it creates the lock.
 */
package com.sollalia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.gj.test.R;
import com.sollalia.asynchttp.HttpConnection;

public class MainActivity extends Activity{
	private static final String LOGTAG = "GJTC";
	private static final String url = "";
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private Context mContext;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainActivity");

	}

	public void request()
	{
		try {
			if (wl != null) 
			{  
				wl.acquire();  
				// With reference counting off, one release() in the handler frees the lock however
				// many times request() acquired it.
				wl.setReferenceCounted(false);  
			}  

			handler = new StatusRequestHandle();
			// The handler is created fresh for each call and receives the connection's status
			// messages.
			new HttpConnection(handler).get(url,null,null,mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public class StatusRequestHandle extends Handler 
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {

			// The lock is released at the first status message; later messages release again, and
			// that has no effect once the lock is free.
			case HttpConnection.DID_START:
				if (wl != null) {
	                wl.release();  
	                }  
				break;

			case HttpConnection.DID_ERROR:
				if (wl != null) {
	                wl.release();  
	                }  
				break;

			case HttpConnection.DID_SUCCEED:
				if (wl != null) {
	                wl.release();  
	                }  
				break;

			default:
				break;
			}
		}
	}

}
