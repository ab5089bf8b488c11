/*
 * Base fragment that gives every subclass the same way to report a failed AppApi call: a short
 * toast of AppApi.reason.
 */
package brivario.project.rentalhouse.app.fragment;

import androidx.fragment.app.Fragment;

import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.utils.Tools;

public class BaseFragment extends Fragment {
    /** As BaseActivity.handleError. */
    public void handleError(AppApi.AppApiResponse response) {
        Tools.Toast_S(AppApi.reason(response));
    }
}
