/*
 * Part of the stand-in for Google's credentials API (the phone-number hint picker): how the
 * picker shows itself.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    final boolean showCancelButton;

    CredentialPickerConfig(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public static class Builder {
        private boolean showCancelButton = true;

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton);
        }
    }
}
