// Stand-in for Play services' sign-in callbacks (auth signin internal zzo, not served): tied to
// the call (zzl) that asked.
package com.google.android.gms.auth.api.signin.internal;

final class zzo {
    private final zzn call;

    zzo(zzn call) {
        this.call = call;
    }
}
