/*
 * Runs the scan screen: a scan starts through ConfigHelper while CheckView plays its animation,
 * and the next screen is chosen only after both have reported. StartShow makes that choice from
 * the API level, whether usage-stats access is granted through AppOps, the stored "checkshow"
 * flag, and the number of entries the scan found. It then opens CheckResultActivity or
 * DroppedActivity with the bundle received under "b", sometimes after adding "size" and "men", and
 * finishes. Coming back from the usage-access settings screen runs a second scan before moving on.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.bean.ConfigHelper;
import com.prinovio.pcooler.bean.TaskBean;
import com.prinovio.pcooler.utils.DialogUtil;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.view.CheckView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Random;

public class CheckActivity extends Activity {

    private CheckView mCheckView;
    private ImageView iv_back;
    private boolean isAnimFinishi = false;
    private boolean isScanFinishi = false;
    /**
     * Entry count from the latest scan callback; StartNow and the API 22–23 branch copy it into
     * the bundle as "size".
     */
    private int size = 0;
    private ArrayList<TaskBean> datas;

    /**
     * Request code given to startActivityForResult for the usage-access settings screen and
     * matched in onActivityResult on return.
     */
    private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101;

    private AppEventsLogger logger;
    private Bundle extraBundle;
    /**
     * Read from the launch bundle; while true, every onResume logs a notification-bar event.
     */
    private boolean remind;
    /**
     * Snapshot of the stored "checkshow" flag taken in onCreate; either dialog button stores it as
     * true, so later scans skip the dialog.
     */
    private boolean showed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_view);
        logger = AppEventsLogger.newLogger(this);

        // This bundle is reused as extraBundle for every onward screen, so what the launcher put
        // in it, such as the "temp" that CheckResultActivity reads, travels along.
        extraBundle = getIntent().getBundleExtra("b");
        remind = extraBundle.getBoolean("remind");

        showed = ShareprefrenceUtil.newInstance(this).getBoolean("checkshow");

        mCheckView = (CheckView) findViewById(R.id.myView);
        iv_back = (ImageView) findViewById(R.id.iv_check_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.finish(CheckActivity.this);
            }
        });

        mCheckView.SetCheckViewListeners(new CheckView.CheckViewListeners() {
            @Override
            public void CheckFinishi() {
                //动画完成
                Log.i("mc", "动画完成");
                isAnimFinishi = true;
                if (isScanFinishi) {
                    StartShow();
                }
            }
        });
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * From API 24 on, the choice goes to StartNow unless the permission dialog must be shown
     * first; on API 22 and 23 a non-empty ConfigHelper list goes straight to results; below API 22
     * results open with the bundle unchanged.
     */
    private void StartShow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (!hasPermission()) {
                if (!showed) {
                    // Both buttons store "checkshow" as true; OK opens the usage-access settings
                    // for a result handled in onActivityResult, while cancel carries on through
                    // StartNow with the current count.
                    DialogUtil.showChooseDialog(this, "", getString(R.string.dialog_qx_mess)
                            , getString(R.string.dialog_qx_ok)
                            , getString(R.string.dialog_qx_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
                                    ShareprefrenceUtil.newInstance(CheckActivity.this).putBoolean("checkshow", true);

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ShareprefrenceUtil.newInstance(CheckActivity.this).putBoolean("checkshow", true);
                                    StartNow();
                                }
                            });

                } else {
//直接跳过
                    StartNow();

                }
            } else {
//7.0以上并且有权限
                Log.e("test", "跳走了");
                StartNow();


            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
//7.0以下
            if (ConfigHelper.getInstance(getApplicationContext()).getList().size() > 0) {
                //直接跳过
                SysUtils.startActivity(CheckActivity.this, CheckResultActivity.class, extraBundle);
                finish();
            } else {
//7.0以下扫描到0个，无权限
                if (!hasPermission()) {
                    if (!showed) {
                        // Unlike the API 24 branch, declining here goes straight to
                        // DroppedActivity rather than through StartNow.
                        DialogUtil.showChooseDialog(this, "", getString(R.string.dialog_qx_mess)
                                , getString(R.string.dialog_qx_ok)
                                , getString(R.string.dialog_qx_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        ShareprefrenceUtil.newInstance(CheckActivity.this).putBoolean("checkshow", true);

                                        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);


                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        ShareprefrenceUtil.newInstance(CheckActivity.this).putBoolean("checkshow", true);
                                        Log.e("mc", "Drop1");
                                        SysUtils.startActivity(CheckActivity.this, DroppedActivity.class, extraBundle);
                                        finish();


                                    }
                                });

                    } else {
                        // With the dialog already seen, an empty scan still goes to the result
                        // screen, carrying "size" 0 and a "men" from 5 to 54, since nextInt(50)
                        // yields 0 to 49.
                        extraBundle.putInt("size", size);
                        extraBundle.putLong("men", new Random().nextInt(50) + 5);
                        //直接跳过
                        SysUtils.startActivity(CheckActivity.this, CheckResultActivity.class, extraBundle);
                        finish();
                    }
                } else {
//直接跳过
                    extraBundle.putInt("size", size);
                    extraBundle.putLong("men", new Random().nextInt(50) + 5);
                    //直接跳过
                    SysUtils.startActivity(CheckActivity.this, CheckResultActivity.class, extraBundle);
                    finish();
                }

            }


        } else {
//7.0以下直接跳过
            SysUtils.startActivity(CheckActivity.this, CheckResultActivity.class, extraBundle);
            finish();
        }
    }

    //跳到结果界面
    private void StartNow() {
        // A non-empty scan goes to CheckResultActivity and an empty one to DroppedActivity; both
        // carry "size" and a "men" of 5 to 54, and finishing takes this screen off the back stack.
        Log.e("mc", "aaaaaaaaaaaa");
        if (size > 0) {
            extraBundle.putInt("size", size);
            extraBundle.putLong("men", new Random().nextInt(50) + 5);
            //直接跳过
            SysUtils.startActivity(CheckActivity.this, CheckResultActivity.class, extraBundle);
            finish();

        } else {
            extraBundle.putInt("size", size);
            extraBundle.putLong("men", new Random().nextInt(50) + 5);
            //直接跳过
            Log.e("mc", "Drop2");
            SysUtils.startActivity(CheckActivity.this, DroppedActivity.class, extraBundle);
            finish();
        }
    }

    //判断权限
    private boolean hasPermission() {
        // Always reports missing below API 22. From 5.1 on, AppOps tells whether usage-stats
        // access is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return false;
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        // Any mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as no access.
        return mode == AppOpsManager.MODE_ALLOWED;
    }


    private void initData() {
        // The count is stored in size before isScanFinishi is set, so StartShow, whichever
        // callback calls it, reads the new count.
        ConfigHelper.getInstance(getApplicationContext()).loadData(new ConfigHelper.ScanInterFace() {
            @Override
            public void ScanFinishi(int size1) {
                size = size1;
                isScanFinishi = true;
                // Scan and animation finish in either order. Whichever ends last runs StartShow,
                // which picks the next screen from the scan's count.
                if (isAnimFinishi) {
                    StartShow();
                }
                Log.i("mc", "scan_end: " + size1);
                logger.logEvent("Event_SCANNING_END");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Below API 22 the result is ignored and this activity stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {

                case MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS:
                    // Access is checked again because the settings screen sends back no grant
                    // result of its own. Granted access starts a fresh scan whose callback opens
                    // the result screen with the "b" bundle taken from the intent again. Denied
                    // access only finishes this activity, with no next screen.
                    if (hasPermission()) {
                        logger.logEvent("Event_ALLOW_PERMISSIONS");
                        ConfigHelper.getInstance(getApplicationContext()).loadData(new ConfigHelper.ScanInterFace() {
                            @Override
                            public void ScanFinishi(int size) {
                                CheckActivity.this.size = size;
                                logger.logEvent("Event_SCANNING_END");
                                SysUtils.startActivity(CheckActivity.this, CheckResultActivity.class, getIntent().getBundleExtra("b"));
                                finish();

                            }
                        });
                    } else {
                        logger.logEvent("Event_DENY_PERMISSIONS");
                        Log.e("mc", "no permission");
                        finish();

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not only the first, while "remind" is true.
        if (remind) {
            logger.logEvent("Event_CLICK_Noti_BAR");
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through SysUtils.finish like the back arrow, and returning true keeps the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysUtils.finish(CheckActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
