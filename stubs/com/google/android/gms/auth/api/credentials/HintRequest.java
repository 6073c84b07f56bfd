/*
 * Part of the stand-in for Google's credentials API (the phone-number hint picker): what the
 * picker is asked to offer.
 */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {

    final CredentialPickerConfig pickerConfig;
    final boolean phoneNumberIdentifierSupported;

    HintRequest(CredentialPickerConfig pickerConfig, boolean phoneNumberIdentifierSupported) {
        this.pickerConfig = pickerConfig;
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public static class Builder {
        private CredentialPickerConfig pickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean phoneNumberIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig pickerConfig) {
            this.pickerConfig = pickerConfig;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phoneNumberIdentifierSupported = supported;
            return this;
        }

        /**
         * This stub ignores the argument, unlike Google's builder, which records whether the
         * picker should also return an ID token.
         */
        public Builder setIdTokenRequested(boolean requested) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest(pickerConfig, phoneNumberIdentifierSupported);
        }
    }
}
