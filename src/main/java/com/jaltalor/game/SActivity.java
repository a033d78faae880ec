package com.jaltalor.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
   private static final String urlExtraKey = StringDecoder.decode(new byte[]{}, "");

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(1);
      this.getWindow().setFlags(1024, 1024);
      WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
      if (Build.VERSION.SDK_INT >= 28) {
         // Let the content extend into the display cutout area.
         WindowManager.LayoutParams lp = this.getWindow().getAttributes();
         lp.layoutInDisplayCutoutMode = 1;
         this.getWindow().setAttributes(lp);
      }

      this.hideSystemBars();
      this.setContentView(R.layout.activity_splash);
      if (ConfigUpdater.ConsentState.hasConsent() || GameConfig.skipAgreement) {
         this.startMainDelayed(2);
      } else {
         this.showAgreementPage();
      }

   }

   private void hideSystemBars() {
      // Immersive sticky fullscreen with hidden navigation bar.
      this.getWindow().getDecorView().setSystemUiVisibility(5894);
   }

   private void startMainDelayed(int delay) {
      com.jaltalor.game.App.getInstance().start();
      ActivityTracker.clear();
      TaskScheduler.runDelayed(() -> {
         this.openMainActivity();
      }, delay);
   }

   private void openMainActivity() {
      this.startActivity(new Intent(com.jaltalor.game.App.getInstance(), MainActivity.class));
      this.finish();
   }

   private void showAgreementPage() {
      View agreementLayout = this.findViewById(R.id.agreement_layout);
      TextView messageTextView = (TextView)agreementLayout.findViewById(R.id.agreement_message);
      Button btnLeft = (Button)agreementLayout.findViewById(R.id.btn_exit);
      Button btnRight = (Button)agreementLayout.findViewById(R.id.btn_agree);
      ServerUrls data = AdConfigManager.getAppData();
      String agreementText = this.getResources().getString(R.string.agreement_text);
      SpannableString spannableString = new SpannableString(agreementText);
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.link_color));
      String highlightText = this.getResources().getString(R.string.user_protocol);
      int startIndex = agreementText.indexOf(highlightText);
      spannableString.setSpan(colorSpan, startIndex, startIndex + highlightText.length(), 17);
      spannableString.setSpan(new SActivity.LinkSpan(data.getProtocolUrl()), startIndex, startIndex + highlightText.length(), 17);
      String highlightText2 = this.getResources().getString(R.string.privacy_policy);
      int startIndex2 = agreementText.indexOf(highlightText2);
      spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.link_color)), startIndex2, startIndex2 + highlightText2.length(), 17);
      spannableString.setSpan(new SActivity.LinkSpan(data.getPrivacyUrl()), startIndex2, startIndex2 + highlightText2.length(), 17);
      messageTextView.setText(spannableString);
      messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
      btnRight.setOnClickListener((v) -> {
         this.onAgreeClicked(agreementLayout, v);
      });
      btnLeft.setOnClickListener((v) -> {
         this.onExitClicked(v);
      });
      TaskScheduler.runDelayed(() -> {
         revealButton(agreementLayout, btnRight);
      }, 2);
   }

   private void onAgreeClicked(View layout, View v) {
      ConfigUpdater.ConsentState.grantConsent();
      layout.setVisibility(8);
      this.startMainDelayed(0);
   }

   private void onExitClicked(View v) {
      Toast.makeText(this, R.string.agreement_declined, 1).show();
      this.finish();
   }

   private static void revealButton(View layout, Button btn) {
      layout.setVisibility(0);
      btn.requestFocus();
   }

   private class LinkSpan extends ClickableSpan {
      String url;

      public LinkSpan(String u) {
         this.url = u;
      }

      @Override
      public void onClick(View widget) {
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
