/*
 * Shows an inbox of stored push messages and displays a chosen message's HTML in a WebView, with
 * all views built in code inside one RelativeLayout container. Messages are stored as a JSON array
 * under the "sg_push_pmsgs" preference. loadMessages reads that array into the parallel messages
 * and titles lists, and the list adapter is built on those lists. handleIntent runs on create and
 * on each new intent: "web" fetches a message by cid through LoadPushTask, and "load" shows the
 * inbox. The mode field records which view is on screen, so the back key and repeated intents act
 * on it.
 */
package com.calvotor.sdk.agent.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.sdk.helper.IdentityHelper;
import com.games.sdk.helper.PushHelper;
import com.calvotor.http.Log2;
import com.calvotor.http.SharedUtil;
import com.calvotor.http.TimestampComparator;
import com.core.common.web.WebClientHelper;
import com.otherlevels.android.library.OlAndroidLibrary;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGActivity extends Activity{
	
	/**
	 * Created once in onCreate and re-added to the container each time showInbox runs; its adapter
	 * wraps titles directly, so titles must be refilled before notifyDataSetChanged is called.
	 */
	ListView listView;
	/**
	 * Kept at the same indexes as messages, so one list position selects both a title and its
	 * JSONObject.
	 */
	ArrayList titles = new ArrayList();
	/**
	 * JSONObject entries with "title", "cid" and "ts" keys, in the order given by
	 * TimestampComparator(true).
	 */
	ArrayList messages = new ArrayList();
	private RelativeLayout container;
	/**
	 * ACTION_WEB while a message WebView is shown and ACTION_LIST once showInbox has run; stays
	 * ACTION_NONE until an intent leads to one of them.
	 */
	private PushAction mode = PushAction.ACTION_NONE;
	/**
	 * Set only after content loads, and compared in handleIntent so that an intent for the message
	 * already on screen does not reload it.
	 */
	private String openedCid;
	
	enum PushAction {
		ACTION_WEB, ACTION_LIST, ACTION_NONE
	}
	
	private final String logTag = "SG_ACTIVITY : ";
	private SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	
	/**
	 * Reads getIntent(), so onNewIntent must call setIntent before this. A missing "action" extra
	 * throws inside the try and is only logged. An action other than "web" or "load" changes
	 * nothing.
	 */
	private void handleIntent(){
		try{
			
			String action = getIntent().getStringExtra("action");
			// The requested message is already on screen
			if( (mode.equals(PushAction.ACTION_WEB)) && (action.contentEquals("web")) ){
				String cid = getIntent().getStringExtra("cid");
				if(cid.contentEquals(openedCid)) return;
			}
			if(action.contentEquals("web")){
				// Without a network the inbox is shown after the alert, so the screen is never
				// left blank.
				if(!SharedUtil.isNetworkAvailable(SGActivity.this)){
					IdentityHelper.showTitledDialog(SGActivity.this, "Alert!", "No network available, please try later.");
					showInbox();
				}else{
					 new LoadPushTask().execute(new String[]{getIntent().getStringExtra("cid")});				}
			}else if( action.contentEquals("load") ){
				showInbox();
			}
		}catch(Exception ex){
			Log2.error(logTag, "Exception handling action intent");
			ex.printStackTrace();
		}
		
	}
	
	
	/**
	 * Fetches a message's HTML off the main thread. The cid arrives as a String[] whose first
	 * element is kept in the cid field for onPostExecute. A null result counts as a failed fetch.
	 */
	final class LoadPushTask extends AsyncTask{

		private String cid;
		
		@Override
		protected final Object doInBackground(Object... params) {
			cid = ((String[])params)[0];
			return PushHelper.fetchPushContent(cid);
		}

		@Override
		protected final void onPostExecute(Object result) {
			String content = (String) result;
			WebClientHelper.dismissLoading();
			if(content != null){
				// Only a fetch that returned content marks its cid as opened, so after a failed
				// load the same cid can be requested again.
				openedCid = cid;
				try{
					mode = PushAction.ACTION_WEB;
					WebView wv = new WebView(SGActivity.this);
					wv.getSettings().setJavaScriptEnabled(true);
					wv.setWebViewClient(new WebClientHelper(null));
					wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
					// Back walks the WebView history first and returns to the inbox only when
					// there is none; returning true consumes every key event the WebView receives,
					// not only back.
					wv.setOnKeyListener(new View.OnKeyListener() {
						
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if( (KeyEvent.KEYCODE_BACK == event.getKeyCode()) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
								if(wv.canGoBack()){
									wv.goBack();
								}else{
									showInbox();
								}
							}
							return true;
						}
					});						
					// Clearing the container swaps out the inbox or empty view for the WebView.
					container.removeAllViews();
					container.addView(wv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}catch(Exception ex){
					ex.printStackTrace();
					Log2.error(logTag, "Failed to load push content");
				}
			}else{
				IdentityHelper.showTitledDialog(SGActivity.this, "Load Error", "Unable to fetch push message content. Try again later");
				showInbox();
			}
			super.onPostExecute(result);
		}

		@Override
		protected final void onPreExecute() {
			WebClientHelper.showLoading(SGActivity.this);
			super.onPreExecute();
		}
	}
	
	// Reloads the stored messages, leaving out the one with the given cid
	final void loadMessages(String cid){
		// Both lists are cleared first. An empty stored string fails to parse, so the caught
		// JSONException leaves them empty and the inbox shows as empty.
		messages.clear();
		titles.clear();
		try {
			JSONArray msgJA = new JSONArray(prefs.getString("sg_push_pmsgs", ""));
			for(int msg = 0;msg < msgJA.length(); msg++){
				JSONObject msgJO = msgJA.getJSONObject(msg);
				if(cid != null){
					if(!msgJO.getString("cid").contentEquals(cid)) messages.add(msgJO);					
				}else{
					messages.add(msgJO);
				}
				
			}
			Collections.sort(messages, new TimestampComparator(true));
			// Titles are read only after sorting, which keeps titles[i] matching messages[i].
			for(JSONObject msgJO : (ArrayList<JSONObject>)messages) titles.add(msgJO.getString("title"));
		} catch (JSONException e) {}
	}
	
	
	/**
	 * Replaces the container contents with centred text and a Refresh button. The text gets id 101
	 * so that the button can be placed BELOW it. The button calls showInbox, which reloads from
	 * storage.
	 */
	final void showEmptyInbox(){
		container.removeAllViews();
		RelativeLayout.LayoutParams tLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView message = new TextView(SGActivity.this);
		message.setId(101);
		message.setText("Inbox is empty. There are no push messages");
		message.setTextColor(Color.BLACK);
		container.addView(message, tLP);
		tLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		tLP.addRule(RelativeLayout.BELOW,101);
		Button refresh = new Button(SGActivity.this);
		refresh.setText("Refresh");
		container.addView(refresh, tLP);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				showInbox();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	final void showInbox(){
		try{
			mode = PushAction.ACTION_LIST;
			loadMessages(null);
			if(titles.size() == 0){
				showEmptyInbox();
				return;
			}
			// Removing all views also detaches listView from an earlier showInbox call, since a
			// view can have only one parent when it is added again below.
			container.removeAllViews();
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			RelativeLayout.LayoutParams tLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			tLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Id 101 is the Refresh button added below; RelativeLayout resolves the ABOVE rule at
			// layout time, so adding the button afterwards still works.
			tLP.addRule(RelativeLayout.ABOVE, 101);
			container.addView(listView, tLP);
			Button refresh = new Button(SGActivity.this);
			refresh.setBackgroundResource(android.R.drawable.bottom_bar);
			refresh.setId(101);
			tLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			refresh.setText("Refresh");
			refresh.setBackgroundColor(Color.LTGRAY);
			container.addView(refresh, tLP);
			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Refresh reloads the lists in place and keeps the existing views; if storage
					// is now empty the list just shows no rows.
					loadMessages(null);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
			Log2.error(logTag, "Failed to load push messages list");
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// prefs must be set before handleIntent runs, because loadMessages reads the stored array
		// from it.
		prefs =  getApplicationContext().getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		container = new RelativeLayout(SGActivity.this);
		container.setBackgroundColor(Color.WHITE);
		setContentView(container);
		listView = new ListView(SGActivity.this);
		// Text is forced to black so rows stay readable on the container's white background.
		ArrayAdapter adapter = new ArrayAdapter(SGActivity.this, android.R.layout.simple_list_item_1, titles){
			@Override
			public final View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a network only the alert is shown and no fetch starts.
				if(!SharedUtil.isNetworkAvailable(SGActivity.this)){
					IdentityHelper.showTitledDialog(SGActivity.this, "Alert!", "No network available, please try later.");
				}else{
					try{
						// The position indexes messages, which holds because both lists are filled
						// in the same sorted order.
						JSONObject msgJO = (JSONObject) (messages.get(position));
						 new LoadPushTask().execute(new String[]{msgJO.getString("cid")});
					}catch(JSONException jex){};	
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public final boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The button labelled "OK" deletes and the one labelled "Cancel" dismisses.
				// Deleting reloads storage without this cid, so every stored entry with that cid
				// is removed, not only the one pressed.
				final int pos = position;
				final String title = (String) titles.get(position);
				AlertDialog.Builder adb = new AlertDialog.Builder(SGActivity.this);
				adb.setTitle("Delete message");
				adb.setMessage(title);
				adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						try{
							JSONObject msgJO = (JSONObject) (messages.get(pos));
							String cid = msgJO.getString("cid");
							loadMessages(cid);
							try {
								// The array is rebuilt from the remaining entries in their sorted
								// order, so storage is rewritten in that order.
								JSONArray msgJA = new JSONArray(messages);
								prefsEditor.putString("sg_push_pmsgs", msgJA.toString());
								prefsEditor.commit();
							} catch (Exception e){}
							((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
							// Deleting the last message switches to the empty view.
							if(titles.size() == 0) showEmptyInbox();
						}catch(Exception ex){
							
						}
					}
				});
				adb.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				adb.show();
				// Returning true consumes the long press, so the click listener does not also
				// fetch the message.
				return true;
			}
		});
		handleIntent();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back in web mode returns to the inbox instead of finishing the activity; other keys, and
		// back in any other mode, get the default handling.
		if( (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mode.equals(PushAction.ACTION_WEB) )){
			showInbox();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Notifications start this activity with FLAG_ACTIVITY_SINGLE_TOP, so a running instance
		// receives them here. setIntent comes first so that handleIntent reads the new extras.
		setIntent(intent);
		handleIntent();
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 try {
				// The stored "sg_ol_appkey" value, or an empty string if none is stored, is passed
				// with this activity; any failure is only logged.
				OlAndroidLibrary.getInstance().registerPause(prefs.getString("sg_ol_appkey", ""), this);
			} catch (Exception e) {
				Log2.error(logTag, "Failed to send pause event to other levels");
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Mirrors onPause with the resume event; a failure is logged and the activity carries
			// on.
			OlAndroidLibrary.getInstance().registerResume(prefs.getString("sg_ol_appkey", ""), this);
		} catch(Exception e){
			Log2.error(logTag, "Failed to send resume event to other levels");
		}
	}
	
	
}
