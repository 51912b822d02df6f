/*
 * Shows the player's social friend list while GameState.socialFriends is loaded, using a
 * background FriendsLoadThread. The screen registers itself in Globals while alive and closes
 * through a debounced close button.
 */
package com.zenlenix.soccer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.FriendList;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

public class FacebookFriends extends RPGParentActivity implements View.OnClickListener {
  /**
   * Time of the last accepted click, used to drop repeats within 600 ms: after a click at 1000, a
   * click at 1500 is ignored and one at 1600 is handled.
   */
  private long lastClickTime;
  private boolean friendsLoaded;
  private boolean friendsPaused;
  private Thread loaderThread;
  final Handler handler;
  final Runnable refreshTask;
  FriendList friendList;

  public FacebookFriends() {
    lastClickTime = 0L;
    loaderThread = null;
    friendsLoaded = false;
    friendsPaused = false;
    handler = new Handler();
    refreshTask = new FriendsRefreshTask(this);
  }

  private void loadFriends() {
    // A new load thread starts on each call.
    new FriendsLoadThread(this).start();
  }

  @Override
  public void onClick(View view) {
    // Ignore clicks within 600 ms of the last recorded click
    if (System.currentTimeMillis() >= lastClickTime + 600L) {
      lastClickTime = System.currentTimeMillis();
      switch (view.getId()) {
        case R.id.imageViewClose:
          finish();
          break;

      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i("dalvikvm", "FacebookFriends.java");
    System.gc();
    try {
      super.onCreate(savedInstanceState);
      setContentView(LayoutFactory.getInstance().getFacebookFriendsLayout());
      // Registered so other code can reach this screen; onDestroy clears the reference.
      Globals.facebookFriendsScreen = this;
      findViewById(R.id.imageViewClose).setOnClickListener(this);
      // Without loaded friends data the screen shows a message and starts no loader; load errors
      // are swallowed.
      if (GameState.socialFriends != null) {
        try {
          loadFriends();
        } catch (Throwable e) {
        }
      } else {
        UiUtils.showMessageDialog(this, "Could't load friends.");
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onDestroy() {
    Globals.facebookFriendsScreen = null;
    super.onDestroy();
  }
}
