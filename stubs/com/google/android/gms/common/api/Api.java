// Stand-in for Play services' Api (not served): only its AnyClient type, the client a call
// executes against.
package com.google.android.gms.common.api;

public final class Api {

    private Api() {
    }

    public interface AnyClient {
    }
}
