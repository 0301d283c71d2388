/*
 * Lists the apps from ConfigHelper's latest scan, largest memory first, with the temperature
 * passed in the "b" bundle, and lets the user clear the checked ones. Clearing hands the checked
 * TaskBeans to TaskUtil.killRunningApp, slides the rows away, then opens DroppedActivity with the
 * count, released memory and temperature. Two shortcuts skip the list and go straight to
 * DroppedActivity: a clean stamped within the last 45 seconds, and an empty list. The stored
 * "temptype" flag marks the incoming reading as Fahrenheit, which is converted to Celsius before
 * the 45-degree check and before being passed on.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.adpter.MyAdapter;
import com.prinovio.pcooler.bean.ConfigHelper;
import com.prinovio.pcooler.bean.TaskBean;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.utils.killprocess.TaskUtil;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class CheckResultActivity extends Activity implements View.OnClickListener {
    private ImageView iv_clear_back;
    private ListView mlistView;
    private Button clearbtn;

    /**
     * The list object ConfigHelper returns, sorted in place; a clear removes the unchecked entries
     * from it, so afterwards it holds only the beans passed to killRunningApp.
     */
    private List<TaskBean> datas;


    private Bundle resultBundle;

    private int temp;
    private TextView tv_temp;
    private TextView tv_type;
    private TextView tv_state;
    private boolean temp_type;
    private TaskUtil.BoostInfo boostInfo;

    /**
     * Package names of the checked beans, filled on a clear; when it stays empty the screen moves
     * on without animating.
     */
    private List<String> list;
    private MyAdapter adapter;
    private Animation animation;
    /**
     * Number of row animations that still have to end before DroppedActivity opens.
     */
    private int count=0;
    private LayoutAnimationController controller;

    private AppEventsLogger logger;
    private List<String> noclearlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);
        long StopTime = ShareprefrenceUtil.newInstance(CheckResultActivity.this).getLong("time", 0);
        // A clean that left nothing unchecked stamps "time". Within 45 000 ms of it, this screen
        // jumps to DroppedActivity with the reading in °C and "men" from 5 to 9.
        if (StopTime + 45 * 1000 > System.currentTimeMillis()) {
            temp = getIntent().getBundleExtra("b").getInt("temp");
            resultBundle = new Bundle();
            // For example a stored 104 with "temptype" set becomes (104 − 32) / 1.8 = 40.
            resultBundle.putInt("temp", ShareprefrenceUtil.newInstance(this).getBoolean("temptype") ? (int) ((temp - 32) / 1.8f) : temp);
            resultBundle.putLong("men", new Random().nextInt(5) + 5);
            SysUtils.startActivity(CheckResultActivity.this, DroppedActivity.class,
                    resultBundle);
            finish();
            // Returning here leaves onCreate before initView, so no views, logger or list are set
            // up on this path.
            return;
        }
        initView();
        logger = AppEventsLogger.newLogger(this);
        initData();
    }



    private void initData() {

        list = new ArrayList<String>();
        noclearlist = new ArrayList<String>();

        datas = ConfigHelper.getInstance(getApplicationContext()).getList();
        // datasort logs through logger, which onCreate assigns before calling initData.
        datasort();


        adapter = new MyAdapter(this, datas, clearbtn);
        mlistView.setAdapter(adapter);

        temp = getIntent().getBundleExtra("b").getInt("temp");
        // The raw reading is shown with tv_type naming its unit, and only then is temp converted,
        // so the 45 check and the later bundles use Celsius: 115 °F gives (int)(83 / 1.8f) = 46
        // and turns the state text red, while 114 °F gives 45 and does not.
        tv_temp.setText(String.valueOf(temp));
        temp_type = ShareprefrenceUtil.newInstance(CheckResultActivity.this).getBoolean("temptype");
        if (temp_type) {
            temp = (int) ((temp - 32) / 1.8f);
        }
        tv_type.setText(temp_type ? getString(R.string.Fahrenheit) : getString(R.string.celsius));
        if (temp > 45) {
            tv_state.setText(getString(R.string.temp_des_d));
            tv_state.setTextColor(Color.RED);
        }


        // With nothing to list, DroppedActivity opens at once with "size" 0 and a "men" of 5 to 9.
        if (datas.size() < 1) {
            resultBundle = new Bundle();
            resultBundle.putLong("size", 0);
            resultBundle.putInt("temp", temp);
            resultBundle.putLong("men", new Random().nextInt(5) + 5);
            SysUtils.startActivity(CheckResultActivity.this, DroppedActivity.class,
                    resultBundle);
            finish();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_check_result);
        iv_clear_back = (ImageView) findViewById(R.id.iv_clear_back);
        tv_temp = (TextView) findViewById(R.id.tv_clear_Tp_show);
        tv_type = (TextView) findViewById(R.id.tv_clear_temptype);
        tv_state = (TextView) findViewById(R.id.tv_clear_state);
        mlistView = (ListView) findViewById(R.id.list_clear_list);
        SysUtils.setOverScrollMode(mlistView);
        clearbtn = (Button) findViewById(R.id.btn_check_clear);
        iv_clear_back.setOnClickListener(this);
        clearbtn.setOnClickListener(this);
    }





    private void datasort() {
        List<TaskBean> boss = new ArrayList<TaskBean>();
        //根据占用内存由大到小排序
        if (datas.size() != 0) {
            logger.logEvent("Event_SCANNING_SUCCESS");
            // Swapping the arguments to Double.compare sorts descending in place; beans of 300 and
            // 120 end up with 300 first.
            Collections.sort(datas, new Comparator<TaskBean>() {
                @Override
                public int compare(TaskBean lhs, TaskBean rhs) {
                    return Double.compare(rhs.getMemSize(), lhs.getMemSize());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_clear_back:
                finish();
                break;
            case R.id.btn_check_clear:
                logger.logEvent("Event_CLICK_BOOSTER");

                // While the adapter's CanClick is false, the tap is only logged.
                if (adapter.CanClick) {
                    clearbtn.setClickable(false);
                    // One pass splits the list: checked beans stay and their package names go to
                    // list, while unchecked ones are removed through the iterator, which avoids a
                    // ConcurrentModificationException, and their names go to noclearlist.
                    for (ListIterator<TaskBean> it = datas.listIterator(); it.hasNext(); ) {
                        TaskBean bean = it.next();
                        if (bean.getisCheck()) {
                            list.add(bean.getPackName());
                        } else {
                            it.remove();
                            noclearlist.add(bean.getPackName());
                        }
                    }
                    // releasedMem from the kill result becomes "men", and "size" is the number of
                    // beans passed in, stored here as a long.
                    boostInfo=TaskUtil.killRunningApp(getApplicationContext(),datas);
                    resultBundle = new Bundle();
                    resultBundle.putLong("size", datas.size());
                    resultBundle.putLong("men", boostInfo.releasedMem);
                    resultBundle.putInt("temp", temp);
                    if(noclearlist.size()==0){
                        ShareprefrenceUtil.newInstance(CheckResultActivity.this).putLong(System.currentTimeMillis(), "time");
                    }

                    // At most 4 row animations are waited for: 7 cleared apps give 4 and 2 give 2,
                    // since list and datas have the same length after the loop; each animation end
                    // lowers count and DroppedActivity opens when it reaches 0.
                    if (datas.size()>4) {
                        count=4;
                    }else{
                        count =list.size()==0?0:list.size();
                    }
                    adapter.notifyDataSetChanged();
                    // Moves a row left by its own full width, -1.0 relative to itself, while the
                    // vertical position stays fixed.
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                            , 0.0f, Animation.RELATIVE_TO_SELF,
                            -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    // 设置动画时间
                    animation.setDuration(100);
                    // 保持动画结束时的状态
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            count--;
                            if(count==0){
                                SysUtils.startActivity(CheckResultActivity.this,DroppedActivity.class,resultBundle);
                                finish();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    //设置layout容器的渲染器
                    controller = new LayoutAnimationController(animation, 1.0f);
                    controller.setOrder(LayoutAnimationController.ORDER_NORMAL);

                    // Runs 10 ms later on the main thread: with no checked apps there is nothing
                    // to animate and DroppedActivity opens at once; otherwise invalidating the
                    // data set makes the list lay out its rows again, which plays the layout
                    // animation.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if(list.size()==0){
                                SysUtils.startActivity(CheckResultActivity.this, DroppedActivity.class, resultBundle);
                                finish();
                            }else{
                                mlistView.setLayoutAnimation(controller);
                                adapter.notifyDataSetInvalidated();
                            }


                        }

                    }, 10);


                }
                break;

        }
    }

}
