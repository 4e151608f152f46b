package kr.co.sysabex;

import android.os.Bundle;

/** The in-app browser (MoaTvActivity) for a page the web asks for, with its title on top. */
public class PopupWebviewActivity extends MoaTvActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after MoaTvActivity's setup; only the title line differs.
        top_title.setText(getIntent().getStringExtra("title"));
    }
}
