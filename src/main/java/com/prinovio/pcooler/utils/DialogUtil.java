/*
 * Builds the app's two dialogs with button callbacks. showChooseDialog inflates dialog_choose into
 * a Dialog with the AlertDialogStyle theme, fills in the message and button labels, and wraps each
 * caller listener so the dialog is dismissed first. showFeelBackDialog hands its texts, listeners
 * and cancelable flag to FeelbackDialog's builder, which then shows the dialog.
 */
package com.prinovio.pcooler.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.view.FeelbackDialog;

public class DialogUtil {

    /**
     * Message, AppRaiseView and two buttons; each button closes the dialog and runs its listener.
     */
    public static void showChooseDialog(Context context, String title, String message, String okText,
                                        String cancelText, final View.OnClickListener okListener,
                                        final View.OnClickListener cancelListener) {
        // Inflated with no parent, because the dialog's window becomes the parent only in
        // setContentView.
        LinearLayout lLayout_bg = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_choose, null);
        TextView tv_mess = (TextView) lLayout_bg.findViewById(R.id.tv_choose_mess);
        Button btn_ok = (Button) lLayout_bg.findViewById(R.id.btn_choose_ok);
        Button btn_cancel = (Button) lLayout_bg.findViewById(R.id.btn_choose_cancel);

        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(lLayout_bg);
        dialog.setTitle(title);
        tv_mess.setText(message);
        btn_ok.setText(okText);
        btn_cancel.setText(cancelText);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the listener runs; a null okListener throws
                // NullPointerException here, after the dismiss.
                okListener.onClick(v);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same order for cancel, and cancelListener must likewise be non-null.
                cancelListener.onClick(v);
            }
        });
        dialog.show();
    }

    public static void showFeelBackDialog(Context context, String sendText, String cancelText, boolean cancelable,
                                          View.OnClickListener sendListener, View.OnClickListener cancelListener) {
        new FeelbackDialog(context).builder()
                .setCancelable(cancelable)
                .setPositiveButton(sendText, sendListener)
                .setNegativeButton(cancelText, true, cancelListener)
                .show();
    }
}
