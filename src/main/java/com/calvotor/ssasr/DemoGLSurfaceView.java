/*
 * A GL view that hosts the game's renderer and turns Android input into native calls. Key presses
 * become button numbers with repeated downs suppressed, touches become per-pointer status codes
 * with the screen offset removed, and accelerometer values are rotated for portrait and scaled.
 * The constructor picks a view size by device model, sets up a GLES 1 context with the renderer,
 * records the orientation and runs the native one-time init. While a video plays or loading is
 * still under way, touches are used to stop the video or skip loading instead of being forwarded.
 */
package com.calvotor.ssasr;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

class DemoGLSurfaceView extends GLSurfaceView {

    public DemoGLSurfaceView(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        // Per-pointer buffers sized by MAX_POINTERS (4): 15 history ints each, one x,y pair each
        // and one flag each; resetInputState zeroes all of them.
        pointerHistory = new int[MAX_POINTERS][5 * 3];
        pointerPositions = new int[MAX_POINTERS * 2];
        pointerFlags = new int[MAX_POINTERS];
        
        eventIndex = 0;
        activePointers = 0;
        eventCount = 0;
        
        // True on API level ECLAIR or later, parsed from the legacy string SDK field.
        highResTimers = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR;
        
        // Full view size only on these models, half size elsewhere.
        if (Build.MODEL.contentEquals("Nexus 7") ||
        	Build.MODEL.contentEquals("A500") ||
        	Build.MODEL.contentEquals("Xoom") ||
        	Build.MODEL.contentEquals("GT-P1000")
        	)
        {
            viewWidth = 960;
            viewHeight = 640;
        }
        else
        {
        	viewWidth = 480;
            viewHeight = 320;
        }
        
        setEGLContextClientVersion(1);
        // renderer is created by its field initializer, which runs before this constructor body,
        // so it is non-null here.
        setRenderer(renderer);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // 1 only when the display is at its natural rotation; it is set once here, so
        // setAcceleration does not follow later rotations.
        portrait = (display.getOrientation() == Surface.ROTATION_0) ? 1 : 0;
        
        setFocusableInTouchMode(true);
        nativeProjectOneTimeInit();
    }
    
    public final void resetInputState() {
        for (int i = 0; i < MAX_POINTERS; ++i)
        {
            pointerPositions[i * 2 + 0] = 0;
            pointerPositions[i * 2 + 1] = 0;
            
            for (int j = 0; j < 5 * 3; ++j)
                pointerHistory[i][j] = 0;
            
            pointerFlags[i] = 0;
        }
        
        eventIndex = 0;
        activePointers = 0;
        eventCount = 0;
    }
    
    public final void setAcceleration(float x, float y, float z)
    {
        // In portrait the axes become x=y and y=-x, then all three are scaled by -0.1. Example:
        // portrait (2, 5, 9) gives (5, -2, 9) and then (-0.5, 0.2, -0.9).
        if (portrait == 1)
        {
            float t = -x;
            x = y;
            y = t;
        }
        
        x *= -0.1f;
        y *= -0.1f;
        z *= -0.1f;
        
        nativeProjectSetAcceleration(x, y, z);
    }
    
    public final void setActivity(DemoActivity activity) {
        renderer.activity = activity;
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go straight to the default handling so the system volume still works.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        
        int button = keyToProjectButton(keyCode);
        
        // Mapped keys count as handled without calling super.
        boolean ok = button >= 0 || super.onKeyDown(keyCode, event);
        
        // keyDown lets each button send one press until its key-up; button 3 (back and space) also
        // ignores auto-repeat events.
        if (button >= 0 &&
            (button != 3 || event.getRepeatCount() <= 0) &&
            keyDown[button] == false) {
            keyDown[button] = true;
            
            nativeProjectKey(button, 1);
            
            ok = true;
        }
        
        return ok;
    }
    
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        int button = keyToProjectButton(keyCode);
        
        boolean ok = false;
        
        if (button < 0) {
            ok = super.onKeyUp(keyCode, event);
        }
        else {
            // Every mapped key-up is forwarded, even without a matching recorded down.
            keyDown[button] = false;
            
            nativeProjectKey(button, 0);
            
            ok = true;
        }
        
        return ok;
    }
    
    @Override public boolean onTouchEvent(MotionEvent event) {
        // A touch first stops a playing video, then skips loading by forcing stage 7; only when
        // neither applies is it forwarded to native code.
        if (DemoActivity.videoPlaying) {
            DemoActivity.stopVideo();
        }
        else if (renderer.loadingDone == false && renderer.loadingStage < 7) {
            renderer.loadingStage = 7;
            // The loading view is removed here only when no video is starting or playing.
            if (DemoActivity.videoStarting == false && DemoActivity.videoPlaying == false) {
                DemoActivity.instance.removeLoadingView();
            }
        }
        else {
            int action = event.getAction();
            int cmd = action & MotionEvent.ACTION_MASK;
            // Index of the pointer this action concerns; every other pointer is reported as a move
            // below.
            int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            int pointerCount = event.getPointerCount();
            // Event time in milliseconds truncated to int, on the same uptime base that
            // cancelTouch uses.
            int time = (int)event.getEventTime();
            
            // A cancel sends status 4 at -1,-1 once, not once per pointer.
            if (cmd == MotionEvent.ACTION_CANCEL) {
                nativeTouchHandlePoint(4, -1, -1, time);
            }
            else {
                for (int i = 0; i < pointerCount; i++) {
                    // Coordinates are shifted by the renderer's screen offset before they are
                    // sent.
                    int x = (int)event.getX(i) - renderer.screenOffsetX;
                    int y = (int)event.getY(i) - renderer.screenOffsetY;
                    
                    if (i == pointerIndex) {
                        switch (cmd) {
                        case MotionEvent.ACTION_MOVE:
                            nativeTouchHandlePoint(2, x, y, time);
                            break;
                            
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            nativeTouchHandlePoint(1, x, y, time);
                            break;
                            
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            nativeTouchHandlePoint(3, x, y, time);
                            break;
                        }
                    }
                    else {
                        nativeTouchHandlePoint(2, x, y, time);
                    }
                }
            }
        }
        
        // Always consumed, including in the video and loading cases.
        return true;
    }
    
    @Override public boolean onTrackballEvent(MotionEvent event) {
        nativeProjectTrackball(event.getX(), event.getY());
        return true;
    }
    
    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        
        // Clears the renderer's static flag, not this view's surfaceReady field.
        DemoRenderer.surfaceReady = false;
    }
    
    /**
     * Maps keys to native button numbers, with -1 for unmapped keys; the highest value, 11, fits
     * the 12-entry keyDown array.
     */
    private static int keyToProjectButton(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SPACE:       return 3;
            case KeyEvent.KEYCODE_A:           return 6;
            case KeyEvent.KEYCODE_D:           return 4;
            case KeyEvent.KEYCODE_I:           return 0;
            case KeyEvent.KEYCODE_O:           return 1;
            case KeyEvent.KEYCODE_P:           return 2;
            case KeyEvent.KEYCODE_S:           return 5;
            case KeyEvent.KEYCODE_MENU:        return 11;
        }
        
        return -1;
    }
    
    private static native void nativeProjectOneTimeInit();
    private static native void nativeProjectKey(int buttonNumber, int status);
    private static native void nativeProjectTrackball(float x, float y);
    private static native void nativeProjectSetAcceleration(float x, float y, float z);
    private static native void nativeTouchHandlePoint(int status, int x, int y, int time);
    private static native void nativeTapjoyUpdatePoints(int numPoints);
    
    private static final int MAX_POINTERS = 4;
    
    public DemoRenderer renderer = new DemoRenderer();
    
    private int[][] pointerHistory;
    private int[] pointerPositions;
    private int[] pointerFlags;
    private int eventIndex;
    private int eventCount;
    private boolean highResTimers;
    
    private int activePointers = 0;
    private boolean surfaceReady = false;
    private boolean[] keyDown = new boolean[12];
    
    private int viewWidth = 960;
    private int viewHeight = 640;
    
    private int portrait = 0;
    
    public static void cancelTouch()
    {
        // Sends the same cancel status as ACTION_CANCEL, timed with uptimeMillis.
        nativeTouchHandlePoint(4, -1, -1, (int)SystemClock.uptimeMillis());
    }
};
