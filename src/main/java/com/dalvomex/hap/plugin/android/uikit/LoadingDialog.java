/*
 * The Builder creates the ProgressDialog at once and makes it non-cancelable. Back and outside
 * touches do not close it; only dismiss or showError do.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog with a message; showError closes it and tells the error in a toast.
 */
public class LoadingDialog {

    public static class Builder {
        private final Context context;
        private final ProgressDialog dialog;

        public Builder(Context context) {
            this.context = context;
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder show() {
            dialog.show();
            return this;
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public void showError(String message) {
            // The dialog closes before the toast. The toast is skipped when the context is null.
            dialog.dismiss();
            IToast.show(context, message);
        }
    }
}
