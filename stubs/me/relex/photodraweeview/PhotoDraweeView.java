/*
 * Stand-in for PhotoDraweeView (me.relex:photodraweeview, not served here): a Fresco
 * SimpleDraweeView that shows the photo at a Uri. The library's pinch-zoom gestures are not
 * reproduced. Not the library's implementation.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoUri(Uri uri) {
        setImageURI(uri);
    }
}
