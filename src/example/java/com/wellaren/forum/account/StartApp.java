package com.wellaren.forum.account;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.family.fun.pack.R;
import com.wellaren.activity.MainActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start command's example, not a test: the forum stand-in server with stubs/server's data on
 * the port of the shipped settings, then MainActivity as Android would start it, with Robolectric
 * as the host. Prints the texts on the screen and writes target/main-activity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ForumTestCase {
    @Test
    public void start() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/forum-data.json")), StandardCharsets.UTF_8);
        server = new ForumServer(data, Uri.parse(app.metadataManager.metadata.ForumUrl).getPort());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        // Fresco loads the avatar on its own threads, then fades it in as the screen is drawn.
        SimpleDraweeView avatar = main.findViewById(R.id.card_header_ico);
        for (int wait = 0; wait < 50 && !avatar.getHierarchy().hasImage(); wait++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("The account screen shows:");
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Its picture: target/main-activity.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
