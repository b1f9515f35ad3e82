/*
 * Drives the Noah SDK from a single instance. setup creates a random user id and a banner layout,
 * notifies native code and connects, and each SDK callback then starts the next request. A 900
 * result moves the chain along connect, setGUID, commit, getPoint and usePoint, and the pending
 * points end up in native code. 901 results are retried up to five times, each step with its own
 * counter that is reset on success. Banner callbacks place or clear the banner view inside one
 * LinearLayout that is added to the activity once.
 */
package com.calvotor.ssasr;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.UUID;

class NoahWrapper {
	private static final String APP_ID = "YOUR_NOAH_APP_ID";
	private static final String SECRET_KEY = "YOUR_NOAH_SECRET_KEY";
	private static final String ACTION_ID = "YOUR_NOAH_ACTION_ID";
	private static final boolean DEBUG_MODE = false;
	/**
	 * Generated anew by every setup; used for setGUID and the offer screen.
	 */
	private static String GAME_USER_ID = null;
	public static NoahWrapper sInstance = null;

	private Activity mActivity;
	private LinearLayout mLinearLayout;
	private View mBannerView;
	private boolean mIsBannerShowing;
	private boolean mIsConnected;
	private boolean mLicenceChosen;
	private boolean mViewAdded;
	/**
	 * Points reported by getPoint that wait for usePoint to succeed before they are passed to
	 * native code.
	 */
	private int mPoints;

	private int mConnectionAttempts = 0;
	private int mGetPointAttempts = 0;
	private int mUsePointAttempts = 0;
	private int mSetIdAttempts = 0;
	private int mCommitAttempts = 0;

	//Advertisement calls into the game
	private native void nativeNoahSetup();
	private native void nativeNoahAddPoints(int nPointsAdded);

	//Java calls
	public static NoahWrapper createInstance(Activity activity) {
		// Only the first call's activity is used; later calls return the same instance.
		if (sInstance == null) {
			sInstance = new NoahWrapper();
			sInstance.setup(activity);
		}

		return sInstance;
	}

	public void onBanner(int result) {
		System.out.println("NoahWrapper onBanner result " + result);
	}

	public void on15minutes() {

	}

	public void onBannerView(int iResult, View bv) {
		if (iResult == 900) {
			javaSetBannerStatus(true);
			if (bv != null) {
				mLinearLayout.removeAllViews();
				mLinearLayout.removeAllViewsInLayout();
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mLinearLayout.addView(bv, layoutParam);
				// The layout is added to the activity only once, on the UI thread; later banners
				// just replace its child view.
				if (!mViewAdded) {
					mViewAdded = true;
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mActivity.addContentView(mLinearLayout, layoutParam);
						}
					});
				}
			}
		} else if (iResult == 903 || iResult == 901 || iResult == 902) {
			// 901 and 903 also mark the banner as hidden, while 902 only clears the views.
			if(iResult == 903 || iResult == 901) {
				javaSetBannerStatus(false);
			}
			mLinearLayout.removeAllViews();
			mLinearLayout.removeAllViewsInLayout();
		}
	}

	public void onRewardView(int iResult, View v) {
	}

	public void onReview(int iResult) {
	}

	public void onGUID(int iResult) {
		// Retries setGUID up to five times, only while a user id exists.
		if (iResult == 901 && mSetIdAttempts < 5) {
			if (GAME_USER_ID != null) {
				javaSetUID();
			}
			mSetIdAttempts++;
		}
		if (iResult == 900) {
			mCommitAttempts = 0;
			jp.noahapps.sdk.Noah.commit(ACTION_ID);
			// Points are collected here only when the reward flag is on and a licence was chosen.
			if (javaRewardFlag()) {
				if (javaIsLicenceChosen() == true) {
					mGetPointAttempts = 0;
					javaCollectPoints();
				}
			}
		}
	}

	public void onCommit(int iResult, String message) {
		if (iResult == 901 && mCommitAttempts < 5) {
			jp.noahapps.sdk.Noah.commit(ACTION_ID);
			mCommitAttempts++;
		} else if (iResult == 900) {
			// Unlike onGUID, this collects points without checking the licence choice.
			if (javaRewardFlag()) {
				javaCollectPoints();
			}
			mCommitAttempts = 0;
		}
	}

	public void onPurchased(int iResult, List<Long> productids) {
	}

	public void onDelete(int iResult) {
	}

	public void onUsedPoint(int iResult, int iRemainPoint) {
		if (iResult == 901 && mUsePointAttempts < 5) {
			javaCurrentPointsPending();
			jp.noahapps.sdk.Noah.usePoint(iRemainPoint);
			mUsePointAttempts++;
		} else {
			mUsePointAttempts = 0;
			// Pending points are forwarded once and then zeroed, so a repeated callback adds
			// nothing.
			if (iResult == 900) {
				int points = javaCurrentPointsPending();
				if (points > 0) {
					nativeNoahAddPoints(points);
					javaSetPointsPending(0);
				}
			}
		}
	}
	public void onGetPoint(int iResult, int iRemainPoint) {
		if (iResult == 901 && mGetPointAttempts < 5) {
			javaCollectPoints();
			mGetPointAttempts++;
		} else if (iResult == 900) {
			// Stores the remaining points as pending and then asks the SDK to use them;
			// onUsedPoint completes the transfer.
			javaCashInPoints(iRemainPoint);
			mGetPointAttempts = 0;
		}
	}

	public void onConnect(int iResult)
	{
		if (iResult == 901 && mConnectionAttempts < 5) {
			javaConnect();
			mConnectionAttempts++;
		} else if(iResult == 900) {
			javaSetConnectionStatus(true);
			mSetIdAttempts = 0;
			javaSetUID();
		} else {
			// Any other result, including 901 after five attempts, marks the connection as down.
			javaSetConnectionStatus(false);
		}
	}

	//Java calls

	public void javaConnect() {
		jp.noahapps.sdk.Noah.setDebugMode(DEBUG_MODE);
		jp.noahapps.sdk.Noah.connect(mActivity, APP_ID, SECRET_KEY, 0, ACTION_ID);
	}

	public void javaShowBanner() {
		javaSetBannerStatus(true);
		if (jp.noahapps.sdk.Noah.getBannerFlag()) {
			jp.noahapps.sdk.Noah.getBannerView(301);
		}
	}

	public void javaCloseBanner() {
  	if (jp.noahapps.sdk.Noah.getBannerFlag()) {
    		// The view change and closeBanner run on the UI thread, and only while the SDK's
    		// banner flag is set.
    		mActivity.runOnUiThread(new Runnable() {
      			public void run() {
         			mLinearLayout.removeAllViews();
         			jp.noahapps.sdk.Noah.closeBanner();

      			}
    		});
		}

	}

	public void javaShowFullScreenAd() {
	}

	public void javaShowOffers() {
		if (jp.noahapps.sdk.Noah.getOfferFlag()) {
			jp.noahapps.sdk.Noah.startOfferActivity(GAME_USER_ID, 1);
		}
	}
	public void javaCollectPoints() {
  	jp.noahapps.sdk.Noah.getPoint();
	}

	public void javaCashInPoints(int iPointsCashedIn) {
  	javaSetPointsPending(iPointsCashedIn);
  	jp.noahapps.sdk.Noah.usePoint(iPointsCashedIn);
	}

	public boolean javaOfferFlag() {
  	return jp.noahapps.sdk.Noah.getOfferFlag();
	} 
	public boolean javaRewardFlag() {
   	return jp.noahapps.sdk.Noah.getRewardFlag();
	} 
	public boolean javaIsConnected() {
   	// Asks the SDK instead of reading mIsConnected.
   	return jp.noahapps.sdk.Noah.isConnect();
	} 
	public boolean javaIsBannerShowing() {
                return mIsBannerShowing;
	} 
	public boolean javaIsLicenceChosen() {
		return mLicenceChosen;
	} 
	public int javaCurrentPointsPending() {
		return mPoints;
	} 

	//Java State Setters
	public void javaSetLicenceChosen(boolean isChosen) {
		mLicenceChosen = isChosen;
	} 
	public void javaSetBannerStatus(boolean isBannerShowing) {
                mIsBannerShowing = isBannerShowing;
	} 
	public void javaSetConnectionStatus(boolean isConnected) {
                mIsConnected = isConnected;
	} 

	public void javaSetPointsPending(int iPoints) {
                mPoints = iPoints;
	} 

	public void javaSetUID(){
  	jp.noahapps.sdk.Noah.setGUID(GAME_USER_ID);
	}



	public void setup(Activity activity)
	{
		mActivity = activity;
		mIsBannerShowing = false;
		mIsConnected = false;
		mLicenceChosen = false;
		mViewAdded = false;

		// The id and layout must exist before connecting, since the callbacks started by
		// javaConnect use them.
		GAME_USER_ID = UUID.randomUUID().toString();
		mLinearLayout = new LinearLayout(mActivity);

		//Alert absolute readyness to native code.
		nativeNoahSetup();

		//Connect to the remote service.
		javaConnect();
	}
	
	public void onPause()
	{
		jp.noahapps.sdk.Noah.onPause();
	}
}
