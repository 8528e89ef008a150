// Stand-in for Play services' Status (not served): a call's status, itself a Result.
package com.google.android.gms.common.api;

/**
 * Has no status code or isSuccess(), unlike the real Status.
 */
public final class Status implements Result {
}
