/*
 * Shows a feedback dialog with a message field and an email field, then stores or posts what the
 * user sends. builder must run first, since it inflates the layout and creates the Dialog that
 * setCancelable, the button setters, show and the click handlers all use. A send click with an
 * empty message only dismisses the dialog. Otherwise the user token decides between saving the
 * message and email locally and posting them with feelbacknow, whose failure callback also saves
 * them locally.
 */
package com.prinovio.pcooler.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.http.NetCallback;
import com.prinovio.pcooler.http.OkHttp3Utils;
import com.prinovio.pcooler.utils.JsonUtils;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeelbackDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Button btn_pos;
    private Button btn_neg;
    private EditText ed_feeltext;
    private EditText ed_email;
    private String mContent;
    private String mEmail;
    /**
     * Set by the send handler just before feelbacknow, which reads it together with mContent and
     * mEmail.
     */
    private String user_token;
    private Display display;
	private WindowManager windowManager;

    public FeelbackDialog(Context context) {
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Writes the current message and email through ShareprefrenceUtil, paired with the strings
     * feelback_Content and feelback_Email.
     */
    private void saveFellback_local(Context context) {
        ShareprefrenceUtil.newInstance(this.context).putString(mContent, "feelback_Content");
        ShareprefrenceUtil.newInstance(this.context).putString(mEmail, "feelback_Email");


    }

    public FeelbackDialog builder() {
        // 获取Dialog布局
        lLayout_bg = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_feelback, null);

        // 获取自定义Dialog布局中的控件
        btn_neg = (Button) lLayout_bg.findViewById(R.id.btn_feelback_cancel);
        btn_pos = (Button) lLayout_bg.findViewById(R.id.btn_feelback_send);
        ed_feeltext = (EditText) lLayout_bg.findViewById(R.id.ed_fb_text);
        ed_email = (EditText) lLayout_bg.findViewById(R.id.ed_fb_email);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The layout becomes the dialog's content before its width is set to 85% of the display
        // width, truncated; a 1080 px display gives 918 px.
        dialog.setContentView(lLayout_bg);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posts the message, email and token as JSON with request tag 103, so the send handler must
     * set all three first. On failure the same data is saved locally; on success only tag 103 is
     * logged.
     */
    protected void feelbacknow() {
        // 请求失败则进行本地存储反馈数据
        OkHttp3Utils.getInstance(context).doPost("https://api.service.example:20160/sdk/app/feedback", null,
                JsonUtils.getGetFeelBackJson(context, mContent, mEmail, user_token),
                new NetCallback() {
                    @Override
                    public void onFailure(int tag, String msg) {
                        super.onFailure(tag, msg);
                        saveFellback_local(context);
                        Log.e("FeelbackDialog", "requse_failcode=" + tag + "msg=" + msg);
                    }

                    @Override
                    public void onSuccess(int tag, String msg) {
                        switch (tag) {
                            case 103:
                                Log.i("FeelbackDialog", "requse_ok" + msg);
                                break;
                        }

                    }
                }, 103);

    }

    /**
     * Matches the whole string: a local part of letters, digits, underscores, hyphens or dots,
     * then @, then either a bracket followed by three dotted groups of 1–3 digits or one or more
     * dotted domain labels, and finally 2–4 letters or 1–3 digits with an optional closing
     * bracket.
     */
    public boolean isEmail(String string) {
        String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p;
        Matcher m;
        p = Pattern.compile(regEx1);
        m = p.matcher(string);
        if (m.matches())
            return true;
        else
            return false;
    }

    /**
     * Needs builder first, since dialog is null until then.
     */
    public FeelbackDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置取消按钮的显示内容和监听
     *
     * @param text
     * @param listener
     * @return
     */
    public FeelbackDialog setNegativeButton(String text,
                                            final boolean isDismiss, final View.OnClickListener listener) {
        // An empty label falls back to the default text; on click the caller's listener runs
        // before the optional dismiss.
        if ("".equals(text)) {
            btn_neg.setText("取消");
        } else {
            btn_neg.setText(text);
        }
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (isDismiss) {
                    dialog.dismiss();
                }

            }
        });

        return this;
    }

    /**
     * 设置发送按钮的点击处理
     *
     * @param listener
     * @return
     */
    public FeelbackDialog setPositiveButton(String text,
                                            final View.OnClickListener listener) {
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is not trimmed, so one made only of spaces counts as non-empty and
                // is sent, while the email is trimmed.
                mContent = ed_feeltext.getText().toString();
                mEmail = ed_email.getText().toString().trim();
                if (TextUtils.isEmpty(mContent)) {
                    dialog.dismiss();
                } else {
                    // TextUtils.isEmpty covers both null and an empty token; without a token the
                    // feedback is only saved locally, with one it is posted.
                    user_token = SysUtils.getUserToken(context);
                    if (TextUtils.isEmpty(user_token) || user_token.equals("")) {
                        saveFellback_local(context);
                    } else {
                        Log.e("test", "dialog+feelbacknow()");
                        feelbacknow();
                    }
                    // 弹出提示
                    Toast.makeText(context, context.getString(R.string.sendTip),
                            Toast.LENGTH_SHORT).show();
                    // The tip toast and dismiss run right after saving or after feelbacknow
                    // returns; they do not wait for the request callback.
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
