/*
 * Checks the live wallpaper engine under Robolectric's legacy graphics, where the canvas shadow
 * records fills, rectangles and text as history. The helper surface lets the engine draw and hands
 * it a 480 by 800 surface; drawn then locks and posts it to reach the shadow of what was drawn.
 * The test expects a plain turqoise fill with no text while there is no data, then labelled
 * coloured bands once tasks and an unread missed call exist, and finally a band reaching the right
 * edge of a surface only 16 pixels wide.
 */
package sytazo.whoscalling.service;

import static org.junit.Assert.assertEquals;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;

/**
 * The live wallpaper draws a dash per contact with tasks and one for unprocessed calls.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WallpaperTest {

    /**
     * Gives the engine a surface of phone size, as the system does once the wallpaper shows.
     */
    private static Surface surface(WallpaperService.Engine engine) throws ReflectiveOperationException {
        // mDrawingAllowed is a private framework field, so it is set by reflection.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.set(engine, true);
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        // The holder gets a Surface backed by a SurfaceTexture so that lockCanvas has a surface to
        // work on.
        holder.mSurface = new Surface(new SurfaceTexture(0));
        // Reports 480 by 800 RGBA; the band bottoms asserted below are measured against this
        // height of 800.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        return holder.mSurface;
    }

    /**
     * What the engine drew on the surface since the last look.
     */
    private static ShadowLegacyCanvas drawn(Surface surface) {
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    @Test
    public void wallpaperDrawsDashesForTasksAndCallsOrThePlainBackground() throws Exception {
        AppWallpaperService_ service = Robolectric.buildService(AppWallpaperService_.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        Surface surface = surface(engine);
        Host.idle();
        ShadowLegacyCanvas canvas = drawn(surface);
        // With no tasks or calls, the only recorded call is the turqoise fill, and no text is
        // drawn.
        assertEquals("draw color " + service.getResources().getColor(R.color.turqoise), canvas.getDescription());
        assertEquals(0, canvas.getTextHistoryCount());
        // Clears the history so the next look sees only the next frame.
        canvas.resetCanvasHistory();

        Contact anna = Data.contact("Anna", "+420777555666");
        Data.task(anna, "Send the offer", 1);
        Data.task(anna, "Call back", 2);
        Contact bob = Data.contact("Bob", "+421905555666");
        Data.task(bob, "Send the invoice", 3);
        // Bob's unread missed call is the one unprocessed call.
        Data.call(bob, Call.TYPE_MISSED, Call.STATE_UNREAD, 5);
        // Becoming visible makes the engine draw again with the new data.
        engine.onVisibilityChanged(true);
        Host.idle();
        canvas = drawn(surface);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        // Draw order: the tasks label with the total 3 (two of Anna's tasks, one of Bob's), then
        // the calls label, one line per type, and the unread total 1.
        assertEquals(Arrays.asList("Tasks", "3", "Unprocessed calls", "0 outgoing", "1 missed", "0 incoming", "1"), texts);
        assertEquals(service.getResources().getColor(R.color.carrot), canvas.getDrawnRect(0).paint.getColor());
        // The carrot band ends at 266, which is 800 / 3 with the fraction dropped; the green sea
        // band then runs down to 800.
        assertEquals(266f, canvas.getDrawnRect(0).bottom, 0);
        assertEquals(service.getResources().getColor(R.color.green_sea), canvas.getDrawnRect(1).paint.getColor());
        assertEquals(800f, canvas.getDrawnRect(1).bottom, 0);

        // A surface narrower than the task count still gets its bands.
        canvas.resetCanvasHistory();
        // Same height of 800, width only 16; the first rectangle must still end at the right edge.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 16, 800);
        engine.onVisibilityChanged(true);
        Host.idle();
        assertEquals(16f, drawn(surface).getDrawnRect(0).right, 0);
    }
}
