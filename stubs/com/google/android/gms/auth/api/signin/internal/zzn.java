// Stand-in for Play services' sign-in call base (auth signin internal zzn, not served): a call on a
// GoogleApiClient that executes against the sign-in client or fails with a Status. zzj and zzl
// (first commit) extend it; nothing calls them.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzn {
    private final GoogleApiClient googleApiClient;

    zzn(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    protected abstract Result createFailedResult(Status status);

    protected abstract void doExecute(Api.AnyClient anyClient);
}
