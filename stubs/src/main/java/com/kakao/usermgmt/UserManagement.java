// Stand-in for the Kakao SDK v1 sign-in service (not served): logout and the signed-in user's id.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {

    private static final UserManagement INSTANCE = new UserManagement();

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    /**
     * The keys are ignored; the SDK requests those properties.
     */
    public void me(List<String> keys, MeV2ResponseCallback callback) {
        Long id = Session.getCurrentSession().getUserId();
        if (id == null) {
            callback.onSessionClosed(new ErrorResult("session closed"));
        } else {
            callback.onSuccess(new MeV2Response(id));
        }
    }
}
