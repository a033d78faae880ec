/*
 * Splash screen that decides whether the user must accept an agreement before the main activity
 * opens. onCreate sets up a fullscreen window that also covers the display cutout and shows the
 * splash layout. If consent is already stored or skipAgreement is set, it starts the app and opens
 * MainActivity after a delay of 2. Otherwise it fills the agreement text with two clickable links.
 * Agreeing records consent and starts with a delay of 0, while declining shows a toast and
 * finishes. Each link opens WActivity with its URL passed under urlExtraKey.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.StringDecoder;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.app.GameConfig;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.config.ServerUrls;

import game.res.R;

public class SActivity extends Activity {
   /**
    * Static, so every LinkSpan instance puts its URL under the same extra key.
    */
   private static final String urlExtraKey = StringDecoder.decode(new byte[]{}, "");

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before setContentView below, because the platform rejects window feature
      // requests once content has been set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Drawing behind the system bars, together with the fullscreen flags and hideSystemBars,
      // lets the splash use the whole screen.
      WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         // Let the content extend into the display cutout area.
         WindowManager.LayoutParams lp = this.getWindow().getAttributes();
         lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
         this.getWindow().setAttributes(lp);
      }

      this.hideSystemBars();
      this.setContentView(R.layout.activity_splash);
      // Either stored consent or the skipAgreement switch bypasses the agreement and waits a delay
      // of 2, while agreeing later passes 0.
      if (ConfigUpdater.ConsentState.hasConsent() || GameConfig.skipAgreement) {
         this.startMainDelayed(2);
      } else {
         this.showAgreementPage();
      }

   }

   private void hideSystemBars() {
      // Immersive sticky fullscreen with hidden navigation bar.
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
   }

   private void startMainDelayed(int delay) {
      // The app start and the tracker reset happen at once; only the switch to MainActivity waits
      // for the delay.
      App.getInstance().start();
      ActivityTracker.clear();
      TaskScheduler.runDelayed(() -> {
         this.openMainActivity();
      }, delay);
   }

   private void openMainActivity() {
      this.startActivity(new Intent(App.getInstance(), MainActivity.class));
      // Finishing drops the splash from the back stack, so pressing back in MainActivity does not
      // return here.
      this.finish();
   }

   private void showAgreementPage() {
      View agreementLayout = this.findViewById(R.id.agreement_layout);
      TextView messageTextView = agreementLayout.findViewById(R.id.agreement_message);
      Button btnExit = agreementLayout.findViewById(R.id.btn_exit);
      Button btnAgree = agreementLayout.findViewById(R.id.btn_agree);
      ServerUrls data = AdConfigManager.getAppData();
      String agreementText = this.getResources().getString(R.string.agreement_text);
      SpannableString spannableString = new SpannableString(agreementText);
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.link_color));
      String protocolText = this.getResources().getString(R.string.user_protocol);
      // Each link range is found by searching agreement_text for the label string, and only the
      // first occurrence receives the spans.
      int protocolIndex = agreementText.indexOf(protocolText);
      // Colour and click handling are separate spans over one range; for example, a label at index
      // 10 with length 4 covers 10 up to 14, exclusive.
      spannableString.setSpan(colorSpan, protocolIndex, protocolIndex + protocolText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new LinkSpan(data.getProtocolUrl()), protocolIndex, protocolIndex + protocolText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      String privacyText = this.getResources().getString(R.string.privacy_policy);
      int privacyIndex = agreementText.indexOf(privacyText);
      spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.link_color)), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new LinkSpan(data.getPrivacyUrl()), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      messageTextView.setText(spannableString);
      // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
      messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
      btnAgree.setOnClickListener((v) -> {
         this.onAgreeClicked(agreementLayout, v);
      });
      btnExit.setOnClickListener((v) -> {
         this.onExitClicked(v);
      });
      // Making the layout visible and focusing the agree button waits for the same delay of 2 that
      // the consented path uses.
      TaskScheduler.runDelayed(() -> {
         revealButton(agreementLayout, btnAgree);
      }, 2);
   }

   private void onAgreeClicked(View layout, View v) {
      // Consent is recorded first, then the agreement is hidden and the app starts with no further
      // delay.
      ConfigUpdater.ConsentState.grantConsent();
      layout.setVisibility(View.GONE);
      this.startMainDelayed(0);
   }

   private void onExitClicked(View v) {
      Toast.makeText(this, R.string.agreement_declined, Toast.LENGTH_LONG).show();
      // Declining finishes the splash without starting the app or MainActivity.
      this.finish();
   }

   private static void revealButton(View layout, Button btn) {
      layout.setVisibility(View.VISIBLE);
      btn.requestFocus();
   }

   private class LinkSpan extends ClickableSpan {
      String url;

      public LinkSpan(String u) {
         this.url = u;
      }

      @Override
      public void onClick(View widget) {
         // The outer activity serves as the context for launching WActivity with this span's URL.
         Intent intent = new Intent(SActivity.this, WActivity.class);
         intent.putExtra(SActivity.urlExtraKey, this.url);
         SActivity.this.startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
         // Styling comes from the separate ForegroundColorSpan; no default underline.
      }
   }
}
