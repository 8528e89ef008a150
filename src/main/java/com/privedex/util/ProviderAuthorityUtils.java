/*
 * Appends ".contentprovider" to the running package name, so com.example.app gives
 * com.example.app.contentprovider.
 */
package com.privedex.util;

import android.content.Context;

// ContentProvider authority derived from the package name
public class ProviderAuthorityUtils {

    public static String getProviderAuthority(Context context) {
        return context.getPackageName() + ".contentprovider";
    }
}
