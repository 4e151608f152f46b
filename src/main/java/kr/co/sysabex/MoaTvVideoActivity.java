package kr.co.sysabex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video stream given in the extra "url" full screen (MoaTv links before API 28). */
public class MoaTvVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The controller lets the user pause and seek the stream.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // When playback ends, the activity finishes and the user is back at the caller; it never
        // replays.
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }
}
