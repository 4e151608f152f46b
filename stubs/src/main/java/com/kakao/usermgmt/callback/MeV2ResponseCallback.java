// Stand-in for the Kakao SDK v1 sign-in service (not served): the answer to a request for the user's data.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback {
    public void onFailure(ErrorResult errorResult) {
    }

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onSuccess(MeV2Response result);
}
