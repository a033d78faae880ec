/*
 * Manages an app-wide floating button that opens a dialog with clickable links to the user
 * agreement and the privacy policy. show installs the FloatingX window once, guarded by
 * floatAdded, and then makes its button visible. hide changes only the button's visibility.
 * removeFloatWindow dismisses any open dialog and cancels the window, so a later show installs it
 * again. A button click builds a non-cancelable dialog on the current tracked activity, and each
 * link span opens WActivity with its URL. State is held per instance, so show and remove must be
 * called on the same instance.
 */
package com.jaltalor.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.R;
import com.StringDecoder;
import com.petterp.floatingx.FloatingX;
import com.petterp.floatingx.assist.FxScopeType;
import com.petterp.floatingx.assist.helper.FxAppHelper;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.GameConfig;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.config.ServerUrls;
import com.jaltalor.game.App;
import com.jaltalor.game.WActivity;

import java.util.Objects;

/**
 * 隐私政策悬浮窗管理
 */
public class PrivacyFloatWindow {
    /**
     * One tag is used to install, look up, control and cancel the window. Every FloatingX call in
     * this class goes through it.
     */
    private static final String windowTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Set before installation, so a second show does not install the window again. Only
     * removeFloatWindow resets it.
     */
    private boolean floatAdded = false;
    /**
     * Kept so that repeated clicks do not stack dialogs and so that removeFloatWindow can dismiss
     * one that is open.
     */
    private Dialog privacyDialog;

    /**
     * 显示悬浮窗，若悬浮窗未添加则自动添加
     */
    public void show() {
        // The add runs first so that the visibility change below finds an installed window. On
        // later calls the add is skipped.
        addFloatWindow();
        setFloatVisibility(View.VISIBLE);
    }

    /**
     * 隐藏悬浮窗（不移除）
     */
    public void hide() {
        // Only the button's visibility changes and the window stays installed, so show can reveal
        // it again without reinstalling.
        setFloatVisibility(View.GONE);
    }

    /**
     * 添加悬浮窗并设置样式
     */
    private void addFloatWindow() {
        if (!floatAdded) {
            floatAdded = true;

            // 配置悬浮窗
            FxAppHelper.Builder builder = FxAppHelper.builder()
                    .setEnableLog(false)
                    .setContext(App.getInstance());
            // Installed with the application context and app scope, so the window follows the app
            // rather than a single activity. Its position settings are read from
            // ConfigUpdater.FloatConfig once, at install time.
            FloatingX.install(builder

                    //  设置悬浮窗唯一TAG
                    .setTag(windowTag)

                    .setEnableEdgeAdsorption(true)

                    .setEdgeAdsorbDirection(ConfigUpdater.FloatConfig.ADSORB_DIRECTION)

                    .setGravity(ConfigUpdater.FloatConfig.GRAVITY)

                    .setOffsetXY(ConfigUpdater.FloatConfig.getY(), ConfigUpdater.FloatConfig.getX())

                    //  设置悬浮窗布局
                    .setLayout(R.layout.layout_privacy_float)

                    //  设置悬浮窗的关联作用域
                    .setScopeType(FxScopeType.APP)

                    .build())
                    .show();

            // 设置悬浮窗点击事件
            if (FloatingX.isInstalled(windowTag)) {
                // The click listener is attached only when the window is installed and its view
                // exists. Otherwise the button has no click action until the window is removed and
                // added again.
                View mView = FloatingX.control(windowTag).getView();
                if (mView != null) {
                    mView.findViewById(R.id.privacy_float_button).setOnClickListener(this::onFloatClick);
                }
            }
        }
    }

    /**
     * 悬浮窗被点击
     *
     * @param v 被点击的View对象
     */
    private void onFloatClick(View v) {
        showPrivacyDialog();
    }

    /**
     * 设置悬浮窗可见性
     * @param visibility 可见性
     */
    private void setFloatVisibility(int visibility) {
        // The change is skipped only when both flags are false. Either the privacy-float flag or
        // the ad flag alone lets it through.
        if (!GameConfig.privacyFloatEnabled && !GameConfig.adEnabled) {
            return;
        }
        // With no installed window or no view there is nothing to change, and the call silently
        // does nothing.
        if (FloatingX.isInstalled(windowTag)) {
            View mView = FloatingX.control(windowTag).getView();
            if (mView != null) {
                mView.findViewById(R.id.privacy_float_button).setVisibility(visibility);
            }
        }
    }

    /**
     * 显示隐私政策对话框
     */
    private void showPrivacyDialog() {
        // 防止重复显示
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        // The dialog is bound to the activity current at click time, and requireNonNull throws if
        // no activity is tracked. Because it is not cancelable, only the close button dismisses
        // it.
        privacyDialog = new Dialog(Objects.requireNonNull(ActivityTracker.getCurrentActivity()), R.style.PrivacyDialog);
        privacyDialog.setCancelable(false);
        privacyDialog.setContentView(R.layout.dialog_privacy);

        TextView mTextView = privacyDialog.findViewById(R.id.privacy_text);
        Button btnOk = privacyDialog.findViewById(R.id.btn_close);
        String message = App.getInstance().getResources().getString(R.string.privacy_message);
        ServerUrls appData = AdConfigManager.getAppData();
        SpannableString spannableString = new SpannableString(message);

        // 用户协议
        ForegroundColorSpan span1 = new ForegroundColorSpan(ContextCompat.getColor(App.getInstance(), R.color.link_color));
        String protocolString = App.getInstance().getResources().getString(R.string.user_protocol);
        // The span range starts at the first occurrence of the agreement text, so the message
        // resource must contain that text. For example, text found at 10 with length 6 gives the
        // range 10 to 16 for both spans.
        int index = message.indexOf(protocolString);
        // The color span and the click span share the same range, so the colored text is exactly
        // the clickable part.
        spannableString.setSpan(span1, index, index + protocolString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlSpan(appData.getProtocolUrl()), index, index + protocolString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 隐私政策
        ForegroundColorSpan span2 = new ForegroundColorSpan(ContextCompat.getColor(App.getInstance(), R.color.link_color));
        String privacyString = App.getInstance().getResources().getString(R.string.privacy_policy);
        // Same lookup for the privacy-policy text, reusing index. The message must contain this
        // text too.
        index = message.indexOf(privacyString);
        spannableString.setSpan(span2, index, index + privacyString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlSpan(appData.getPrivacyUrl()), index, index + privacyString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mTextView.setText(spannableString);
        // Without LinkMovementMethod, taps on the text would not reach UrlSpan.onClick.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // 关闭
        btnOk.setOnClickListener(this::onDialogDismissClick);

        privacyDialog.show();
        // Focus is requested after show, once the dialog's window exists, so the close button is
        // the focused control.
        btnOk.requestFocus();
    }

    /**
     * 关闭隐私政策窗口
     *
     * @param v 关闭按钮
     */
    private void onDialogDismissClick(View v) {
        privacyDialog.dismiss();
    }

    /**
     * 移除悬浮窗
     */
    public void removeFloatWindow() {
        // An open dialog is closed too, so removal leaves neither the dialog nor the button on
        // screen.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (floatAdded) {
            FloatingX.control(windowTag).cancel();
            // Reset so that a later show installs the window again.
            floatAdded = false;
        }
    }

    /**
     * A click span that carries one URL and opens it in WActivity through the activity current at
     * click time. It does nothing when no activity is tracked.
     */
    private static class UrlSpan extends ClickableSpan {
        String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Activity activity = ActivityTracker.getCurrentActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, WActivity.class);
                intent.putExtra(StringDecoder.decode(new byte[]{}, ""), url);
                activity.startActivity(intent);
            }
        }

        /**
         * The empty override leaves the paint untouched, so ClickableSpan's default link color and
         * underline are not applied. The ForegroundColorSpan set alongside supplies the color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
