/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
