/*
 * Checks the activity and renderer beyond start-up. It covers the locale's loading image and the
 * touches that skip to the video and stop it. It covers the download service when the zip is
 * absent and the provider that serves zip entries once the zip exists. It also covers input
 * forwarded to the engine, save slots, background music, text baked into a GL texture and device
 * queries. Each test builds its own GameHost and reads engine calls from the printed log.
 */
package com.calvotor.ssasr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.*;
import android.media.AudioManager;
import android.net.*;
import android.net.wifi.WifiManager;
import android.view.*;
import android.widget.ImageView;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(host.AppRunner.class)
public class GameTest {

    /**
     * Compares the top-left pixels of the shown bitmap and of the raw resource. The view must hold
     * a BitmapDrawable, or the cast throws.
     */
    static boolean shows(ImageView view, int rawId) {
        return ((BitmapDrawable)view.getDrawable()).getBitmap().getPixel(0, 0)
                == BitmapFactory.decodeResource(view.getResources(), rawId).getPixel(0, 0);
    }

    static void touch(GameHost host, float x, float y) {
        // The down time is 0 and the event time 77, and the 77 turns up as the last argument of
        // nativeTouchHandlePoint.
        host.activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 77, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    @Config(qualifiers = "fr")
    public void loadingShowsTheLocaleImageAndTouchesSkipToTheVideoAndStopIt() throws Exception {
        // Built under the fr qualifier, so loading_fr is the expected image.
        GameHost host = new GameHost(true);
        host.frames(1);
        assertTrue(shows(host.renderer.loadingImage1, R.raw.loading_fr));
        // A touch during loading jumps straight to stage 7 with the loading layout still up.
        touch(host, 1, 1);
        assertTrue(host.renderer.loadingStage == 7 && DemoRenderer.loadingLayout != null);
        host.frames(1);
        assertTrue(DemoActivity.videoPlaying);
        // The video plays intro.mp4 through the ZIP prefix, the entry GameHost wrote.
        assertEquals(DemoActivity.ZIP + "intro.mp4", shadowOf(DemoActivity.video).getVideoURIString());
        touch(host, 1, 1);
        // A second touch stops the video and removes both it and the loading layout.
        assertTrue(DemoActivity.video == null && DemoRenderer.loadingLayout == null && DemoActivity.isNoVideoPlaying());
        host.frames(8);
        // Eight frames later the engine has been initialised.
        assertTrue(GameHost.printed().contains("engine: nativeProjectInit("));
    }

    @Test
    @Config(qualifiers = "de")
    public void withoutTheZipTheDownloadStartsTheLicenceIsRefusedAndTheProviderServesTheZip() throws Exception {
        // Without the zip, creating the activity starts the download service and sets
        // downloadInProgress.
        GameHost host = new GameHost(false);
        Intent service = shadowOf(host.activity).getNextStartedService();
        assertTrue(DemoActivity.downloadInProgress);
        assertEquals(SonicDownloadService.class.getName(), service.getComponent().getClassName());
        host.frames(3);
        // After three frames the downloading screen shows the loadingbg_de background, with the
        // spinner inside downloadingLayout.
        assertTrue(shows(host.renderer.downloadingImage, R.raw.loadingbg_de));
        assertTrue(host.renderer.downloadingSpinner.getParent() == DemoRenderer.downloadingLayout);
        // The engine does not run while the download is pending.
        assertFalse(GameHost.printed().contains("nativeProjectRun"));
        // Started with the same intent, the service stops itself and leaves the status at
        // STATUS_UNLICENSED.
        assertTrue(shadowOf(Robolectric.buildService(SonicDownloadService.class, service).create().startCommand(0, 1).get()).isStoppedBySelf());
        assertEquals(DownloaderService.STATUS_UNLICENSED, DownloaderService.status);
        // The alarm receiver starts the same service component again.
        new SonicAlarmReceiver().onReceive(host.activity, new Intent());
        assertEquals(service.getComponent(), shadowOf(host.activity.getApplication()).getNextStartedService().getComponent());

        // A second host, built with the zip, clears downloadInProgress, and its resolver is used
        // to open entries.
        android.content.ContentResolver zip = new GameHost(true).activity.getContentResolver();
        assertFalse(DemoActivity.downloadInProgress);
        // Left open: closing a ParcelFileDescriptor needs java.io opened to Robolectric on JDK 17.
        FileDescriptor entry = zip.openFileDescriptor(Uri.parse(DemoActivity.ZIP + "music1.ogg"), "r").getFileDescriptor();
        // The entry's bytes are the text GameHost wrote.
        assertEquals("placeholder music1.ogg", new String(new FileInputStream(entry).readAllBytes()));
        // An entry that is not in the zip throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> zip.openFileDescriptor(Uri.parse(DemoActivity.ZIP + "music2.ogg"), "r"));
    }

    @Test
    public void inputReachesTheEngine() throws Exception {
        // The accelerometer is registered before the host is built, so it exists when the activity
        // starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        GameHost host = new GameHost(true);
        host.renderer.loadingDone = true;
        // Clears the start-up output, so the final comparison sees only the input below.
        GameHost.printed();
        View view = host.activity.glSurfaceView;
        view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // A repeated key-down is not passed on. The expected log holds one press and one release,
        // with KEYCODE_A arriving as 6.
        view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        touch(host, 100, 200);
        // The trackball motion arrives unchanged as 0.50, -1.00.
        view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, -1, 0));
        // The reading 1, 2, 3 reaches the engine as -0.20, 0.10, -0.30.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).setTimestamp(1).build());
        assertEquals("engine: nativeProjectKey(6, 1)\nengine: nativeProjectKey(6, 0)\nengine: nativeTouchHandlePoint(1, 100, 200, 77)\n"
                + "engine: nativeProjectTrackball(0.50, -1.00)\nengine: nativeProjectSetAcceleration(-0.20, 0.10, -0.30)\n", GameHost.printed());
    }

    @Test
    public void savesKeepTheirBytes() throws Exception {
        DemoRenderer game = new GameHost(true).renderer;
        // Only the first 3 of the 4 bytes are stored.
        assertTrue(game.javaWriteRMS("slot1", new byte[] { 1, 2, 3, 4 }, 3));
        assertArrayEquals(new byte[] { 1, 2, 3 }, game.javaReadRMS("slot1"));
        // A slot that was never written reads as null.
        assertNull(game.javaReadRMS("slot9"));
        // A length beyond the array makes the write fail.
        assertFalse(game.javaWriteRMS("slot2", new byte[2], 3));
        DemoRenderer.writeLastUser(game.activity, "Ann");
        assertEquals("Ann", DemoRenderer.readLastUser(game.activity));
    }

    @Test
    public void musicPlaysFromTheZipAndRestartsAfterOtherAudio() throws Exception {
        // Every media source gets a 60-second duration with no preparation delay, so the shadow
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        GameHost host = new GameHost(true);
        DemoRenderer game = host.renderer;
        // Track 1 at volume 75 gives a left volume of 0.75, and the later 50 gives 0.5.
        game.javaPlayMusic(1, 75, true);
        assertTrue(DemoActivity.bgmPlayer.isPlaying() && DemoActivity.bgmPlaying);
        assertEquals(0.75f, shadowOf(DemoActivity.bgmPlayer).getLeftVolume(), 0);
        game.javaSetMusicVolume(50);
        assertEquals(0.5f, shadowOf(DemoActivity.bgmPlayer).getLeftVolume(), 0);
        game.javaPauseMusic();
        assertFalse(DemoActivity.bgmPlayer.isPlaying() || DemoActivity.bgmPlaying);

        ShadowAudioManager audio = shadowOf(game.activity.getSystemService(AudioManager.class));
        audio.setIsMusicActive(true);
        // With other music active, unpausing sets otherAudioActive and does not play.
        game.javaUnpauseMusic();
        assertTrue(DemoActivity.otherAudioActive && !DemoActivity.bgmPlayer.isPlaying());
        game.loadingDone = true;
        // Twelve frames while the other audio plays still leave the music stopped.
        host.frames(12);
        assertFalse(DemoActivity.bgmPlayer.isPlaying());
        audio.setIsMusicActive(false);
        // Once the other audio stops, twelve frames restart the music and clear otherAudioActive.
        host.frames(12);
        assertTrue(DemoActivity.bgmPlayer.isPlaying() && DemoActivity.bgmPlaying && !DemoActivity.otherAudioActive);
        game.javaStopMusic();
        // Stopping leaves the static bgmPlayer field null.
        assertNull(DemoActivity.bgmPlayer);
    }

    @Test
    public void textIsDrawnIntoTheTexture() throws Exception {
        // Only the recording gl is needed here, and this host starts no activity.
        GameHost host = new GameHost();
        // The activity is built without setup and serves only as the instance that holds gl.
        DemoActivity.instance = Robolectric.buildActivity(DemoActivity.class).get();
        DemoActivity.instance.gl = host.gl;
        DemoRenderer game = new DemoRenderer();
        game.javaImageTextInitialise();
        game.javaImageTextSetText(0, "SCORE");
        game.javaImageTextSetText(2, "12345");
        // The proxy answers the first glGenTextures with 1, so the baked texture id is 1.
        assertEquals(1, game.javaImageTextBakeToTexture());
        assertEquals(1, game.javaImageTextGetTextureId());
        // The second recorded call binds that texture.
        assertEquals("glBindTexture[3553, 1]", host.glCalls.get(1));
        // The fifth call uploads a 256 by 256 image, whose buffer the proxy keeps.
        assertTrue(host.glCalls.get(4).startsWith("glTexImage2D[3553, 0, 6408, 256, 256, 0, 6408, 5121, "));
        int[] lit = new int[8];
        for (int i = 0; i < 256 * 256; i++)
            lit[i / 256 / 32] += host.pixels.get(i * 4 + 3) != 0 ? 1 : 0;
        assertTrue(lit[0] > 0 && lit[1] == 0 && lit[2] > 0 && lit[3] == 0);
        game.javaImageTextTerminate();
        // Terminating deletes texture 1 as the sixth call.
        assertEquals("glDeleteTextures[1, [1], 0]", host.glCalls.get(5));
    }

    @Test
    public void deviceCalls() throws Exception {
        GameHost host = new GameHost(true);
        DemoRenderer game = host.renderer;
        game.javaVibrate(40);
        // The shadow vibrator holds the requested 40 ms.
        assertEquals(40, shadowOf(host.activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        game.javaWebView("https://pages.publisher.example/news");
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        // The URL opens through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW + " https://pages.publisher.example/news", view.getAction() + " " + view.getDataString());
        assertEquals("1.0 com.calvotor.ssasr " + android.os.Build.VERSION.RELEASE,
                game.javaGetAppVersion() + " " + game.javaGetPackage() + " " + game.javaGetOSVersion());

        shadowOf(host.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // checkNetworkConnected runs after the disconnected Wi-Fi network is set, and
        // javaNetworkConnected then reports false.
        game.checkNetworkConnected();
        assertFalse(game.javaNetworkConnected());

        WifiManager wifi = host.activity.getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0501A8C0;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertEquals(0x0501A8C0, game.javaGetMyIPAddress());
        // The expected broadcast is the address with every bit outside the netmask set: 0x0501A8C0
        // | ~0x00FFFFFF = 0xFF01A8C0.
        assertEquals(0xFF01A8C0, game.javaGetBroadcastIP());
        game.javaMulticastLock(true);
        // Taking the multicast lock holds one Wi-Fi lock, and releasing it leaves none.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        game.javaMulticastLock(false);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
