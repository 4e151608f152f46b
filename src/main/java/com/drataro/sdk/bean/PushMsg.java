package com.drataro.sdk.bean;

import android.os.Bundle;

/**
 * A received push as the receiver puts it into extras; a missing field is null.
 */
public class PushMsg {
    public String msgId;
    public String notiTitle;
    public String notiMsg;
    public String msgType;
    public String message;
    public String sound;
    public String notiImg;
    public String data;

    public PushMsg(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        msgId = bundle.getString("i");
        notiTitle = bundle.getString("notiTitle");
        notiMsg = bundle.getString("notiMsg");
        msgType = bundle.getString("t");
        message = bundle.getString("message");
        sound = bundle.getString("sound");
        notiImg = bundle.getString("notiImg");
        data = bundle.getString("d");
    }

    @Override
    public String toString() {
        return "PushMsg{msgId=" + msgId + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg + ", msgType=" + msgType
                + ", message=" + message + ", sound=" + sound + ", notiImg=" + notiImg + ", data=" + data + "}";
    }
}
