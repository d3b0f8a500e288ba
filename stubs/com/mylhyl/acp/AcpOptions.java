/*
 * Stand-in for the Acp permission library's options (a small working replacement): the
 * permissions asked for and the texts of the rationale and denied dialogs.
 */
package com.mylhyl.acp;

public class AcpOptions {
    String[] permissions;
    String rationalMessage;
    String rationalBtn;
    String deniedMessage;
    String deniedCloseBtn;

    public static class Builder {
        private final AcpOptions options = new AcpOptions();

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            options.rationalMessage = rationalMessage;
            return this;
        }

        public Builder setRationalBtn(String rationalBtn) {
            options.rationalBtn = rationalBtn;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            options.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            options.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public AcpOptions build() {
            return options;
        }
    }
}
