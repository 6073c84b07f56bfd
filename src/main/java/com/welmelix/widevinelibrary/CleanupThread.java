/*
 * Runs the device-time check off the calling thread and reports the result to a Handler. A
 * detected clock rollback posts MESSAGE_TIME_MODIFIED. If the license database cannot be opened,
 * its "admin" entries are wiped and MESSAGE_DECRYPT_ERROR is posted. The thread's own database
 * handle is closed when run ends.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class CleanupThread extends Thread {
	
	public Context context = null;
	public Handler handler = null;
	public LicenseDatabase database = null;
	
	public CleanupThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		
		try {
			// If opening fails, database stays null, so a later decrypt error returns without
			// clearing anything or notifying the handler.
			database = new LicenseDatabase(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int MESSAGE_TIME_MODIFIED = 1;
	public static final int MESSAGE_DECRYPT_ERROR = 2;
	
	@Override
	public void run() {
		try {
			UrlUtils.checkDeviceTime(context);

		} catch (DatabaseDecryptException e) {		
			
			// Cleanup database

			if(database != null) {
				database.clear("admin");
			} else {
				return;
			}

			if(handler != null) {
				Message result = new Message();
				result.what = MESSAGE_DECRYPT_ERROR;
				result.obj = e;
				handler.sendMessage(result);
			} else {
				e.printStackTrace();
			}

			
		} catch (DetectedDeviceTimeModifiedException e) {

			if(handler != null) {
				Message result = new Message();
				result.what = MESSAGE_TIME_MODIFIED;
				result.obj = e;
				handler.sendMessage(result);
			} else {
				e.printStackTrace();
			}

		} finally {		
			if(database != null) {
				database.close();
			}
		}		

	}

}
