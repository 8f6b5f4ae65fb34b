/*
 * Shows a reservation's photos one at a time in a dialog, with left and right buttons that step
 * through the list and wrap around at either end. The photo list comes from the "photos" argument.
 * The imageIndex field, shared by both click listeners, picks which photo's url is loaded into the
 * drawee view. When the view is built, and after each button press, an arrow icon is shown, then
 * after half a second it fades out over one second and is removed from layout.
 */
package com.galrodor.resortnavigator.reservations;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Photo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class PhotoDialog extends DialogFragment {

    private ImageView navigate_left;
    private ImageView navigate_right;
    /**
     * Both click listeners read and update this index, so left and right presses move through the
     * same position. It starts at 0, so the first photo shows first.
     */
    private int imageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list must hold at least one photo because the first one is read at once.
        // ReservationDetailActivity opens this dialog only when the reservation has a non-empty
        // photo list.
        final ArrayList<Photo> photos = getArguments().getParcelableArrayList("photos");

        View rootView = inflater.inflate( R.layout.dialog_photos, container, false);

        getDialog().setTitle(getString(R.string.dialog_photos_title));

        navigate_left = (ImageView) rootView.findViewById(R.id.navigate_left);
        navigate_right = (ImageView) rootView.findViewById(R.id.navigate_right);
        RelativeLayout leftButton = (RelativeLayout) rootView.findViewById(R.id.button_left);
        RelativeLayout rightButton = (RelativeLayout) rootView.findViewById(R.id.button_right);

        Uri uri = Uri.parse(photos.get(imageIndex).getUrl());
        final SimpleDraweeView draweeView = (SimpleDraweeView) rootView.findViewById(R.id.drawee);
        draweeView.setImageURI(uri);

        // Both arrows flash when the dialog opens, so both directions are hinted before any press.
        displayNavigation(navigate_left);
        displayNavigation(navigate_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stepping left wraps around: with 3 photos, index 0 goes to 2, and any other
                // index drops by one.
                if (imageIndex != 0)
                    imageIndex--;
                else
                    imageIndex = photos.size() - 1;

                Uri newUri = Uri.parse(photos.get(imageIndex).getUrl());
                draweeView.setImageURI(newUri);

                // Only the arrow on the side that was pressed flashes again.
                displayNavigation(navigate_left);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stepping right wraps around: with 3 photos, index 2 (size - 1) goes back to 0,
                // and any other index rises by one.
                if (imageIndex < photos.size() - 1)
                    imageIndex++;
                else
                    imageIndex = 0;

                Uri newUri = Uri.parse(photos.get(imageIndex).getUrl());
                draweeView.setImageURI(newUri);

                displayNavigation(navigate_right);
            }
        });

        return rootView;
    }

    /**
     * The Handler is built on the calling thread's looper, which is the UI thread here, so the
     * fade starts on that thread 500 ms later. Each call posts its own delayed fade, so rapid
     * presses queue several fades.
     */
    private void displayNavigation(final ImageView imageView)
    {
        imageView.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutAndHideImage(imageView);
            }
        }, 500 );
    }

    /**
     * The view is set GONE when the animation ends. A plain AlphaAnimation without fill-after
     * returns the view to full opacity when it ends, so without this the arrow would reappear.
     */
    private void fadeOutAndHideImage(final ImageView iv)
    {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                iv.setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

        iv.startAnimation(fadeOut);
    }

}
