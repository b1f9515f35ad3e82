/*
 * Walks start-up with the expansion zip in place, one frame at a time until the intro video
 * exists. At each new loading stage it prints the view tree and the deduplicated log to the real
 * console. It then ends the video by hand and checks that the loading layout has gone.
 */
package com.calvotor.ssasr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: DemoActivity under Robolectric with the backend stand-in up and the expansion zip in
 * place, its renderer driven frame by frame; prints what the screen shows at each loading stage.
 */
@RunWith(host.AppRunner.class)
public class GameStartTest {
    /**
     * Maps the top-left pixel colour of each raw image to its resource name. Images sharing that
     * colour overwrite one another.
     */
    final Map<Integer, String> art = new HashMap<Integer, String>();

    @Test
    public void start() throws Exception {
        GameHost host = new GameHost(true);
        for (Field f : R.raw.class.getFields())
            art.put(BitmapFactory.decodeResource(host.activity.getResources(), f.getInt(null)).getPixel(0, 0), f.getName());
        String stages = "";
        // The loop is capped at 1000 frames and ends as soon as DemoActivity creates the video.
        for (int frame = 0; frame < 1000 && DemoActivity.video == null; frame++) {
            host.frames(1);
            // A stage is added only when it differs from the last digit recorded, so 12345678
            // means each of the eight stages appeared once, in order.
            if (!stages.endsWith("" + host.renderer.loadingStage)) {
                stages += host.renderer.loadingStage;
                show(host, "frame " + frame + ", loading stage " + host.renderer.loadingStage);
            }
        }
        assertEquals("12345678", stages);
        // The shadow video never finishes by itself, so its completion listener is called
        // directly.
        shadowOf(DemoActivity.video).getOnCompletionListener().onCompletion(null);
        host.frames(3);
        show(host, "the intro video has ended");
        assertTrue(DemoActivity.isNoVideoPlaying() && DemoRenderer.loadingLayout == null);
    }

    void show(GameHost host, String when) {
        StringBuilder screen = new StringBuilder();
        describe(host.activity.findViewById(android.R.id.content), screen);
        GameHost.console.println("== " + when + "\nscreen:" + screen);
        String last = "";
        int times = 0;
        // Collapses runs of equal lines, so a, a, a, b prints a  x3 and then b. The added newline
        // and the -1 limit leave a final empty element that differs from the last real line, which
        // flushes that line's run.
        for (String line : (GameHost.printed() + "\n").split("\n", -1)) {
            if (!line.equals(last) && times > 0)
                GameHost.console.println(last + (times > 1 ? "  x" + times : ""));
            times = line.equals(last) ? times + 1 : 1;
            last = line;
        }
    }

    void describe(View view, StringBuilder out) {
        out.append(' ').append(view.getClass().getSimpleName());
        if (view instanceof ImageView && ((ImageView)view).getDrawable() instanceof BitmapDrawable)
            out.append('(').append(art.get(((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap().getPixel(0, 0)))
                    .append(" alpha ").append(((ImageView)view).getImageAlpha()).append(')');
        if (view instanceof VideoView)
            out.append('(').append(shadowOf((VideoView)view).getVideoURIString()).append(')');
        // Runs one step past the last child to close the list. A group with no children gets [],
        // and otherwise ] follows the last child, e.g. FrameLayout [ ImageView(...) ].
        for (int i = 0; view instanceof ViewGroup && i <= ((ViewGroup)view).getChildCount(); i++)
            if (i < ((ViewGroup)view).getChildCount())
                describe(((ViewGroup)view).getChildAt(i), out.append(i == 0 ? " [" : ""));
            else
                out.append(i == 0 ? " []" : " ]");
    }
}
