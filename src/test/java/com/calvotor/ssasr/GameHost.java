/*
 * Gives each test a fresh game. It sends System.out into a shared buffer, resets the static fields
 * of the game classes by reflection, writes or removes the expansion zip, starts DemoActivity, and
 * then creates and sizes the surface on its own GL thread. Tests drive the renderer through
 * onGlThread and frames, which finish each step on that thread and then drain the main looper.
 * They read output with printed(), which empties the buffer, while the GL10 proxy records every
 * call it receives.
 */
package com.calvotor.ssasr;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The tests' host: starts DemoActivity as the launcher does and plays GLSurfaceView's part, calling
 * the renderer from a GL thread with a GL10 that records its calls; keeps what is printed.
 */
class GameHost {
    /**
     * Static, so output from every host in the JVM lands in one buffer, and each constructor
     * resets it.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static final PrintStream capture = new PrintStream(printed, true);
    /**
     * Read when the class loads, before any constructor redirects System.out, so it still reaches
     * the real console.
     */
    static PrintStream console = System.out;
    /**
     * Each entry is the method name plus its deep-printed arguments, e.g. glBindTexture[3553, 1].
     */
    final List<String> glCalls = new ArrayList<String>();
    ByteBuffer pixels;
    DemoActivity activity;
    DemoRenderer renderer;
    final ExecutorService glThread = Executors.newSingleThreadExecutor();
    final GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, args) -> {
        // glGenTextures gets the call count plus one as its first name, so when it is the first
        // call it yields texture 1.
        if (m.getName().equals("glGenTextures"))
            ((int[])args[1])[0] = glCalls.size() + 1;
        // The ninth argument of glTexImage2D is the pixel buffer, kept so tests can read what was
        // uploaded.
        if (m.getName().equals("glTexImage2D"))
            pixels = (ByteBuffer)args[8];
        glCalls.add(m.getName() + Arrays.deepToString(args));
        return null;
    });

    /**
     * Leaves the output, activity and renderer untouched, for tests that need only gl.
     */
    GameHost() {
    }

    GameHost(boolean zip) throws Exception {
        // Redirects only once, so capture never wraps itself.
        if (System.out != capture)
            System.setOut(capture);
        // Drops whatever earlier hosts printed.
        printed.reset();
        standin.BackendServer.start();
        set(DemoActivity.class, "focusState", 1, "downloadInProgress", false, "videoPlaying", false, "videoStarting", false,
                "otherAudioActive", false, "bgmPlaying", false, "bgmPlayer", null, "video", null);
        set(DemoRenderer.class, "initFrameCount", 0, "loadGameRequested", false, "paused", false, "loadingLayout", null);
        set(DDStore.class, "instance", null, "billing", null);
        set(NoahWrapper.class, "sInstance", null);
        set(com.a.a.facade.SdkFacade.class, "metricsData", null, "agent", null, "analyticsListener", null, "identityHandler", null);
        // The old file is deleted every time, so a host built with zip false starts with no
        // expansion file.
        File file = com.android.vending.expansion.zipfile.APEZProvider.mainFile(RuntimeEnvironment.getApplication());
        file.getParentFile().mkdirs();
        file.delete();
        if (zip) {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
            // Each entry holds the text placeholder plus its own name, which GameTest reads back
            // through the provider.
            for (String name : new String[] { "intro.mp4", "music1.ogg" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("placeholder " + name).getBytes());
            }
            out.close();
        }
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        renderer = ((DemoGLSurfaceView)activity.glSurfaceView).renderer;
        // The surface is created and sized to 640 by 960 before any frame, in the order
        // GLSurfaceView uses.
        onGlThread(() -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 640, 960);
        });
    }

    void onGlThread(Runnable step) throws Exception {
        // get() blocks until the step ends and rethrows its exception wrapped in
        // ExecutionException, so a failure on the GL thread fails the test.
        glThread.submit(step).get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++)
            onGlThread(() -> renderer.onDrawFrame(gl));
    }

    /** What was printed since the last call. */
    static String printed() {
        String text = printed.toString();
        printed.reset();
        return text;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Arguments are name, value pairs set on static fields. An odd count throws
     * ArrayIndexOutOfBoundsException at the missing value.
     */
    static void set(Class<?> type, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2)
            field(type, (String)namesAndValues[i]).set(null, namesAndValues[i + 1]);
    }
}
