/*
 * Stand-in for the Acp permission library (a small working replacement). Permissions already
 * granted answer onGranted at once; otherwise the rationale dialog leads to the system request,
 * made by a headless fragment so that the answer comes back here.
 */
package com.mylhyl.acp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private final Activity mActivity;

    private Acp(Activity activity) {
        mActivity = activity;
    }

    public static Acp getInstance(Context context) {
        // The context is cast to Activity, so anything else throws here, unlike Acp, which takes
        // any Context.
        return new Acp((Activity) context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(options.rationalMessage)
                .setCancelable(false)
                .setPositiveButton(options.rationalBtn, (dialog, which) -> {
                    RequestFragment fragment = new RequestFragment();
                    fragment.options = options;
                    fragment.listener = listener;
                    fragment.requested = missing;
                    mActivity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitNow();
                    fragment.requestPermissions(missing.toArray(new String[0]), RequestFragment.REQUEST_CODE);
                })
                .show();
    }

    /** Asks the system for the permissions and hands the answer to the listener. */
    public static class RequestFragment extends Fragment {
        static final String TAG = "AcpRequest";
        static final int REQUEST_CODE = 0xACB;
        AcpOptions options;
        AcpListener listener;
        List<String> requested;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = new ArrayList<>(requested);
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    denied.remove(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                listener.onGranted();
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setMessage(options.deniedMessage)
                    .setPositiveButton(options.deniedCloseBtn, null)
                    .show();
            listener.onDenied(denied);
        }
    }
}
