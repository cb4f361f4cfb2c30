/*
 * Inflates the guide layout into this RelativeLayout and wires its start image to the given
 * listener; with a null listener the image is hidden, so no tap target appears.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.myphone.R;

public class GuideView extends RelativeLayout {

    private ImageView imageView;

    public GuideView(Context context, OnClickListener clickListener) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.guide_view, this);

        imageView = (ImageView) findViewById(R.id.image_view_guide_view_start);
        if (null != clickListener) {
            imageView.setOnClickListener(clickListener);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

}
