/*
 * Connects native code to the Android activity. As the GLSurfaceView renderer it drives each frame
 * into nativeProjectRun. It also offers many java* methods, most of which forward to DemoActivity,
 * DDStore, TextTexture or analytics libraries. Until loadingDone is set, updateLoading posts a
 * staged splash sequence to the UI thread on every frame: it fades stacked loading images, then
 * starts the intro video. onSurfaceCreated flags that native init is needed, and onDrawFrame runs
 * it a few frames later, then paces frames toward a 33 ms period. Download results arrive through
 * the DownloadListener callbacks. Much of the state is static and is read on both the GL thread
 * and the UI thread.
 */
package com.calvotor.ssasr;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer
  implements GLSurfaceView.Renderer, DownloadListener
{
  /**
   * Leaderboard ids as strings. Index i matches leaderboardIds[i], leaderboardScores[i] and
   * leaderboardFlags[i].
   */
  static String[] leaderboardIdStrings = new String[5];
  /**
   * Five leaderboard ids, filled by the constructor. delayedUserScoreRetrieved writes each one
   * back into the slot the constructor gave it.
   */
  private static int[] leaderboardIds = new int[5];
  private static int[] leaderboardScores = new int[5];
  /**
   * Created in the static initializer, which runs before any constructor writes to it.
   */
  private static boolean[] leaderboardFlags;
    public static RelativeLayout downloadingLayout;
    public static RelativeLayout loadingLayout;
  public static long[] scoreTimestamps;
  public static boolean surfaceReady;
  public static boolean paused = false;
  /**
   * Target period of one frame in milliseconds. onDrawFrame sets it to 33 on every frame, which
   * gives about 30 frames per second.
   */
  private static long frameDelayMillis;

  /**
   * Counts consecutive frames in which the system reports no music playing while background music
   * is waiting to resume.
   */
  private static int musicIdleFrames = 0;

  /**
   * Frames counted since the first frame that passed the loading gate. Native init waits until
   * this exceeds 6.
   */
  private static int initFrameCount = 0;

    private static boolean firstFrame = true;

    private static float unusedFloat = 0.0F;

  /**
   * Set by onSurfaceCreated and cleared once onDrawFrame has called nativeProjectInit.
   */
  private static boolean needsProjectInit = false;
  /**
   * Shared by the login, logout and score callbacks, so the most recent call's user name wins.
   */
  private static String delayedUserName = null;
  private static boolean delayedLoggedIn = false;
  private static boolean delayedLoggedOut = false;
  public static boolean userChanged = false;
  public static boolean replaceType = false;
  public static boolean loadGameRequested = false;
    /**
     * The latest deferred write recorded by javaWriteRMSLater. A newer request replaces an older
     * one.
     */
    private static String pendingWriteName = null;
    private static byte[] pendingWriteData = null;
    private static int pendingWriteLength = 0;
  public DemoActivity activity;
  public boolean surfaceRecreated = false;
  public boolean exiting = false;
  public int screenWidth = 640;
  public int screenHeight = 960;
  public int screenOffsetX = 0;
  public int screenOffsetY = 0;
  private long lastFrameTime = -1L;
  public int frameCount = 0;
  private int pendingLoads = 0;
  /**
   * Eight request slots. Each entry of requestIds starts at -1.
   */
  private DownloadTask[] requestSlots = new DownloadTask[8];
  private int[] requestIds = new int[8];
  private long loadingStartTime = -1L;
  public int loadingStage = 0;
  /**
   * Alpha on the 0 to 255 scale. Fade stages lower it by 4.25 on each posted step.
   */
  private float loadingAlpha = 255.0F;
  private int unusedInt = 0;
  public boolean loadingDone = false;
  public ImageView downloadingImage = null;
  public ImageView spareImage = null;
  public ProgressBarView downloadingSpinner = null;
  public ImageView loadingImage1 = null;
  public ImageView loadingImage2 = null;
  public ImageView loadingImage3 = null;
  public ProgressDialog progressDialog;
  boolean downloadingViewShown = false;
  FileOutputStream downloadOutput;
  ConnectivityManager connectivityManager = null;
  boolean networkConnected = true;
  long lastNetworkCheck = 0L;
  WifiManager.MulticastLock multicastLock = null;

  /**
   * Marks all eight request ids as -1 and fills the five leaderboard slots. Each id is stored both
   * as a string and as an int at the same index, and its score and flag are reset.
   */
  public DemoRenderer()
  {
    this.progressDialog = null;
    for (int i = 0; i < 8; i++)
      this.requestIds[i] = -1;
    leaderboardIdStrings[0] = String.valueOf(674496);
    leaderboardIds[0] = 674496;
    leaderboardIdStrings[1] = String.valueOf(674486);
    leaderboardIds[1] = 674486;
    leaderboardIdStrings[2] = String.valueOf(674476);
    leaderboardIds[2] = 674476;
    leaderboardIdStrings[3] = String.valueOf(935706);
    leaderboardIds[3] = 935706;
    leaderboardIdStrings[4] = String.valueOf(935716);
    leaderboardIds[4] = 935716;
    for (int j = 0; j < 5; j++)
    {
      leaderboardScores[j] = 0;
      leaderboardFlags[j] = false;
    }
  }

  private native void nativeExit();

  private native void nativeHttpConnectionFailure(int requestId, int errorCode);

  private native void nativeHttpConnectionSuccess(int requestId, int statusCode, byte[] data, int length);

  private native void nativePause();

  private native void nativeProjectInit(int maxMemory, int totalMemory);

  private native int nativeProjectRun(int runState);

  private native void nativeSaveState();

  private native void nativeSetScreenSize(int width, int height, int offsetX, int offsetY);

  /**
   * Only records the values. A later call overwrites the user name stored by any earlier login,
   * logout or score call.
   */
  public static void delayedUserLoggedIn(String userName, boolean loggedIn)
  {
    delayedUserName = userName;
    delayedLoggedIn = loggedIn;
  }

  public static void delayedUserLoggedOut(String userName, boolean loggedOut)
  {
    delayedUserName = userName;
    delayedLoggedOut = loggedOut;
  }

  /**
   * Picks the slot that matches one of the five constructor ids. An unknown id returns without
   * changing anything, including the score arrays, though the user name has already been stored.
   * The id 935716 falls out of the switch and lands in slot 4.
   */
  public static void delayedUserScoreRetrieved(String userName, int leaderboardId, int score, boolean flag)
  {
    delayedUserName = userName;
    switch (leaderboardId)
    {
    default:
      return;
    case 674496:
      leaderboardIds[0] = leaderboardId;
      leaderboardScores[0] = score;
      leaderboardFlags[0] = flag;
      return;
    case 674486:
      leaderboardIds[1] = leaderboardId;
      leaderboardScores[1] = score;
      leaderboardFlags[1] = flag;
      return;
    case 674476:
      leaderboardIds[2] = leaderboardId;
      leaderboardScores[2] = score;
      leaderboardFlags[2] = flag;
      return;
    case 935706:
      leaderboardIds[3] = leaderboardId;
      leaderboardScores[3] = score;
      leaderboardFlags[3] = flag;
      return;
    case 935716:
    }
    leaderboardIds[4] = leaderboardId;
    leaderboardScores[4] = score;
    leaderboardFlags[4] = flag;
  }

  /**
   * Reads the whole file in one call, using the channel size as the length. A missing or
   * unreadable file returns null, because every exception is swallowed.
   */
  public static String readLastUser(DemoActivity activity)
  {
    String userName = null;
    try
    {
      FileInputStream stream = activity.openFileInput("lastuser");
      long size = stream.getChannel().size();
      byte[] bytes = new byte[(int)size];
      stream.read(bytes, 0, (int)size);
      stream.close();
      userName = new String(bytes, "utf-8");
    }
    catch (Exception e)
    {
    }
    return userName;
  }

  public static void writeLastUser(DemoActivity activity, String userName)
  {
    try
    {
      // Creates or truncates the file before writing. If userName is null,
      // the exception is swallowed and the file is left empty.
      FileOutputStream stream = activity.openFileOutput("lastuser", Context.MODE_PRIVATE);
      stream.write(userName.getBytes("utf-8"));
      stream.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Polls the connectivity service at most once per interval so that the per-frame call stays
   * cheap. A null active network leaves the previous value, which starts as true. Because now +
   * 5000 is stored, the next check needs more than 10000 ms to pass since this one; for example, a
   * check at t=0 stores 5000 and the next check happens after t=10000.
   */
  public void checkNetworkConnected()
  {
    long now = System.currentTimeMillis();
    if (now - this.lastNetworkCheck > 5000L)
    {
      if (this.connectivityManager == null)
        this.connectivityManager = ((ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE));
      NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null)
        this.networkConnected = networkInfo.isConnected();
      this.lastNetworkCheck = now + 5000L;
    }
  }

  /**
   * Builds the full-screen download overlay on the UI thread. It is a background image plus a
   * ProgressBarView, both added on top of the existing content.
   */
  public void createDownloadingView()
  {
    this.activity.runOnUiThread(new Runnable()
    {
      public final void run()
      {
        // The default when localeIndex is 0 or any value outside 1 to 5.
        int  drawableId = R.raw.loadingbg_en;

        DemoRenderer.downloadingLayout = new RelativeLayout(DemoRenderer.this.activity);

        View.OnKeyListener keyListener = new View.OnKeyListener()
        {
          public final boolean onKey(View view, int keyCode, KeyEvent event)
          {
            // Consumes only the Back key, so Back does nothing while this view is shown.
            // Other keys pass through.
            return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
          }
        };
        DemoRenderer.downloadingLayout.setOnKeyListener(keyListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        DemoRenderer.this.downloadingImage = new ImageView(DemoRenderer.this.activity);
        DemoRenderer.this.downloadingImage.setOnKeyListener(keyListener);
        DemoRenderer.this.downloadingSpinner = new ProgressBarView(DemoRenderer.this.activity, new float[] { 126.0F, 340.0F, 388.0F, 387.0F });

        switch (DemoActivity.localeIndex)
        {
          case 1:
            drawableId = R.raw.loadingbg_fr;
            break;
          case 2:
            drawableId = R.raw.loadingbg_it;
            break;
          case 3:
            drawableId = R.raw.loadingbg_de;
            break;
          case 4:
            drawableId = R.raw.loadingbg_es;
            break;
          case 5:
            drawableId = R.raw.loadingbg_jp;
            break;
          default:
          case 0:
        }

        InputStream inputStream = DemoRenderer.this.activity.getResources().openRawResource(drawableId);



        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        DemoRenderer.this.downloadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
        DemoRenderer.this.downloadingImage.setImageBitmap(bitmap);

        // Order of adding decides stacking: the spinner is added last, so it draws above the
        // image.
        DemoRenderer.downloadingLayout.addView(DemoRenderer.this.downloadingImage, layoutParams);
        DemoRenderer.downloadingLayout.addView(DemoRenderer.this.downloadingSpinner, layoutParams);

        DemoRenderer.this.activity.addContentView(DemoRenderer.downloadingLayout, layoutParams);
      }
    });
  }

  /**
   * Builds the splash overlay on the UI thread. The three images are stacked, and updateLoading
   * fades them in turn.
   */
  public void createViews()
  {
      this.activity.runOnUiThread(new Runnable()
      {
          public final void run()
          {
              DemoRenderer.this.progressDialog = new ProgressDialog(DemoRenderer.this.activity);

              DemoRenderer.loadingLayout = new RelativeLayout(DemoRenderer.this.activity);

              View.OnKeyListener keyListener = new View.OnKeyListener()
              {
                  public final boolean onKey(View view, int keyCode, KeyEvent event)
                  {
                      // Consumes Back so that it cannot leave during the splash. Other keys pass
                      // through.
                      return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                  }
              };
              DemoRenderer.loadingLayout.setOnKeyListener(keyListener);
              RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
              layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

              DemoRenderer.this.loadingImage1 = new ImageView(DemoRenderer.this.activity);
              DemoRenderer.this.loadingImage1.setOnKeyListener(keyListener);
              DemoRenderer.this.loadingImage2 = new ImageView(DemoRenderer.this.activity);
              DemoRenderer.this.loadingImage2.setOnKeyListener(keyListener);
              DemoRenderer.this.loadingImage3 = new ImageView(DemoRenderer.this.activity);
              DemoRenderer.this.loadingImage3.setOnKeyListener(keyListener);

              // Uses the fr resource only when localeIndex is 1. Every other locale gets the
              // default image.
              InputStream inputStream = DemoRenderer.this.activity.getResources().openRawResource(DemoActivity.localeIndex == 1 ? R.raw.loading_fr : R.raw.loading);
              Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
              DemoRenderer.this.loadingImage1.setScaleType(ImageView.ScaleType.FIT_XY);
              DemoRenderer.this.loadingImage1.setImageBitmap(bitmap);

              inputStream = DemoRenderer.this.activity.getResources().openRawResource(R.raw.loading_white);
              bitmap = BitmapFactory.decodeStream(inputStream);
              DemoRenderer.this.loadingImage3.setScaleType(ImageView.ScaleType.FIT_XY);
              DemoRenderer.this.loadingImage3.setImageBitmap(bitmap);

              inputStream = DemoRenderer.this.activity.getResources().openRawResource(R.raw.loading_sumo);
              bitmap = BitmapFactory.decodeStream(inputStream);
              DemoRenderer.this.loadingImage2.setScaleType(ImageView.ScaleType.FIT_XY);
              DemoRenderer.this.loadingImage2.setImageBitmap(bitmap);

              // The view added last draws on top, so the order from top to bottom is
              // loadingImage1, loadingImage3, loadingImage2. Fading the top one reveals the next.
              DemoRenderer.loadingLayout.addView(DemoRenderer.this.loadingImage2, layoutParams);
              DemoRenderer.loadingLayout.addView(DemoRenderer.this.loadingImage3, layoutParams);
              DemoRenderer.loadingLayout.addView(DemoRenderer.this.loadingImage1, layoutParams);

              DemoRenderer.this.activity.addContentView(DemoRenderer.loadingLayout, layoutParams);
          }
      });
  }

  public void ddStoreBuy(int index)
  {
    DDStore.instance.buy(index);
  }

  public void didCancel(int requestId, int code)
  {
  }

  /**
   * Skipped once exit has begun, so native code gets no callbacks after nativeExit has been
   * called.
   */
  public void didComplete(int requestId, int statusCode, byte[] data, int length)
  {
    if (!this.exiting)
      nativeHttpConnectionSuccess(requestId, statusCode, data, length);
  }

  public void didError(int requestId, int errorCode)
  {
    if (!this.exiting)
      nativeHttpConnectionFailure(requestId, errorCode);
  }

  /**
   * The flag is set before nativeExit so that download callbacks, saveState and didError stop
   * forwarding to native code.
   */
  public void exit()
  {
    this.exiting = true;
    nativeExit();
  }

  public void getLeaderboardScore(int leaderboardId)
  {
  }

  public void getUpdatePoints(String currencyName, int points)
  {
  }

  public void getUpdatePointsFailed(String error)
  {
  }

  public boolean javaDidIAPSucceed()
  {
    return DDStore.instance.didIAPSucceed();
  }

  public void javaFlurryEventBasic(String eventName)
  {
    FlurryAgent.logEvent(eventName);
    com.a.a.facade.SdkFacade.trackEvent(eventName);
  }

  /**
   * Sends the same single-pair map to Flurry and to SdkFacade.
   */
  public void javaFlurryEventSingle(String eventName, String key, String value)
  {
    HashMap params = new HashMap();
    params.put(key, value);
    FlurryAgent.logEvent(eventName, params);
    com.a.a.facade.SdkFacade.logEventWithParams(eventName, params);
  }

  /**
   * If two keys are equal, the later value replaces the earlier one in the map.
   */
  public void javaFlurryEventTriple(String eventName, String key1, String value1, String key2, String value2, String key3, String value3)
  {
    HashMap params = new HashMap();
    params.put(key1, value1);
    params.put(key2, value2);
    params.put(key3, value3);
    FlurryAgent.logEvent(eventName, params);
    com.a.a.facade.SdkFacade.logEventWithParams(eventName, params);
  }

  public void javaGameServicesAcceptInvitation(String invitationId)
  {
    this.activity.acceptInvitation(invitationId);
  }

  public boolean javaGameServicesAwardAchievement(String achievementId)
  {
    return this.activity.unlockAchievement(achievementId);
  }

  public void javaGameServicesCloseLeaderboard()
  {
    DemoActivity.clearLeaderboardScores();
  }

  public String javaGameServicesGetName()
  {
    return this.activity.getAccountName();
  }

  public boolean javaGameServicesIncrementAchievement(String achievementId, int steps)
  {
    return this.activity.incrementAchievement(achievementId, steps);
  }

  public boolean javaGameServicesIsSignedIn()
  {
    return this.activity.isGameServicesSignedIn();
  }

  public boolean javaGameServicesJoinGame(int minimumOpponents)
  {
    return this.activity.createRoom(minimumOpponents);
  }

    public void javaGameServicesLeaveGame()
    {
        this.activity.leaveRoom();
    }

  public boolean javaGameServicesLoadAchievements()
  {
    return this.activity.loadAchievements();
  }

  /**
   * The flag keeps updateLoading at stage 6 (calling updateCloudLoad each time) for as long as it
   * stays set.
   */
  public void javaGameServicesLoadGame()
  {
    loadGameRequested = true;
    this.activity.loadCloudState();
  }

    public boolean javaGameServicesLoadLeaderboard(String leaderboardId, int timeSpan, int collection)
  {
    return this.activity.loadScores(leaderboardId, timeSpan, collection);
  }

  public boolean javaGameServicesLoadLeaderboardPage(int direction)
  {
    return this.activity.loadMoreScores(direction);
  }

  public void javaGameServicesSaveGame(byte[] cloudState)
  {
    this.activity.updateCloudState(cloudState);
  }

  public boolean javaGameServicesSendPacket(byte[] packet, int packetSize, String[] playerIds, boolean forceReliable)
  {
    return this.activity.sendRealTimeMessage(packet, packetSize, playerIds, forceReliable);
  }

  public boolean javaGameServicesSendScore(String leaderboardId, long score)
  {
    return this.activity.submitScore(leaderboardId, score);
  }

    public boolean javaGameServicesShowLeaderboard(String leaderboardID)
    {
        return this.activity.showLeaderboard(leaderboardID);
    }

  public boolean javaGameServicesShowPlayerSelect(int minimumOpponents)
  {
    return this.activity.selectPlayers(minimumOpponents);
  }

    public void javaGameServicesSignIn()
    {
        this.activity.signInGameServices();
    }

  public void javaGameServicesSignOut()
  {
    this.activity.refreshGameServices();
  }

  public String javaGetAppVersion()
  {
    return this.activity.getAppVersion();
  }

  /**
   * The bitwise result does not depend on byte order, because address and mask share the same
   * layout. For a mask that keeps 24 bits, the result keeps those 24 bits of the address and sets
   * the remaining 8 bits to 1.
   */
  public int javaGetBroadcastIP()
  {
    DhcpInfo dhcpInfo = ((WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
    int ipAddress = dhcpInfo.ipAddress;
    int netmask = dhcpInfo.netmask;
    // network part of the address with all host bits set
    return (ipAddress & netmask) | ~netmask;
  }

  public String javaGetIAPPriceString(int index)
  {
    return DDStore.instance.getIAPPriceString(index);
  }

  public int javaGetMyIPAddress()
  {
    return ((WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().ipAddress;
  }

  public String javaGetOSVersion()
  {
    return DemoActivity.getOsVersion();
  }

  public String javaGetPackage()
  {
    return this.activity.getAppPackage();
  }

  /**
   * Returns -1 without touching the array.
   */
  public int javaGetScoresPoll(int[] scores)
  {
    return -1;
  }

  public int javaImageTextBakeToTexture()
  {
    return TextTexture.redrawTexture();
  }

  public int javaImageTextGetTextureId()
  {
    return TextTexture.getTextureId();
  }

  public void javaImageTextInitialise()
  {
    TextTexture.createTexture();
  }

  public void javaImageTextInitialise(int textureId)
  {
    TextTexture.attachTexture(textureId);
  }

  public void javaImageTextSetText(int line, String text)
  {
    TextTexture.setLine(line, text);
  }

  public void javaImageTextTerminate()
  {
    TextTexture.release();
  }

  public boolean javaIsIAPInProgress()
  {
    return DDStore.instance.isIAPInProgress();
  }

  /**
   * Checks the price of item 0 for either the yen sign U+00A5 or its fullwidth form U+FFE5.
   */
  public boolean javaIsIAPInYen()
  {
    String price = DDStore.instance.getIAPPriceString(0);
    return (price.contains("\u00a5")) || (price.contains("\uffe5"));
  }

  public boolean javaIsMovieStopped()
  {
    return DemoActivity.isNoVideoPlaying();
  }

  public int javaLoadDownloadBGTexture()
  {
    return this.activity.loadLoadingTexture();
  }

  public void javaLoadSound()
  {
  }

    public boolean javaLoggedIn()
    {
        return false;
    }

  public void javaMakeIAPPurchase(int index)
  {
    DDStore.instance.buy(index);
  }

  /**
   * Creates the lock once and reuses it. MulticastLock counts references by default, so the isHeld
   * checks turn repeated acquire or release calls into a simple on/off switch.
   */
  public void javaMulticastLock(boolean acquire)
  {
    if (this.multicastLock == null)
      this.multicastLock = ((WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("just some tag text");
    WifiManager.MulticastLock lock = this.multicastLock;
    if (acquire)
    {
      if (!lock.isHeld())
        lock.acquire();
    }
    else if (lock.isHeld())
      lock.release();
  }

  public boolean javaNetworkConnected()
  {
    return this.networkConnected;
  }

  public boolean javaOFGetNewScores()
  {
    return false;
  }

  public boolean javaOFGetReplaceType()
  {
    return replaceType;
  }

  /**
   * Read-and-clear: each change is reported to the caller only once.
   */
  public boolean javaOFUserChanged()
  {
    boolean changed = userChanged;
    userChanged = false;
    return changed;
  }

  public void javaOpenDashBoard()
  {
  }

  public boolean javaOpenFeintEnabled()
  {
    return false;
  }

  public void javaOpenFeintInit()
  {
    frameDelayMillis = 33L;
  }

  public void javaOpenLeaderboard(String leaderboardId)
  {
  }

  public void javaPauseAudio()
  {
  }

  public void javaPauseMusic()
  {
    this.activity.pauseBgm();
  }

  /**
   * Builds and sends the content request on the UI thread. Any exception sets
   * DemoActivity.focusState to 1, and onDrawFrame passes that value to nativeProjectRun as the run
   * state.
   */
  public void javaPlayHavenShowAdvert(final String placement)
  {
    this.activity.runOnUiThread(new Runnable()
    {
      public final void run()
      {
        try
        {
          com.playhaven.src.publishersdk.content.PHPublisherContentRequest request = new com.playhaven.src.publishersdk.content.PHPublisherContentRequest(DemoRenderer.this.activity, placement);
          request.setOnFailureListener(DemoRenderer.this.activity);
          request.setOnContentListener(DemoRenderer.this.activity);
          request.send();
        }
        catch (Exception e)
        {
          DemoActivity.focusState = 1;
        }
      }
    });
  }

  public void javaPlayMovie(int movieIndex, int options)
  {
    DemoActivity.clearVideoFlags();
  }

  /**
   * Maps a 0 to 100 volume onto 0.0 to 1.0; for example, 50 becomes 0.5.
   */
  public void javaPlayMusic(int track, int volume, boolean loop)
  {
    this.activity.playBgm(track, volume / 100.0F, loop);
  }

  public void javaPlaySound(int soundId, int volume, int priority, int loops)
  {
  }

  /**
   * Returns null if the file cannot be opened. Error is also caught, for example if the allocation
   * for a huge size fails. If read throws after allocation, the stream is still closed, and the
   * allocated array is returned with only what was read.
   */
  public byte[] javaReadRMS(String fileName)
  {
    System.out.println("javaReadRMS: " + fileName);
    byte[] data = null;
    try
    {
      FileInputStream stream = this.activity.openFileInput(fileName);
      try
      {
        long size = stream.getChannel().size();
        data = new byte[(int)size];
        stream.read(data, 0, (int)size);
      }
      finally
      {
        stream.close();
      }
      return data;
    }
    catch (Error error)
    {
      System.out.println("loadRMSFile Error: " + error.getMessage());
      return data;
    }
    catch (Exception exception)
    {
      System.out.println("loadRMSFile Exception: " + exception.getMessage());
      return data;
    }
  }

  public void javaRemoveLoadingView()
  {
  }

  public void javaResumeAudio()
  {
  }

    public void javaSegaSDKFBLogin()
    {
        this.activity.showSegaLogin();
    }

  public void javaSegaSDKHandleAnonymousPlayer()
  {
    DemoActivity.showSegaDashboard();
  }

  public boolean javaSegaSDKIsPlayerLoggedIn()
  {
    return DemoActivity.isSegaLoggedIn();
  }

  public boolean javaSegaSDKIsPlayerOptOutOrAlreadyLoggedIn()
  {
    return DemoActivity.isSegaLoggedInOrFb();
  }

  public void javaSegaSDKMoreGames()
  {
    this.activity.showSegaAd();
  }

  /**
   * Same 0 to 100 to 0.0 to 1.0 scaling as javaPlayMusic.
   */
  public void javaSetMusicVolume(int volume)
  {
    DemoActivity.setBgmVolume(volume / 100.0F);
  }

  public void javaSetupOpenFeint()
  {
  }

  public void javaShowChartBoost()
  {
  }

  public void javaSoundStop(int soundId)
  {
  }

  public void javaSoundStopAll()
  {
  }

  public void javaSoundVol(int soundId, int volume)
  {
  }

  public void javaStopMusic()
  {
    DemoActivity.stopBgm();
  }

  public void javaSubmitScore(String leaderboardId, int score)
  {
  }

    /**
     * Each Tapjoy call first requests the Tapjoy connection, then performs its action. Earned
     * points are reported through DemoActivity.tapjoyNotifier.
     */
    public void javaTapjoyCheckForEarnedPoints()
    {
        TapjoyConnect.requestTapjoyConnect();
        TapjoyConnect.getTapPoints(DemoActivity.tapjoyNotifier);
    }

    public void javaTapjoyShowFullScreenAd()
    {
        TapjoyConnect.requestTapjoyConnect();
        TapjoyConnect.showFullScreenAd();
    }

    public void javaTapjoyShowOffers()
    {
        TapjoyConnect.requestTapjoyConnect();
        TapjoyConnect.showOffers();
    }

  public void javaUnpauseMusic()
  {
    this.activity.resumeBgm();
  }

  public void javaVibrate(int duration)
  {
    this.activity.vibrate(duration);
  }

  public void javaWebView(String url)
  {
    this.activity.openUrl(url);
  }

  /**
   * Returns true only when the write and close both complete. Any exception, including a null or
   * too-short data array, yields false.
   */
  public boolean javaWriteRMS(String fileName, byte[] data, int length)
  {
    System.out.println("javaWriteRMS filename: " + fileName + "  length: " + length);
    boolean written = false;
    try
    {
      // Replaces any existing file. If length exceeds data.length, the write throws and
      // false is returned.
      FileOutputStream stream = this.activity.openFileOutput(fileName, Context.MODE_PRIVATE);
      try
      {
        stream.write(data, 0, length);
      }
      finally
      {
        stream.close();
      }
      written = true;
    }
    catch (Exception e)
    {
    }
    return written;
  }

  /**
   * Only records the request and returns true. No storage is touched here.
   */
  public boolean javaWriteRMSLater(String fileName, byte[] data, int length)
  {
    pendingWriteName = fileName;
    pendingWriteData = data;
    pendingWriteLength = length;
    return true;
  }

  public native void nativeResume();

  /**
   * Each frame first runs the loading gate. Only when the gate passes does it count init frames,
   * run deferred native init, pace the frame, resume background music if it is due, poll the
   * network, and call nativeProjectRun.
   */
  public void onDrawFrame(GL10 gl)
  {
    this.activity.gl = gl;
    frameDelayMillis = 33L;
    // Only the first call changes the flag. Nothing else in this method depends on it.
    if (firstFrame)
      firstFrame = false;
    // the game only runs once the splash screen sequence has finished
    if ((this.loadingDone) || (updateLoading() == 0))
    {
        initFrameCount++;
      // Native init waits for more than 6 counted frames. Setting the counter to 7 keeps it above
      // 6, so after a later surface recreation init runs on the very next frame.
      if ((needsProjectInit) && (initFrameCount > 6))
      {
          // Heap limits are cast to int before they are passed to native code.
          nativeProjectInit((int)Runtime.getRuntime().maxMemory(), (int)Runtime.getRuntime().totalMemory());



        needsProjectInit = false;
        initFrameCount = 7;
      }
      if ((!needsProjectInit) && (surfaceReady))
      {
        // No sleep before the first paced frame, because lastFrameTime starts at -1.
        if (this.lastFrameTime != -1L)
        {
          try
          {
            Thread.sleep(1L);
          }
          catch (Exception e)
          {
          }
          // Sleeps for whatever is left of the frame period, but never less than 6 ms. If 20 ms
          // have elapsed, the delay is 33 - 20 = 13 ms; if 30 ms have elapsed, 3 is raised to 6.
          long delay = frameDelayMillis - (System.currentTimeMillis() - this.lastFrameTime);
          if (delay < 6L)
            delay = 6L;
          try
          {
            Thread.sleep(delay);
          }
          catch (Exception e)
          {
          }
        }
        this.lastFrameTime = System.currentTimeMillis();
        // Runs with state 0 while room creation is pending or the game is paused. Otherwise it
        // passes the activity's focusState.
        int runState = ((!this.activity.roomCreatePending) && (!paused)) ? DemoActivity.focusState : 0;
        // Once other audio was active, background music resumes only after more than 10
        // consecutive frames (so 11) in which the system reports no music. Any frame with music
        // active resets the count.
        if (DemoActivity.otherAudioActive && !DemoActivity.bgmPlaying && javaIsMovieStopped())
        {
          if (!((AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE)).isMusicActive())
          {
            musicIdleFrames++;
            // The counter keeps growing while no player exists, and it is reset only after a
            // restart.
            if ((DemoActivity.bgmPlayer != null) && (musicIdleFrames > 10))
            {
              musicIdleFrames = 0;
              DemoActivity.otherAudioActive = false;
              DemoActivity.bgmPlaying = true;
              if (!DemoActivity.bgmPlayer.isPlaying())
                DemoActivity.bgmPlayer.start();
            }
          }
          else
          {
            musicIdleFrames = 0;
          }
        }

        checkNetworkConnected();
        // A return of 1 from native code ends the whole process at once.
        if (nativeProjectRun(runState) == 1)
          android.os.Process.killProcess(android.os.Process.myPid());

        this.frameCount++;
      }
    }
  }

  /**
   * Offsets are always 0, so native code gets the full surface size.
   */
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    this.screenWidth = width;
    this.screenHeight = height;
    this.screenOffsetX = 0;
    this.screenOffsetY = 0;
    nativeSetScreenSize(this.screenWidth, this.screenHeight, this.screenOffsetX, this.screenOffsetY);
  }

  /**
   * Runs on every surface creation, including recreation. Setting needsProjectInit makes
   * onDrawFrame call nativeProjectInit again.
   */
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    if (this.surfaceRecreated)
    {
      ((DemoGLSurfaceView)this.activity.glSurfaceView).resetInputState();
      this.surfaceRecreated = false;
    }
    // LEQUAL lets fragments at equal depth pass the depth test.
    gl.glDepthFunc(GL10.GL_LEQUAL);
    surfaceReady = true;
    needsProjectInit = true;
  }

  /**
   * Prints a name for SDK levels 1 to 15. Any other level prints UNKNOWN.
   */
  public void printAndroidVersion()
  {
    int i = Build.VERSION.SDK_INT;
    if (i == 1)
      System.out.println("Android Version: OS_BASE");
    else if (i == 2)
      System.out.println("Android Version: OS_BASE_1_1");
    else if (i == 3)
      System.out.println("Android Version: OS_CUPCAKE");
    else if (i == 4)
      System.out.println("Android Version: OS_DONUT");
    else if (i == 5)
      System.out.println("Android Version: OS_ECLAIR");
    else if (i == 6)
      System.out.println("Android Version: OS_ECLAIR_0_1");
    else if (i == 7)
      System.out.println("Android Version: OS_ECLAIR_MR1");
    else if (i == 8)
      System.out.println("Android Version: OS_FROYO");
    else if (i == 9)
      System.out.println("Android Version: OS_GINGERBREAD");
    else if (i == 10)
      System.out.println("Android Version: OS_GINGERBREAD_MR1");
    else if (i == 11)
      System.out.println("Android Version: OS_HONEYCOMB");
    else if (i == 12)
      System.out.println("Android Version: OS_HONEYCOMB_MR1");
    else if (i == 13)
      System.out.println("Android Version: OS_HONEYCOMB_MR2");
    else if (i == 14)
      System.out.println("Android Version: OS_ICE_CREAM_SANDWICH");
    else if (i == 15)
      System.out.println("Android Version: OS_ICE_CREAM_SANDWICH_MR1");
    else
      System.out.println("Android Version: UNKNOWN");
  }

  /**
   * Runs on the UI thread. It empties the overlay if one exists, then drops all references whether
   * or not it existed.
   */
  public void removeDownloadingView()
  {
    this.activity.runOnUiThread(new Runnable()
    {
      public final void run()
      {
        if (DemoRenderer.downloadingLayout != null)
        {
          DemoRenderer.downloadingLayout.removeAllViews();
          DemoRenderer.downloadingLayout.removeAllViewsInLayout();
        }
        DemoRenderer.downloadingLayout = null;
        DemoRenderer.this.downloadingImage = null;
        DemoRenderer.this.downloadingSpinner = null;
      }
    });
  }

  /**
   * Same teardown as removeDownloadingView, for the splash layout and its three images.
   */
  public void removeLoadingView()
  {
    this.activity.runOnUiThread(new Runnable()
    {
      public final void run()
      {
        if (DemoRenderer.loadingLayout != null)
        {
          DemoRenderer.loadingLayout.removeAllViews();
          DemoRenderer.loadingLayout.removeAllViewsInLayout();
        }
        DemoRenderer.loadingLayout = null;
        DemoRenderer.this.loadingImage1 = null;
        DemoRenderer.this.loadingImage2 = null;
        DemoRenderer.this.loadingImage3 = null;
      }
    });
  }

  /**
   * Skipped once exit has begun, so native state is not saved after nativeExit.
   */
  public void saveState()
  {
    if (!this.exiting)
      nativeSaveState();
  }

  /**
   * Returns 1 to hold back the game frame and 0 to let it run. It returns 1 while a download is in
   * progress. Otherwise it posts one splash step to the UI thread and returns 1 only while the
   * stage is 2, 3, 5, 6 or 7. So stages 0, 1, 4 and stages past 7 return 0.
   */
  public int updateLoading()
  {
    if (DemoActivity.downloadInProgress)
    {
      // Posted on every frame during a download, but downloadingViewShown lets only the first run
      // create the view.
      this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          if (!DemoRenderer.this.downloadingViewShown)
          {
              DemoRenderer.this.downloadingViewShown = true;
              DemoRenderer.this.createDownloadingView();
          }
        }
      });
    }
    else
    {
      this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
            // Each posted run moves the stage forward by at most one step. The stage is read again
            // on every frame, so a step may not have run yet when the return value below is
            // chosen.
            switch (DemoRenderer.this.loadingStage)
            {
                case 0:
                    DemoRenderer.this.createViews();
                    DemoActivity.videoStarting = true;

                    DemoRenderer.this.loadingStartTime = System.currentTimeMillis();

              ++DemoRenderer.this.loadingStage;
              return;

                case 1:
                    long now = System.currentTimeMillis();
                    // Holds the first image fully visible for 3000 ms before fading.
                    if (now - DemoRenderer.this.loadingStartTime >= 3000L)
                    {
                        ++DemoRenderer.this.loadingStage;
                        DemoRenderer.this.loadingAlpha = 255.0F;
                    }
                    return;

                case 2:
                    // Falling by 4.25 from 255 reaches 0 after 60 steps, which is about 2 seconds
                    // at 33 ms per frame. The faded view is then removed, which uncovers the one
                    // below.
                    DemoRenderer.this.loadingAlpha -= 4.25F;
                    if (DemoRenderer.this.loadingAlpha <= 0.0F)
                    {
                        DemoRenderer.loadingLayout.removeViewInLayout(DemoRenderer.this.loadingImage1);
                        DemoRenderer.this.loadingStartTime = System.currentTimeMillis();
                        DemoRenderer.this.loadingAlpha = 255.0F;
                        ++DemoRenderer.this.loadingStage;
                        return;
                    }
                    DemoRenderer.this.loadingImage1.setAlpha((int)DemoRenderer.this.loadingAlpha);
                    return;

                case 3:
                    // Same 60-step fade for the middle image. It also restarts the timer for the
                    // 3000 ms hold in stage 4.
                    DemoRenderer.this.loadingAlpha -= 4.25F;
                    if (DemoRenderer.this.loadingAlpha <= 0.0F)
                    {
                        DemoRenderer.this.loadingStartTime = System.currentTimeMillis();
                        DemoRenderer.loadingLayout.removeViewInLayout(DemoRenderer.this.loadingImage3);
                        DemoRenderer.this.loadingAlpha = 255.0F;
                        ++DemoRenderer.this.loadingStage;
                    }
                    else
                    {
                        DemoRenderer.this.loadingImage3.setAlpha((int)DemoRenderer.this.loadingAlpha);
                    }
                    return;

                case 4:
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - DemoRenderer.this.loadingStartTime >= 3000L)
                    {
                        DemoRenderer.this.loadingAlpha = 255.0F;
                        ++DemoRenderer.this.loadingStage;
                    }
                    return;

                // Fades the last image. It is the bottom of the stack, so removing it ends the
                // splash overlay's images.
                case 5:
                    DemoRenderer.this.loadingAlpha -= 4.25F;
                    if (DemoRenderer.this.loadingAlpha <= 0.0F)
                    {
                        DemoRenderer.this.loadingAlpha = 0.0F;
                        DemoRenderer.loadingLayout.removeViewInLayout(DemoRenderer.this.loadingImage2);
                        DemoRenderer.this.loadingStage = 6;
                    }
                    else
                    {
                    DemoRenderer.this.loadingImage2.setAlpha((int)DemoRenderer.this.loadingAlpha);
                    }
                return;

                // Stays at this stage, calling updateCloudLoad on each step, until
                // loadGameRequested is cleared.
                case 6:
                    if (DemoRenderer.loadGameRequested)
                    {
                        DemoRenderer.this.activity.updateCloudLoad();
                    }
                    else
                    ++DemoRenderer.this.loadingStage;
                return;

                // The final step: it starts the intro video, and loadingDone makes onDrawFrame
                // skip updateLoading from then on.
                case 7:
                    DemoRenderer.this.activity.playIntroVideo();
              DemoRenderer.this.loadingDone = true;
              ++DemoRenderer.this.loadingStage;
                return;
            }

      }
    });
        // Read on the GL thread after posting, so it may still reflect the stage from before this
        // frame's step ran.
        if ((this.loadingStage == 2) || (this.loadingStage == 3) || (this.loadingStage == 5) || (this.loadingStage == 6) || (this.loadingStage == 7))
            return 1;
        return 0;
    }
    return 1;
  }

  /**
   * downloadOutput must already be open. An IOException returns false and leaves the stream as it
   * is.
   */
  public boolean writeDownloadPacketToOutputFile(byte[] data, int length)
  {
    try
    {
      this.downloadOutput.write(data, 0, length);
      return true;
    }
    catch (IOException e)
    {

      return false;
    }
  }

    /**
     * Runs before any instance exists, so leaderboardFlags is non-null when the constructor writes
     * to it.
     */
    static
    {
        leaderboardFlags = new boolean[5];
        scoreTimestamps = new long[5];
        surfaceReady = false;
    }
}
