/*
 * Callback that passes a permission request's code, the requested permissions and their grant
 * results.
 */
package com.privedex.recorder;

public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions,
                            int[] grantResults);
}
