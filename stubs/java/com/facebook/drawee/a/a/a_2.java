/*
 * Stand-in for the image library's entry point, as the forum screens call it: a.b() gives a new
 * controller builder.
 */
package com.facebook.drawee.a.a;

public final class a_2 {
    private a_2() {
    }

    public static final class a {
        private a() {
        }

        public static c_2 b() {
            return new c_2();
        }
    }
}
