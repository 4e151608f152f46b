// Stand-in for the TedImagePicker library (not served): the system's picker, handing back the images the user picks.
package gun0912.tedimagepicker.builder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import gun0912.tedimagepicker.TedImagePickerActivity;

public class TedImagePicker {

    public interface OnMultiSelectedListener {
        void onSelected(List<? extends Uri> uriList);
    }

    private final Context context;

    private TedImagePicker(Context context) {
        this.context = context;
    }

    public static TedImagePicker with(Context context) {
        return new TedImagePicker(context);
    }

    /**
     * Ignored; the library shows or hides its camera tile.
     */
    public TedImagePicker showCameraTile(boolean show) {
        return this;
    }

    public void startMultiImage(OnMultiSelectedListener listener) {
        TedImagePickerActivity.listener = listener;
        context.startActivity(new Intent(context, TedImagePickerActivity.class));
    }
}
