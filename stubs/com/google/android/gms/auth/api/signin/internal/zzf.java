// Stand-in for Play services' sign-in client (auth signin internal zzf, not served): holds the
// sign-in service (zzo()) and the sign-in options (zzo_3()).
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;

class zzf implements Api.AnyClient {
    private final zzt service;
    private final Object signInOptions;

    zzf(zzt service, Object signInOptions) {
        this.service = service;
        this.signInOptions = signInOptions;
    }

    zzt zzo() {
        return service;
    }

    Object zzo_3() {
        return signInOptions;
    }
}
