/*
 * Hosts the game player with a layout overlay drawn on top, a privacy floating window that follows
 * the resume and pause cycle, and custom back-key handling. The overlay is inflated once in
 * onCreate and added to mUnityPlayer. onStop marks it for reattachment, and the next onResume
 * removes and re-adds it before showing the float window. onPause hides that window and onDestroy
 * removes it, so the same instance serves the whole lifecycle.
 */
package com.jaltalor.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.StringDecoder;
import com.jaltalor.platform.PrivacyFloatWindow;
import com.jaltalor.platform.VivoAccountManager;
import com.jaltalor.common.LogUtils;
import com.jaltalor.app.GameConfig;
import com.jaltalor.app.ActivityTracker;

import game.res.R;

public class AActivity extends UActivity {
   /**
    * Created with the activity and used by onResume, onPause and onDestroy, so show, hide and
    * removal all act on one window instance.
    */
   private final PrivacyFloatWindow privacyFloatWindow = new PrivacyFloatWindow();
   protected View overlayView;
   /**
    * Starts false, so the first onResume after onCreate leaves the freshly added overlay alone;
    * only a resume that follows onStop detaches and re-adds it.
    */
   protected boolean viewNeedsReattach = false;

   @Override
   public void setRequestedOrientation(int requestedOrientation) {
      LogUtils.d(StringDecoder.decode(new byte[]{}, "") + requestedOrientation);
      super.setRequestedOrientation(requestedOrientation);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addOverlayView();
   }

   private void addOverlayView() {
      // Inflated with the application context and no parent, because the overlay's container is
      // the player, which addViewToPlayer supplies.
      View v = LayoutInflater.from(App.getInstance()).inflate(R.layout.overlay_view, null);
      ActivityTracker.trackView(v);
      this.overlayView = v;
      this.mUnityPlayer.addViewToPlayer(this.overlayView, false);
   }

   @Override
   protected void onResume() {
      super.onResume();
      LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
      if (this.viewNeedsReattach) {
         this.mUnityPlayer.removeViewFromPlayer(this.overlayView);
         this.mUnityPlayer.addViewToPlayer(this.overlayView, false);
         this.viewNeedsReattach = false;
      }

      this.privacyFloatWindow.show();
   }

   @Override
   protected void onPause() {
      LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
      super.onPause();
      this.privacyFloatWindow.hide();
   }

   @Override
   protected void onStop() {
      super.onStop();
      LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
      this.viewNeedsReattach = true;
   }

   @Override
   protected void onDestroy() {
      ActivityTracker.clear();
      this.privacyFloatWindow.removeFloatWindow();
      super.onDestroy();
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // Back key down is always consumed; it only opens the exit flow when enabled.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
         // Either flag turns on the exit flow; with both false the key is still swallowed and back
         // does nothing.
         if (GameConfig.exitOnBack || GameConfig.exitPrompt) {
            VivoAccountManager.exitGame(this);
         }
         return true;
      } else {
         return super.dispatchKeyEvent(event);
      }
   }
}
