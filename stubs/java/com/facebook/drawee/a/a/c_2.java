/*
 * Stand-in for the image library's controller builder, as the forum screens call it: a(request)
 * sets the image to show, c() builds the controller. a(boolean) and a(old controller) are taken so
 * the callers' chains compile; this stand-in plays no animations and SimpleDraweeView drops the
 * loads of a replaced controller itself.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean animations) {
        return this;
    }

    public c_2 a(SimpleDraweeView.Controller oldController) {
        return this;
    }

    public SimpleDraweeView.Controller c() {
        return new SimpleDraweeView.Controller(request);
    }
}
