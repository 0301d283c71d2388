/*
 * Builds a full-size rating prompt. Its close icon dismisses it, its negative button opens the
 * feedback dialog through DialogUtil, and its positive button opens this app's store page, in the
 * Google Play app when installed or through a web URL otherwise. builder must be called before
 * setCancelable, the button setters and show, since it creates the dialog and looks up the
 * buttons.
 */
package com.prinovio.pcooler.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.DialogUtil;

import java.util.List;

public class RateDialog {

  private Context context;
  private Dialog dialog;
  private LinearLayout lLayout_bg;
  private Button btn_pos;
  private Button btn_neg;
  private ImageView iv_close;
  private Display display;
  private WindowManager windowManager;

  public RateDialog(Context context) {
    this.context = context;
    windowManager = (WindowManager) context
      .getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();
  }

  public RateDialog builder() {
    // 获取Dialog布局
    lLayout_bg = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_rate_us, null);

    // 获取自定义Dialog布局中的控件
    btn_neg = (Button) lLayout_bg.findViewById(R.id.bt_dialog_NG);
    btn_pos = (Button) lLayout_bg.findViewById(R.id.bt_dialog_5S);
    iv_close = (ImageView) lLayout_bg.findViewById(R.id.iv_dialog_ru_close);
    // The listener reads the dialog field when clicked, so assigning the dialog only further down
    // is enough.
    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // 定义Dialog布局和参数
    dialog = new Dialog(context, R.style.AlertDialogStyle);
    dialog.setContentView(lLayout_bg);

    // 调整dialog背景大小
    lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT));

    return this;
  }

  /**
   * 取消显示，释放
   */
  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }


  /**
   * 判断Google Play是否安装
   *
   * @param context
   * @return
   */
  protected boolean isInstalledGP(Context context) {
    // Scans the installed packages for the Play Store package name and stops at the first match;
    // an empty list gives false.
    final PackageManager packageManager = context.getPackageManager();
    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
    for (int i = 0; i < pinfo.size(); i++) {
      String pacakgeName = pinfo.get(i).packageName;
      if (pacakgeName.equals("com.android.vending")) {
        return true;
      }
    }
    return false;
  }

  public RateDialog setCancelable(boolean cancel) {
    dialog.setCancelable(cancel);
    return this;
  }

  /**
   * 设置取消按钮的监听
   */
  public RateDialog setNegativeButton(final boolean isDismiss, final View.OnClickListener listener) {

    btn_neg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        // The feedback dialog opens after the caller's listener and before this dialog is
        // optionally dismissed, using the send and cancel labels from resources.
        DialogUtil.showFeelBackDialog(context, context.getString(R.string.send), context.getString(R.string.cancel)
          , true, null, null);
        if (isDismiss) {
          dialog.dismiss();
        }
      }
    });
    return this;
  }

  /**
   * 设置确定按钮的监听
   *
   * @param listener
   * @return
   */
  public RateDialog setPositiveButton(final boolean isDismiss, final View.OnClickListener listener) {
    btn_pos.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        // A market URI limited by setPackage to the Play Store app is used only when that app is
        // found; otherwise the web URL goes to whichever app handles it.
        if (isInstalledGP(context)) {
          Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
          goToMarket.setPackage("com.android.vending");
          // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
          goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(goToMarket);
        } else {
          Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
          goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(goToMarket);
        }
        if (isDismiss) {
          dialog.dismiss();
        }
      }
    });
    return this;
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
      Log.e("test", "show()");
    }

  }

}
