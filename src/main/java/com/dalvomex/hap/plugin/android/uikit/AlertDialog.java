/*
 * Wraps the platform's AlertDialog.Builder and turns each button's click listener into a plain
 * Runnable, so callers never handle the dialog or the button index. The setters return this for
 * chaining, and show builds and displays the dialog.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.content.Context;

/**
 * A question with a negative and a positive button, each running its action.
 */
public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setNegativeButton(String text, Runnable action) {
            // A null action fails only when the button is clicked, not here. The platform closes
            // the dialog after the click.
            builder.setNegativeButton(text, (dialog, which) -> action.run());
            return this;
        }

        public Builder setPositiveButton(String text, Runnable action) {
            builder.setPositiveButton(text, (dialog, which) -> action.run());
            return this;
        }

        public android.app.AlertDialog show() {
            return builder.show();
        }
    }
}
