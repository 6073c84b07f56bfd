package com.payu.socketverification.socket;

/**
 * A UPI payment waiting for its status: its reference id, the push service that knows the status
 * (the setting payu.pushServiceUrl, by default on this machine) and the seconds between checks.
 */
public class SocketPaymentResponse {
    private final String referenceId;
    private final String pushServiceUrl = System.getProperty("payu.pushServiceUrl", "http://127.0.0.1:8080");
    private final String upiServicePollInterval;

    public SocketPaymentResponse(String referenceId, String upiServicePollInterval) {
        this.referenceId = referenceId;
        this.upiServicePollInterval = upiServicePollInterval;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getPushServiceUrl() {
        return pushServiceUrl;
    }

    public String getUpiServicePollInterval() {
        return upiServicePollInterval;
    }
}
