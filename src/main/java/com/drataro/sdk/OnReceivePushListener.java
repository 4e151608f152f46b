/*
 * A host app registers this callback through PMS.setOnReceivePushListener to receive push data.
 */
package com.drataro.sdk;

import android.content.Context;
import android.os.Bundle;

public interface OnReceivePushListener {

    boolean onReceive(Context context, Bundle bundle);

}
