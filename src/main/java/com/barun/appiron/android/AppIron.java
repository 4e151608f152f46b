package com.barun.appiron.android;

import android.content.Context;

import com.eltenor.appiron.android.AppIronClient;
import com.eltenor.appiron.android.AppIronException;
import com.eltenor.appiron.android.AppIronResult;

import java.io.IOException;

/**
 * The app's name for {@link AppIronClient}: runs the client's check off the main thread, as the client demands,
 * and hands back its result as a 4-digit code ("0000" ok, the client's error code, "11xx" network failure).
 */
public class AppIron {

    private final Context context;
    private AppIronResult result;

    private AppIron(Context context) {
        this.context = context;
    }

    public static AppIron getInstance(Context context) {
        return new AppIron(context);
    }

    public String authApp(final String serverUrl) {
        // An array lets the worker thread write the code; 9999 stays if the thread never sets one.
        final String[] code = {"9999"};
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    result = AppIronClient.getInstance().authenticateApp(context, serverUrl);
                    code[0] = "0000";
                } catch (AppIronException e) {
                    // Zero-padded to four digits: code 42 gives "0042".
                    code[0] = String.format("%04d", e.getCode());
                } catch (IOException e) {
                    code[0] = "1100";
                } catch (Throwable e) {
                    code[0] = "9999";
                }
            }
        }, "AppIron");
        thread.start();
        try {
            // join() blocks the caller until the check ends and makes the worker's writes to code
            // and result visible here. If interrupted, the current code is returned while the
            // worker may still run.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return code[0];
    }

    public String getSessionId() {
        // Empty until authApp has stored a result.
        return result == null ? "" : result.getSessionId();
    }

    public String getToken() {
        return result == null ? "" : result.getToken();
    }
}
