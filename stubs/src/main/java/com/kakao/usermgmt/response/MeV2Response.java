// Stand-in for the Kakao SDK v1 sign-in service (not served): the signed-in user's data.
package com.kakao.usermgmt.response;

public class MeV2Response {

    private final long id;

    public MeV2Response(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
