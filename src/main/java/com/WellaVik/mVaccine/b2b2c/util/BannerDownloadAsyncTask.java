/*
 * Downloads banner images in the background, one for each name passed to execute, by appending the
 * name to baseUrl and decoding an HTTP 200 body as a Bitmap. Each decoded image is also written as
 * a PNG into the app cache directory under its name. On the main thread, the whole list goes to
 * the BannerCallback together with the imageKey given at construction. That list includes null
 * entries for failed downloads.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class BannerDownloadAsyncTask extends AsyncTask<String, Integer, List> {
    private static String TAG = "";
    private BannerCallback listener;
    private String imageKey;
    private String baseUrl = "";
    private Context context;
    /**
     * The stream, bitmap, connection and response code are instance fields reused by every
     * downloadBitmap call, so they hold the values from the last name processed.
     */
    private InputStream is = null;
    private Bitmap img = null;
    private HttpURLConnection conn = null;
    private int responseCode = -1;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List doInBackground(String... params) {
        int count = params.length;
        List<Bitmap> list = new ArrayList<Bitmap>();
        // A failed download still adds null, so index i of the list always matches params[i].
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = downloadBitmap(params[i]);
            list.add(bitmap);
            // 파일로 저장
            if (saveBitmap(bitmap, params[i])) {
                VLog.log(TAG, ConfigStringDecoder
                        .getStringResource("") + params[i]);
            } else {
                VLog.log(TAG, RootingCheckThread.unscramble("") + params[i]);
            }
        }
        return list;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(List list) {
        super.onPostExecute(list);
        // 화면 갱신
        if (list.size() > 0) {
            listener.onSetBannerImage(imageKey, list);
        }
    }

    public BannerDownloadAsyncTask(Context ctx, String imageKey,
                                   BannerCallback cb) {
        listener = cb;
        this.imageKey = imageKey;
        context = ctx;
    }

    private boolean saveBitmap(Bitmap bmpResult, String fileName) {
        boolean isSuccessful = false;
        // a failed download leaves nothing to save
        if (bmpResult == null) {
            return isSuccessful;
        }
        String path = context.getCacheDir().getAbsolutePath();
        path = path + "";
        path = path.concat(fileName);
        File file = new File(path);
        FileOutputStream out;
        try {
            // createNewFile returns false for an existing file, and that result is ignored; the
            // FileOutputStream then overwrites the file.
            file.createNewFile();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 is ignored here.
            bmpResult.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            isSuccessful = true;
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        return isSuccessful;
    }

    private Bitmap downloadBitmap(String imageName) {
        URL url = null;
        try {
            String urlAddress = baseUrl + imageName;
            url = new URL(urlAddress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            responseCode = conn.getResponseCode();
            // Any status other than 200 returns null without reading the body. decodeStream also
            // returns null for data it cannot decode, and an IOException disconnects and returns
            // null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                img = BitmapFactory.decodeStream(is);
                is.close();
                VLog.log(TAG, ConfigStringDecoder
                        .getStringResource("") + imageName);
                return img;
            } else {
                VLog.log(TAG, RootingCheckThread.unscramble("") + imageName);
                return null;
            }
        } catch (IOException exc) {
            VLog.log(TAG, ConfigStringDecoder.getStringResource(""));
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
