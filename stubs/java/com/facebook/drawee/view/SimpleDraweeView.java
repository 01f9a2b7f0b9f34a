/*
 * Stand-in for the image library's image view, as the forum screens call it: shows the image of
 * the controller set, a drawable resource at once or an image loaded from its URI off the main
 * thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.imagepipeline.l.b_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(final Controller controller) {
        this.controller = controller;
        if (controller.request.uri == null) {
            setImageResource(controller.request.resId);
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.w("SimpleDraweeView", "image not loaded: " + controller.request.uri, ex);
                }
            }
        }).start();
    }

    /** What the view shows: one request. */
    public static final class Controller {
        public final b_2 request;

        public Controller(b_2 request) {
            this.request = request;
        }
    }
}
