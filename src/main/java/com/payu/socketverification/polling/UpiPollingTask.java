/*
 * Polls a UPI push service over HTTP to learn a payment's outcome. sendRequest builds a JSON POST
 * carrying the reference id from the shared static paymentResponse and runs it as a
 * PayUNetworkAsyncTask on the thread pool; the result returns through
 * onPayuNetworkAsyncTaskResponse with the tag "VERIFY" or "FINISH". A pending verify result
 * reposts verifyRunnable on a main-looper handler after the poll interval, so verify requests
 * repeat until a final result, an error or cancellation. Final results go to
 * verifyResponseListener, and cancelCallbacks stops further polling. paymentResponse must be set
 * before any request is sent.
 */
package com.payu.socketverification.polling;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.bean.SocketListenerHolder;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.IVerifyResponse;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;
import com.payu.socketverification.socket.BaseSocketVerification;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.util.Logger;
import com.payu.socketverification.util.PayUNetworkConstant;
import com.payu.socketverification.util.PayUUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpiPollingTask extends BaseSocketVerification implements PayuNetworkAsyncTaskInterface {

	/**
	 * Static, so every instance shares it; each request and each reschedule reads the reference
	 * id, push service URL and poll interval from it.
	 */
	public static SocketPaymentResponse paymentResponse;
	public IVerifyResponse verifyResponseListener;
	public PayuNetworkAsyncTaskInterface networkTaskListener;
	public String analyticsId;
	public String analyticsSource;
	public Activity activity;
	public PayUAnalytics analytics;
	/**
	 * With the default of -1 and forceCount counting up from 1, the force check does not match, so
	 * verify requests send force false unless a positive value is set.
	 */
	public int forceCountNeeded = -1;
	public int forceCount = 1;
	public Handler finishHandler;
	public Runnable finishRunnable;
	public Handler verifyHandler;
	public Runnable verifyRunnable;

	/**
	 * Removing the callbacks drops any delayed run still queued; nulling the fields makes the
	 * response handler's null checks skip rescheduling, which is what ends polling. A pair is
	 * cleared only when both its handler and runnable are non-null.
	 */
	public void cancelCallbacks() {
		if (finishHandler != null && finishRunnable != null) {
			finishHandler.removeCallbacks(finishRunnable);
			finishHandler = null;
			finishRunnable = null;
		}
		if (verifyHandler != null && verifyRunnable != null) {
			verifyHandler.removeCallbacks(verifyRunnable);
			verifyHandler = null;
			verifyRunnable = null;
		}
	}

	/**
	 * The instance registers itself as the network listener, and both handlers are bound to the
	 * main looper, so the delayed runnables run on the UI thread.
	 */
	public UpiPollingTask() {
		this.networkTaskListener = this;
		this.finishHandler = new Handler(Looper.getMainLooper());
		this.verifyHandler = new Handler(Looper.getMainLooper());
		this.finishRunnable = new Runnable() {
			@Override
			public void run() {
				sendRequest("FINISH");
			}
		};
		this.verifyRunnable =  new Runnable() {
			@Override
			public void run() {
				Logger.log("Post Delayed... ");
				sendRequest("VERIFY");
			}
		};
	}

	public final void sendRequest(String requestType){
		PayUNetworkAsyncTaskData payUNetworkAsyncTaskData = new PayUNetworkAsyncTaskData();
		payUNetworkAsyncTaskData.setHttpMethod("POST");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("payuId",paymentResponse.getReferenceId());
		} catch (JSONException e) {
			Logger.log(e.getMessage());
			PayUSocketEventListener payUSocketEventListener = SocketListenerHolder.SINGLETON.listener;
			if (null != payUSocketEventListener) {
				payUSocketEventListener.errorReceived(1003, "Parsing "+e.getMessage());
			}
			cancelCallbacks();
			e.printStackTrace();
		}
		if (requestType.equals("VERIFY")) {
			payUNetworkAsyncTaskData.setUrl(paymentResponse.getPushServiceUrl() + "/upi/verify");
			Logger.log("Force Count Needed " + forceCountNeeded);
			Logger.log("Force Count current " + forceCount);
			// Once the attempt counter reaches forceCountNeeded, send force=true and start counting again
			if (forceCount == forceCountNeeded) {
				// Example: with forceCountNeeded set to 3, the first two verify calls send force
				// false and raise forceCount to 3; the third sends force true and resets it to 1,
				// so every third verify is forced.
				forceCount = 1;
				try {
					jsonObject.put("force", true);
				} catch (JSONException e) {
					e.printStackTrace();
					PayUSocketEventListener payUSocketEventListener = SocketListenerHolder.SINGLETON.listener;
					if (null != payUSocketEventListener) {
						payUSocketEventListener.errorReceived(1003, "Verify Polling "+e.getMessage());
					}
					cancelCallbacks();
				}
			} else {
				try {
					jsonObject.put("force", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				forceCount++;
			}
		} else {
			// Any request type other than "VERIFY" is sent as a finish. Analytics are logged only
			// while the activity is still alive, because its application context is needed to
			// build the event.
			if (activity != null
					&& !activity.isFinishing()
					&& !activity.isDestroyed()) {
				analytics.log(PayUUtil.buildAnalytics(activity.getApplicationContext(),
						"upi_socket",
						"finish_using_http",
						null,
						this.analyticsId,
						this.analyticsSource));
			}
			payUNetworkAsyncTaskData.setUrl(paymentResponse.getPushServiceUrl() + "/upi/finish");
		}
		payUNetworkAsyncTaskData.setPostData(String.valueOf(jsonObject));
		payUNetworkAsyncTaskData.setContentType("application/json");
		prepareNetworkCall(payUNetworkAsyncTaskData,requestType);
	}

	private void prepareNetworkCall(PayUNetworkAsyncTaskData payuNetworkAsyncTaskData, String tag) {
		// The tag travels with the task and comes back in the response callback, where it selects
		// the VERIFY or FINISH branch.
		PayUNetworkAsyncTask payuNetworkAsyncTask = new PayUNetworkAsyncTask(networkTaskListener, tag);
		payuNetworkAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payuNetworkAsyncTaskData);
	}

	@Override
	public void onPayuNetworkAsyncTaskResponse(String networkResponse, String tag) {
		// Without a verify listener every response is ignored, including the FINISH branch that
		// closes the activity.
		if (verifyResponseListener != null) {
			switch (tag) {
			case "VERIFY":
				// A null verify response schedules nothing, so polling stops at that point.
				if (null != networkResponse) {
					try {
						JSONObject jsonObject = new JSONObject(networkResponse);
						if (jsonObject.has("result")) {
							// The result is lowercased before the pending-list lookup. A pending
							// result reschedules after the interval in seconds; for example an
							// interval of "5" gives a 5000 ms delay.
							if (PayUNetworkConstant.PENDING_STATUS_LIST.contains(jsonObject.get("result")
									.toString()
									.toLowerCase())) {
								if (verifyRunnable != null) {
									if (verifyHandler != null) {
										verifyHandler.postDelayed(verifyRunnable,
												Long.parseLong(paymentResponse.getUpiServicePollInterval())
														* 1000);
									}
								}
							} else {
								if (verifyResponseListener != null) {
									verifyResponseListener.getVerifyResponse(true,
											PayUUtil.getResultMessage(jsonObject.get("result")
													.toString()));
									cancelCallbacks();
								}
							}
						} else {
							// A response without a "result" key is treated like a pending one and
							// polled again.
							if (verifyRunnable != null) {
								if (verifyHandler != null) {
									verifyHandler.postDelayed(verifyRunnable,
											Long.parseLong(paymentResponse.getUpiServicePollInterval())
													* 1000);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						PayUSocketEventListener payUSocketEventListener = SocketListenerHolder.SINGLETON.listener;
						if (null != payUSocketEventListener) {
							payUSocketEventListener.errorReceived(1003, e.getMessage());
						}
						Logger.log("Jsonexception " + e.getMessage());
						cancelCallbacks();
					}
				}
				break;
			case "FINISH":
				// A finish resets the force counter so the next verify cycle starts counting from
				// 1.
				forceCount = 1;
				Logger.log("Finish response " + networkResponse);
				try {
					// A null response is turned into a JSONException so it reaches the same error
					// report as unparsable JSON.
					if (null == networkResponse) {
						throw new JSONException("No response");
					}
					JSONObject result = new JSONObject(networkResponse);
					if (result.has("result")) {
						if (PayUNetworkConstant.PENDING_STATUS_LIST.contains(result.get("result")
								.toString()
								.toLowerCase())) {
							if (verifyRunnable != null) {
								if (verifyHandler != null) {
									verifyHandler.postDelayed(verifyRunnable,
											Long.parseLong(paymentResponse.getUpiServicePollInterval())
													* 1000);
								}
							}
						} else {
							if (verifyResponseListener != null) {
								verifyResponseListener.getVerifyResponse(true,
										PayUUtil.getResultMessage(result.get("result").toString()));
								cancelCallbacks();
							}
						}
					}
				} catch (JSONException e) {
					PayUSocketEventListener payUSocketEventListener = SocketListenerHolder.SINGLETON.listener;
					if (null != payUSocketEventListener) {
						payUSocketEventListener.errorReceived(1003, "Server Error while finishing");
					}
					e.printStackTrace();
				}
				// Whatever the finish response held, callbacks are cleared and the activity is
				// closed if still alive, so a finish always ends the flow.
				cancelCallbacks();
				if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
					activity.finish();
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onTranscationCancelled() {
		// Polling is stopped before the shared socket listener is told of the cancellation.
		cancelCallbacks();
		PayUSocketEventListener payUSocketEventListener = SocketListenerHolder.SINGLETON.listener;
		if (null != payUSocketEventListener) {
			payUSocketEventListener.transactionCancelled();
		}
	}
}
