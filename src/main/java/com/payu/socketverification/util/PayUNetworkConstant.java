package com.payu.socketverification.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * The socket verification's constants.
 */
public final class PayUNetworkConstant {
    private PayUNetworkConstant() {
    }

    // Payment results that are not final yet, in lower case
    public static final Collection<String> PENDING_STATUS_LIST = Arrays.asList("pending", "in progress");
}
