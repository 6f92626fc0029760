// Stand-in for the image slider library, which no registry serves here: it keeps the slides it is
// given and shows one plain placeholder per slide. It downloads nothing.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.denzcoskun.imageslider.constants.ScaleTypes;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerSlide;

public class ImageSlider extends LinearLayout {

    private final List<BannerSlide> slides = new ArrayList<>();

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the slides. */
    public void setImageList(List<BannerSlide> newSlides, ScaleTypes scaleType) {
        slides.clear();
        slides.addAll(newSlides);
        removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(i % 2 == 0 ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x43, 0xA0, 0x47));
            addView(placeholder, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
