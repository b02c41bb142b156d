package com.alvemex.Library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Image getter for Html.fromHtml: each <img> gets an empty drawable at once, Picasso loads the
 * image, and when it arrives the drawable takes it and the TextView's text is set again so it is
 * laid out and drawn with the image.
 */
public class URLImageParser implements Html.ImageGetter {
    private TextView container;
    private Context context;

    /**
     * Picasso keeps only weak references to targets, so pending ones are held here until loaded.
     */
    private final Set<Target> targets = new HashSet<>();

    public URLImageParser(TextView container, Context context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                urlDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                urlDrawable.drawable = drawable;

                // Setting the same text again makes the TextView measure and draw the spans anew.
                container.setText(container.getText());
                targets.remove(this);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        targets.add(target);
        Picasso.get().load(source).into(target);

        return urlDrawable;
    }

    /**
     * Empty until the image arrives, then draws it.
     */
    private static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
