/*
 * A thin builder over the AppCompat AlertDialog.Builder that takes string resource ids for the
 * title, the message and up to two buttons. create returns the built dialog without showing it.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's titled message dialog with up to two buttons; a null listener just dismisses.
 */
public class CustomDialog {
    public static class Builder {
        /**
         * Every setter forwards to this builder and returns this, so calls can be chained.
         */
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /**
         * The caller shows the result. Each create builds a new dialog from the same settings.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
