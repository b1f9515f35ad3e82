/*
 * The game's only activity. onCreate loads the native library, installs the GL surface view whose
 * renderer runs the game, and sets up the store, SDK facade, Noah wrapper and expansion
 * downloader. It then serves as the renderer's bridge to the platform: music and the intro video
 * from the expansion zip provider, the accelerometer, game services sign-in, scores, rooms and
 * cloud saves, and the PlayHaven and Noah callbacks. The static fields are shared state that other
 * classes read and write. onCreate must run before anything else, because instance, glSurfaceView
 * and sensors are set there.
 */
package com.calvotor.ssasr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.a.a.config.Listener;
import com.a.a.facade.SdkFacade;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.tapjoy.TapjoyNotifier;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import jp.noahapps.sdk.Noah;
import standin.GameServices;

public class DemoActivity extends Activity implements SensorEventListener, Noah.Listener,
        com.playhaven.src.publishersdk.content.PHPublisherContentRequest.FailureDelegate, com.playhaven.src.publishersdk.content.PHPublisherContentRequest.ContentDelegate
{
    /**
     * The base of the content URIs for files in the expansion zip. A file name is appended, as in
     * ZIP + "intro.mp4".
     */
    static final String ZIP = "content://com.calvotor.ssasr.ZipFileContentProvider/";
    static final String GAME_KEY = "ssasr-game-key";
    static final String GAME_ID = "ssasr";
    static final String CLOUD_SAVE = "cloudsave";
    /**
     * Kept distinct from the billing request code, so onActivityResult can tell player selection
     * apart from purchases.
     */
    static final int REQUEST_PLAYERS = 9001;
    /**
     * Indexed by localeIndex, so the order must match the language list in onCreate.
     */
    static final int[] LOADING_BG = { R.raw.loadingbg_en, R.raw.loadingbg_fr, R.raw.loadingbg_it,
            R.raw.loadingbg_de, R.raw.loadingbg_es, R.raw.loadingbg_jp };

    /**
     * Set in onCreate. The static methods and tapjoyNotifier go through it, so they fail before
     * any activity has been created.
     */
    public static DemoActivity instance;
    /**
     * 1 while the window has focus and 0 otherwise. The PlayHaven callbacks set it back to 1 when
     * their content ends.
     */
    public static int focusState = 1;
    public static int localeIndex = 0;
    public static boolean downloadInProgress = false;
    public static boolean videoPlaying = false;
    public static boolean videoStarting = false;
    /**
     * Set by resumeBgm when other audio was playing and our music was therefore not started.
     */
    public static boolean otherAudioActive = false;
    public static boolean bgmPlaying = false;
    public static MediaPlayer bgmPlayer;
    /**
     * Forwards Tapjoy point updates and failures to the current activity's renderer.
     */
    public static TapjoyNotifier tapjoyNotifier = new TapjoyNotifier()
    {
        public void getUpdatePoints(String currencyName, int points)
        {
            instance.renderer().getUpdatePoints(currencyName, points);
        }

        public void getUpdatePointsFailed(String error)
        {
            instance.renderer().getUpdatePointsFailed(error);
        }
    };
    /**
     * The view currently showing the intro video, or null when none is on screen.
     */
    static VideoView video;
    /**
     * The leaderboard being paged and the current page number. loadScores resets both, and
     * loadMoreScores moves the page.
     */
    static String scoreBoard;
    static int scorePage;

    /**
     * Not assigned in this file. loadLoadingTexture and TextTexture draw through it, so it must be
     * set before they run.
     */
    public GL10 gl;
    public GLSurfaceView glSurfaceView;
    /**
     * True from the moment the player picker opens until its result arrives in onActivityResult.
     */
    public boolean roomCreatePending = false;
    SensorManager sensors;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        // Loaded before the view is built, so the renderer's native methods are available when it
        // starts.
        System.loadLibrary("ssasr");
        // Example: "de" gives index 3. A language outside the list, such as "pt", gives -1, which
        // max turns into 0, the English background.
        localeIndex = Math.max(0, Arrays.asList("en", "fr", "it", "de", "es", "ja").indexOf(Locale.getDefault().getLanguage()));
        DemoGLSurfaceView view = new DemoGLSurfaceView(this, null);
        view.setActivity(this);
        glSurfaceView = view;
        setContentView(view);
        DDStore.setup(this, new Handler());
        SdkFacade.initialize(this, GAME_KEY, GAME_ID);
        NoahWrapper.createInstance(this);
        try
        {
            // Any result except NO_DOWNLOAD_REQUIRED counts as a download in progress. If the
            // package is not found, the flag keeps its earlier value.
            downloadInProgress = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(),
                    SonicDownloadService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        sensors = (SensorManager)getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        glSurfaceView.onResume();
        // The pause flag is cleared before the native resume, and music and the accelerometer
        // restart last, at game rate.
        DemoRenderer.paused = false;
        renderer().nativeResume();
        resumeBgm();
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This reverses onResume. The renderer's state is saved before glSurfaceView.onPause halts
        // the rendering thread.
        sensors.unregisterListener(this);
        pauseBgm();
        DemoRenderer.paused = true;
        renderer().saveState();
        renderer().surfaceRecreated = true;
        glSurfaceView.onPause();
        NoahWrapper.sInstance.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        focusState = hasFocus ? 1 : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every other request code, including purchases, goes to DDStore.
        if (requestCode != REQUEST_PLAYERS)
        {
            DDStore.handleActivityResult(requestCode, resultCode, data);
            return;
        }
        // Cleared whatever the outcome. Only on RESULT_OK are the chosen players passed on, with a
        // minimum of 0 opponents.
        roomCreatePending = false;
        if (resultCode == RESULT_OK)
            GameServices.createRoom(0, data.getStringArrayExtra("players"));
    }

    /**
     * Passes the raw x, y and z accelerometer values to the view.
     */
    public void onSensorChanged(SensorEvent event)
    {
        ((DemoGLSurfaceView)glSurfaceView).setAcceleration(event.values[0], event.values[1], event.values[2]);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    DemoRenderer renderer()
    {
        return ((DemoGLSurfaceView)glSurfaceView).renderer;
    }

    // Music and the intro video, from the expansion zip

    public void playBgm(int track, float volume, boolean loop)
    {
        // The previous player is released first, so at most one exists. If any step throws,
        // bgmPlayer stays null and no music plays.
        stopBgm();
        try
        {
            MediaPlayer player = new MediaPlayer();
            // Example: track 3 reads ZIP + "music3.ogg".
            player.setDataSource(this, Uri.parse(ZIP + "music" + track + ".ogg"));
            player.setLooping(loop);
            player.setVolume(volume, volume);
            // prepare is synchronous, so the file is opened on the calling thread before playback
            // can start.
            player.prepare();
            bgmPlayer = player;
            resumeBgm();
        }
        catch (Exception e)
        {
            System.out.println("playBgm " + track + ": " + e);
        }
    }

    public void pauseBgm()
    {
        // The player is paused only if it is actually playing, but bgmPlaying is cleared in every
        // case.
        if (bgmPlayer != null && bgmPlayer.isPlaying())
            bgmPlayer.pause();
        bgmPlaying = false;
    }

    public void resumeBgm()
    {
        if (bgmPlayer == null)
            return;
        // Music the user plays elsewhere goes on; the renderer starts ours once it has stopped.
        if (((AudioManager)getSystemService(AUDIO_SERVICE)).isMusicActive())
        {
            otherAudioActive = true;
            return;
        }
        // Reached only when a prepared player exists and no other music is active.
        bgmPlayer.start();
        bgmPlaying = true;
    }

    public static void stopBgm()
    {
        if (bgmPlayer != null)
        {
            // After release the player cannot be used again, so the field is cleared as well.
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        bgmPlayer = null;
        bgmPlaying = false;
    }

    public static void setBgmVolume(float volume)
    {
        if (bgmPlayer != null)
            bgmPlayer.setVolume(volume, volume);
    }

    public void playIntroVideo()
    {
        // The view work runs on the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer player)
                    {
                        stopVideo();
                    }
                };
                // The video view is added over the GL view and fills the screen.
                video = new VideoView(DemoActivity.this);
                video.setOnCompletionListener(done);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. Both paths end in stopVideo.
                video.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    public boolean onError(MediaPlayer player, int what, int extra)
                    {
                        stopVideo();
                        return true;
                    }
                });
                addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                video.setVideoURI(Uri.parse(ZIP + "intro.mp4"));
                video.start();
                videoPlaying = true;
                videoStarting = false;
            }
        });
    }

    public static void stopVideo()
    {
        // Also runs when no video exists. The loading view is removed and the flags cleared in
        // either case.
        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (video != null)
                {
                    // The view is removed from the parent that addContentView gave it, and the
                    // field is cleared so a second call does nothing.
                    video.stopPlayback();
                    ((ViewGroup)video.getParent()).removeView(video);
                    video = null;
                }
                instance.removeLoadingView();
                clearVideoFlags();
            }
        });
    }

    public static boolean isNoVideoPlaying()
    {
        // True only when the video is neither playing nor about to start.
        return !videoPlaying && !videoStarting;
    }

    public static void clearVideoFlags()
    {
        videoPlaying = false;
        videoStarting = false;
    }

    public void removeLoadingView()
    {
        renderer().removeLoadingView();
    }

    /** The download background for the locale, as a texture on the renderer's GL10. */
    public int loadLoadingTexture()
    {
        // The texture is generated on gl, so this must run where that context is current. upload
        // recycles the decoded bitmap.
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        TextTexture.upload(BitmapFactory.decodeResource(getResources(), LOADING_BG[localeIndex]), ids[0]);
        return ids[0];
    }

    // Device

    public void vibrate(int duration)
    {
        ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(duration);
    }

    public void openUrl(String url)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public String getAppVersion()
    {
        try
        {
            // Returns "" if the package is not found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public String getAppPackage()
    {
        return getPackageName();
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    // Game services

    public void signInGameServices()
    {
        // signIn yields a name, or null on failure. The renderer receives the name and the success
        // flag, and userChanged is set only on success.
        String name = GameServices.signIn();
        DemoRenderer.delayedUserLoggedIn(name, name != null);
        DemoRenderer.userChanged = name != null;
    }

    public void refreshGameServices()
    {
        // The player name is read before signing out, so the renderer's logged-out event receives
        // it.
        String name = GameServices.player;
        GameServices.signOut();
        DemoRenderer.delayedUserLoggedOut(name, true);
        DemoRenderer.userChanged = true;
    }

    public boolean isGameServicesSignedIn()
    {
        return GameServices.player != null;
    }

    public String getAccountName()
    {
        // Returns "" instead of null when no one is signed in.
        return isGameServicesSignedIn() ? GameServices.player : "";
    }

    public boolean unlockAchievement(String id)
    {
        return GameServices.unlock(id);
    }

    public boolean incrementAchievement(String id, int steps)
    {
        return GameServices.increment(id, steps);
    }

    public boolean loadAchievements()
    {
        // Returns true only when something was loaded. The achievements themselves are just
        // printed.
        Object achievements = GameServices.loadAchievements();
        System.out.println("achievements: " + achievements);
        return achievements != null;
    }

    public boolean submitScore(String leaderboardId, long score)
    {
        return GameServices.submitScore(leaderboardId, score);
    }

    public boolean loadScores(String leaderboardId, int timeSpan, int collection)
    {
        // Without sign-in nothing changes and the result is false.
        if (!isGameServicesSignedIn())
            return false;
        scoreBoard = leaderboardId;
        scorePage = 0;
        Long best = GameServices.best(leaderboardId);
        // The leaderboard id must be numeric, or parseInt throws. Example: "12" with a best of
        // 3400 reports (player, 12, 3400, true); with no best it reports 0 and false.
        DemoRenderer.delayedUserScoreRetrieved(GameServices.player, Integer.parseInt(leaderboardId),
                best == null ? 0 : best.intValue(), best != null);
        return true;
    }

    public boolean loadMoreScores(int direction)
    {
        // Example: on page 2, direction -1 asks for page 1. The page number moves only when a page
        // comes back, and the result is false when no board is loaded.
        List<String> page = scoreBoard == null ? null : GameServices.page(scoreBoard, scorePage + direction);
        if (page == null)
            return false;
        scorePage += direction;
        System.out.println("scores page " + scorePage + ": " + page);
        return true;
    }

    public static void clearLeaderboardScores()
    {
        scoreBoard = null;
        scorePage = 0;
    }

    public boolean showLeaderboard(String leaderboardId)
    {
        if (!isGameServicesSignedIn())
            return false;
        startActivity(GameServices.leaderboardIntent(leaderboardId));
        return true;
    }

    public boolean createRoom(int minimumOpponents)
    {
        return GameServices.createRoom(minimumOpponents, null);
    }

    public void leaveRoom()
    {
        GameServices.leaveRoom();
    }

    public boolean selectPlayers(int minimumOpponents)
    {
        if (!isGameServicesSignedIn())
            return false;
        // Set before the picker opens and cleared in onActivityResult.
        roomCreatePending = true;
        startActivityForResult(GameServices.selectPlayersIntent(minimumOpponents), REQUEST_PLAYERS);
        return true;
    }

    public void acceptInvitation(String invitationId)
    {
        GameServices.join(invitationId);
    }

    public boolean sendRealTimeMessage(byte[] packet, int size, String[] playerIds, boolean reliable)
    {
        // Only the first size bytes are sent. copyOf pads with zeros when size exceeds the array
        // and throws when size is negative.
        return GameServices.send(Arrays.copyOf(packet, size), playerIds, reliable);
    }

    public void updateCloudState(byte[] state)
    {
        GameServices.save(state);
    }

    public void loadCloudState()
    {
        // When a player is signed in, the request is left set for updateCloudLoad to handle.
        if (!isGameServicesSignedIn())
            DemoRenderer.loadGameRequested = false;
    }

    /** Loading stage 6: the cloud state replaces the save before the game runs. */
    public void updateCloudLoad()
    {
        // When nothing is loaded, the local save is kept. The load request is cleared either way.
        byte[] state = GameServices.load();
        if (state != null)
        {
            // The cloud bytes are written through the renderer under the CLOUD_SAVE name, and
            // replaceType is then set.
            renderer().javaWriteRMS(CLOUD_SAVE, state, state.length);
            DemoRenderer.replaceType = true;
        }
        DemoRenderer.loadGameRequested = false;
    }

    // The SDK

    public void showSegaLogin()
    {
        // The login and the dashboard both go through the same SdkFacade.init call.
        SdkFacade.init(this);
    }

    public static void showSegaDashboard()
    {
        SdkFacade.init(instance);
    }

    public static boolean isSegaLoggedIn()
    {
        return SdkFacade.isLoggedIn();
    }

    public static boolean isSegaLoggedInOrFb()
    {
        // True when the user has opted out or is logged in.
        return SdkFacade.isOptedOut() || SdkFacade.isLoggedIn();
    }

    public void showSegaAd()
    {
        // Asks the renderer to show the "more_games" advert.
        renderer().javaPlayHavenShowAdvert("more_games");
    }

    // PlayHaven's listeners: when the content is done, the game gets its focus back

    public void requestSucceeded(Listener listener)
    {
        // Each ending or failing PlayHaven callback restores focusState to 1.
        focusState = 1;
    }

    public void requestFailed()
    {
        focusState = 1;
    }

    public void didDismissContent(com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType type)
    {
        focusState = 1;
    }

    /**
     * The display callbacks leave the focus state unchanged.
     */
    public void willDisplayContent(com.playhaven.src.publishersdk.content.PHContent content)
    {
    }

    public void didDisplayContent(com.playhaven.src.publishersdk.content.PHContent content)
    {
    }

    public void didFail()
    {
        focusState = 1;
    }

    public void contentDidFail()
    {
        focusState = 1;
    }

    // Noah's results

    public void onConnect(int result)
    {
        // The Noah results are forwarded unchanged to NoahWrapper.sInstance, which onCreate
        // creates.
        NoahWrapper.sInstance.onConnect(result);
    }

    public void onGUID(int result)
    {
        NoahWrapper.sInstance.onGUID(result);
    }

    public void onCommit(int result, String message)
    {
        NoahWrapper.sInstance.onCommit(result, message);
    }

    public void onGetPoint(int result, int points)
    {
        NoahWrapper.sInstance.onGetPoint(result, points);
    }

    public void onUsedPoint(int result, int remaining)
    {
        NoahWrapper.sInstance.onUsedPoint(result, remaining);
    }

    public void onBannerView(int result, View banner)
    {
        NoahWrapper.sInstance.onBannerView(result, banner);
    }
}
