// Stand-in for Play services' sign-in callbacks (auth signin internal zzm, not served): tied to
// the call (zzj) that asked.
package com.google.android.gms.auth.api.signin.internal;

final class zzm {
    private final zzn call;

    zzm(zzn call) {
        this.call = call;
    }
}
