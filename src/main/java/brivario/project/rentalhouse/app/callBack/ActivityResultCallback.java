/*
 * Receives the outcome of a started activity: onSuccess with the returned Intent, or onCancel.
 */
package brivario.project.rentalhouse.app.callBack;

import android.content.Intent;

public interface ActivityResultCallback {
    void onSuccess(Intent data);

    void onCancel();
}
