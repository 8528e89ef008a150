// Stand-in for Play services' sign-in service (auth signin internal zzt, not served): the two
// service calls that zzj (zzd) and zzl (zze) make, each answering to the given callbacks.
package com.google.android.gms.auth.api.signin.internal;

interface zzt {
    void zzd(zzm callbacks, Object signInOptions);

    void zze(zzo callbacks, Object signInOptions);
}
