// Stand-in for Play services' GoogleApiClient (com.google.android.gms:play-services-base, not
// served): the client a sign-in call (zzj, zzl) runs against. Nothing in the app creates one.
package com.google.android.gms.common.api;

/**
 * Declares none of the real class's members, such as connect() and disconnect().
 */
public abstract class GoogleApiClient {
}
