package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

/**
 * Common state of the API requests.
 */
public class BaseRequest implements IPMSConsts {
    protected Context mContext;
    protected APIManager apiManager;
    protected Prefs mPrefs;
    protected PMSDB mDB;
    protected boolean isComplete;

    public BaseRequest(Context context) {
        mContext = context;
        apiManager = new APIManager(context);
        mPrefs = new Prefs(context);
        mDB = PMSDB.getInstance(context);
    }
}
