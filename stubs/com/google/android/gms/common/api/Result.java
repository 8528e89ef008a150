// Stand-in for Play services' Result (not served): the outcome of an API call.
package com.google.android.gms.common.api;

/**
 * Lacks the real interface's getStatus().
 */
public interface Result {
}
