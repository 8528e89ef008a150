/*
 * Sign-in API call that, once run, sends a request through the zzt service from the client's
 * zzo(), along with the client's zzo_3() value, and gets its result back through a zzm callback.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzj extends zzn {

    zzj(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final Result createFailedResult(Status status) {
        // On failure the Status itself serves as the result.
        return status;
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) {
        zzf signInClient = (zzf) anyClient;
        ((zzt) signInClient.zzo()).zzd(new zzm(this), signInClient.zzo_3());
    }
}
