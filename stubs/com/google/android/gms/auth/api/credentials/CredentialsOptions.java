/*
 * Part of the stand-in for Google's credentials API (the phone-number hint picker): the client's
 * options.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialsOptions {

    public static class Builder {
        public Builder forceEnableSaveDialog() {
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions();
        }
    }
}
