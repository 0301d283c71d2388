/*
 * Shows the result screen after a cooling run. onCreate binds the views and derives the displayed
 * temperature drop and memory figure from the launching intent. When a remote control flag allows,
 * it also starts loading a native ad. When something was cleaned, the scan view's finish callback
 * starts a 30-second countdown on the main-thread handler and plays a shrink-and-flip animation
 * that ends by revealing the ad panel. When nothing was cleaned, a "nothing" panel slides in
 * instead and offers to enable a reminder service. The handler, the scan callback and the ad
 * callbacks share the flags isAnmFirst, isLoaded, isFirstAd and hasShow, so the ad slides in once,
 * after it has loaded and any scan animation has ended.
 */
package com.prinovio.pcooler.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinovio.color.WidgetAdListener;
import com.prinovio.color.WidgetEventListener;
import com.prinovio.control.ControlSDK;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.services.TempMonitorService;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.Displayutil;
import com.prinovio.pcooler.utils.L;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.view.CircleClearView;
import com.prinovio.pcooler.view.snow.SnowView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.taboola.android.TaboolaWidget;

import java.util.Random;

public class DroppedActivity extends Activity{
	//ad_type
	private final static int ADMOB = 223;
	//message
	private final static int START_TIME = 1;
	private final static int SHOWAD = 2 ;
	private final static int NOTHING = 3;
	
	private ImageView iv_back,iv_drop_fz,iv_clear_show,iv_bolang;
	private LinearLayout ll_anm_all,ll_anm_show,ll_anm_buttom;
	private SnowView snowView;
	private CircleClearView clearView;
	
	//nothing
	private FrameLayout fl_nothing;
	private LinearLayout ll_nothing,ll_remind;
	private ImageView iv_remind;

	//addata
	//fb
	private NativeAd nativeAd;
	private LinearLayout ll_fbad;
	private ImageView iv_icon, iv_content;
	private TextView tv_title, tv_desc;
	private Button bt_install;
	
	//taboola
	private LinearLayout ll_taboola;
	private TaboolaWidget taboola;
	
	private TextView tv_drooped_time,tv_drooped_tips,tv_dropped_men;
	private ImageView iv_dropped_ic;
	
	/**
	 * Set when either the native ad or the fallback widget has content; showAd does nothing until
	 * then.
	 */
	private boolean isLoaded = false;
	/**
	 * True when the loaded ad is the native one, false when it is the fallback widget; showAd
	 * picks the panel to show by it.
	 */
	private boolean isFirstAd = false;
	/**
	 * Makes showAd run once, even though a load callback may post SHOWAD twice and showAnm also
	 * calls showAd.
	 */
	private boolean hasShow = false;
	
	/**
	 * time counts down seconds from 30; temp and men are display values rewritten by initData;
	 * size is the cleaned amount from the intent, and 0 selects the nothing-cleaned layout.
	 */
	private int time,temp,men,size;
	/**
	 * Set when the scan finishes, so ad callbacks that arrive afterwards post SHOWAD themselves
	 * instead of relying on showAnm's call.
	 */
	private boolean isAnmFirst = false;
	private Random rd;
	/**
	 * Set once the scan callback has started the countdown; each tick re-posts itself only while
	 * this is true.
	 */
	private boolean isTimeFinishi;
	//appanalysis
	private AppEventsLogger logger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dropped);
		initView();
		initData();
		if (ControlSDK.getEnabledByID(Constants.CONTROL_RESULT)) {
			loadFbAd();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case START_TIME:
				
				// Each tick lowers time by one and shows it; at 0 the label switches to the
				// temperature drop and the dropped text, and no further tick is posted. Starting
				// from 30, this takes 30 ticks, about 30 seconds.
				time--;
				tv_drooped_time.setText(String.valueOf(time) + " s");
				if (time <= 0) {
					iv_dropped_ic.setVisibility(View.VISIBLE);
					tv_drooped_time.setText(temp + getString(R.string.celsius));
					tv_drooped_tips.setText(getString(R.string.dropped));
				}else{
					if(isTimeFinishi){
						mHandler.sendEmptyMessageDelayed(START_TIME, 1000);
					}
				}
				break;
			case SHOWAD:
				showAd();
				break;
			case NOTHING:
				// Slides ll_anm_all in from one width to the right over 1 s; its width is read
				// when the message runs, 100 ms after initData posted it, not during onCreate.
				final TranslateAnimation ta1 = new TranslateAnimation(ll_anm_all.getWidth(), 0, 0, 0);  
				ta1.setDuration(1000);
				ta1.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Only when the reminder is not yet enabled does the reminder panel rise
						// from twice its height below over 2 s while the nothing panel fades over
						// 1.5 s. An AlphaAnimation without fillAfter would restore the view at the
						// end, so the panel is set INVISIBLE explicitly.
						if (!ShareprefrenceUtil.newInstance(DroppedActivity.this).getBoolean("remind")) {
							ll_remind.setVisibility(View.VISIBLE);
							TranslateAnimation ta2 = new TranslateAnimation(0, 0, ll_remind.getHeight()*2, 0);
							AlphaAnimation aa = new AlphaAnimation(1, 0);
							ta2.setDuration(2000);
							aa.setDuration(1500);
							aa.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {}
								
								@Override
								public void onAnimationRepeat(Animation animation) {}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									ll_nothing.setVisibility(View.INVISIBLE);
								}
							});
							ll_remind.startAnimation(ta2);
							ll_nothing.startAnimation(aa);
						}
					}
				});
				ll_anm_all.setVisibility(View.VISIBLE);
				ll_anm_all.startAnimation(ta1);
				
				break;

			default:
				break;
			}
		}


	};

	private void initData() {
		time = 30;
		// The intent must carry a bundle under "b"; getBundleExtra returns null otherwise and the
		// next line throws.
		Bundle b = getIntent().getBundleExtra("b");
		temp = b.getInt("temp", 40);
		men = (int) b.getLong("men", 0);
		size = (int) b.getLong("size", 0);
		// A memory figure below 5 is replaced by a random one from 5 to 49.
		if (men < 5) {
			Random r = new Random();
			men = r.nextInt(45) + 5;
		}
		
		rd = new Random();
		
		// Turns the raw temperature into a small drop value: 50 gives 5 + 0..2, so 5 to 7; 42
		// gives 2 + 0..2, so 2 to 4; 35 gives 3 + 0..1, so 3 or 4; 30 or below is kept unchanged.
		if (temp > 45) {
			temp = temp/10 +rd.nextInt(3);
		}else if(temp >40){
			temp = temp/20 +rd.nextInt(3);
		}else if(temp > 30){
			temp = temp /10 +rd.nextInt(2);
		}
		// Nothing was cleaned: the animation area is replaced by the nothing layout, the snow and
		// scan views are hidden, and NOTHING is posted to show the result without the scan
		// animation.
		if(size==0){
			snowView.setVisibility(View.GONE);
			ll_anm_show.removeAllViews();
		
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			ll_anm_show.addView(fl_nothing, lp);
			clearView.setVisibility(View.GONE);
			iv_drop_fz.setVisibility(View.VISIBLE);
			ll_anm_show.setVisibility(View.VISIBLE);
			ll_anm_all.setVisibility(View.INVISIBLE);
			mHandler.sendEmptyMessageDelayed(NOTHING, 100);
			// If the reminder was enabled earlier, the icon starts in its opened state and can't
			// be clicked again.
			if (ShareprefrenceUtil.newInstance(this).getBoolean("remind")) {
				iv_remind.setImageDrawable(getResources().getDrawable(R.drawable.iv_drop_opened));
				iv_remind.setClickable(false);
			}
		}else if (size > 10) {
			men = rd.nextInt(size * 10) + 150;
		} else if (size > 5) {
			men = rd.nextInt(size * 8) + 100;
		} else if (size > 0) {
			men = rd.nextInt(size * 8) + 20;
		}
		tv_dropped_men.setText(men + " M");
		Log.i("test", "temp=" + temp + "men=" + men);
	}

	private void initView() {
		logger = AppEventsLogger.newLogger(this);
		
		iv_back = (ImageView) findViewById(R.id.iv_drop_back);
		iv_clear_show = (ImageView) findViewById(R.id.iv_clear_show);
		iv_drop_fz = (ImageView) findViewById(R.id.iv_drop_fz);
		ll_anm_all = (LinearLayout) findViewById(R.id.ll_anm_all);
		ll_anm_show = (LinearLayout) findViewById(R.id.ll_drop_anm_show);
		ll_anm_buttom = (LinearLayout) findViewById(R.id.ll_drop_anm_buttom);
		
		// Inflated without a parent; initData attaches it to ll_anm_show only when size is 0.
		fl_nothing = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_dropped_nothing, null);
		ll_nothing = (LinearLayout) fl_nothing.findViewById(R.id.activity_dropped_nothing);
		ll_remind = (LinearLayout) fl_nothing.findViewById(R.id.activity_dropped_remind);
		iv_remind = (ImageView) ll_remind.findViewById(R.id.iv_dropped_remind);
		iv_remind.setOnClickListener(new 	OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Persists the choice so later visits skip the reminder panel, starts the
				// temperature monitor service, and locks the icon in its opened state.
				ShareprefrenceUtil.newInstance(DroppedActivity.this).putBoolean("remind", true);
				startService(new Intent(DroppedActivity.this, TempMonitorService.class));
				iv_remind.setImageDrawable(getResources().getDrawable(R.drawable.iv_drop_opened));
				iv_remind.setClickable(false);
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SysUtils.finish(DroppedActivity.this);
			}
		});
		
		
		iv_dropped_ic = (ImageView) findViewById(R.id.iv_dropped_ic);
		tv_drooped_time = (TextView) findViewById(R.id.tv_drooped_time);
		tv_drooped_tips = (TextView) findViewById(R.id.tv_drooped_tips);
		tv_dropped_men = (TextView) findViewById(R.id.tv_dropped_men);
		snowView = (SnowView) findViewById(R.id.snowView);
		//fb
		tv_title = (TextView) findViewById(R.id.tv_fb_title);
		tv_desc = (TextView) findViewById(R.id.tv_fb_desc);
		iv_icon = (ImageView) findViewById(R.id.iv_fb_icon);
		iv_content = (ImageView) findViewById(R.id.iv_fb_content);
		bt_install = (Button) findViewById(R.id.bt_fb_install);
		ll_fbad = (LinearLayout) findViewById(R.id.ll_fb);
		//taboola
		ll_taboola = (LinearLayout) findViewById(R.id.ll_taboola);
		taboola = (TaboolaWidget) findViewById(R.id.taboola_widget);
		
		clearView = (CircleClearView) findViewById(R.id.circleView);
		// Runs when the scan finishes. It starts the countdown only the first time, while
		// isTimeFinishi is false and time is still 30. It then plays the result animation and
		// fades the snow over 1 s before removing it.
		clearView.setOnScanerListener(new CircleClearView.OnScanerListener() {
			@Override
			public void ScanFinishi() {
				L.e("mc","width:"+clearView.getX()+"height:"+clearView.getY());
				L.e("mc","width:"+iv_clear_show.getX() +"height:"+iv_clear_show.getY());
				logger.logEvent("Event_BOOSTER_END");
				isAnmFirst  = true;
				if (!isTimeFinishi) {
					isTimeFinishi = true;
					if(time == 30){
						mHandler.sendEmptyMessageDelayed(START_TIME, 1000);
					}
				}
				showAnm();
				AlphaAnimation aa = new AlphaAnimation(1, 0);
				aa.setDuration(1000);
				aa.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						snowView.setVisibility(View.GONE);
					}
				});
				snowView.startAnimation(aa);
			}
		});
	}

	private void loadFbAd() {
		// The Taboola widget is fetched only when this ad fails, so at most one of the two load
		// callbacks sets the flags that showAd reads.
		nativeAd = new NativeAd(this, Constants.FB_AD_UNII_ID1);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				Log.e("mc", "fb_dropped_err:" + error.getErrorMessage());
				ll_fbad.setVisibility(View.GONE);
				ll_taboola.setVisibility(View.VISIBLE);
				taboola.setEventListener(new WidgetEventListener() {
					
					@Override
					public void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int i) {}
					
					@Override
					public boolean taboolaViewItemClickHandler(String s, boolean clickHandled) {return true;}
				});
				taboola.setAdListener(new WidgetAdListener() {
					
					@Override
					public void onTaboolaDidFailAd(String error) {}
					
					@Override
					public void onTaboolaDidReceiveAd(TaboolaWidget taboolaWidget) {
						isLoaded = true;
						isFirstAd = false;
						// SHOWAD is posted when no scan animation will run (size 0) or when it has
						// already ended; otherwise showAnm calls showAd at its end.
						if (size == 0) {
							mHandler.sendEmptyMessage(SHOWAD);
						}
						if (isAnmFirst) {
							mHandler.sendEmptyMessage(SHOWAD);
						}
					}
				});
				taboola.fetchContent();
			}

			@Override
			public void onLoggingImpression(Ad arg0) {}

			@Override
			public void onAdClicked(Ad arg0) {}

			@Override
			public void onAdLoaded(Ad ad) {
				// A mismatched ad or one without an icon is not filled and does not count as loaded.
				Log.i("mc","fb_dropped_ok:" + ad);
				if (ad != nativeAd) {
					return;
				}
				if (nativeAd.getAdIcon() == null || nativeAd.getAdIcon().getUrl() == null) {
					return;
				}
				isLoaded = true;
				isFirstAd = true;
				// The AdChoices view is inserted at index 0 of its container.
				LinearLayout ll_choice = (LinearLayout) findViewById(R.id.ll_fb_ad_choices);
				AdChoicesView aov = new AdChoicesView(DroppedActivity.this, nativeAd, true);
				ll_choice.addView(aov, 0);
				
				NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),
				iv_icon);
				NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(),
				iv_content);
				tv_title.setText(nativeAd.getAdTitle());
				tv_desc.setText(nativeAd.getAdSubtitle());
				// Only the install button is registered for ad interaction.
				nativeAd.registerViewForInteraction(bt_install);
				
				if (size == 0) {
					mHandler.sendEmptyMessage(SHOWAD);
				}
				
				if (isAnmFirst) {
					mHandler.sendEmptyMessage(SHOWAD);
				}
			}
		});
		nativeAd.loadAd();
	}
	
	/**
	 * 显示广告
	 */
	private void showAd() {
		// Chooses the panel by isFirstAd, then slides the bottom area in from an offset of its Y
		// minus the screen height. For example, Y 1200 on a 1920 px screen starts it 720 px higher
		// than its final place.
		if (isLoaded && !hasShow) {
			if (isFirstAd) {
				ll_fbad.setVisibility(View.VISIBLE);
				ll_anm_buttom.setBackgroundColor(Color.WHITE);
				taboola.setVisibility(View.GONE);
			} else {
				ll_fbad.setVisibility(View.GONE);
				ll_anm_buttom.setBackgroundColor(Color.WHITE);
				ll_taboola.setVisibility(View.VISIBLE);
			}
			TranslateAnimation ta = new TranslateAnimation(0, 0,ll_anm_buttom.getY()-Displayutil.getScreenWH(getApplicationContext())[1],0);
			ta.setDuration(1000);
			ll_anm_buttom.startAnimation(ta);
			hasShow = true;
		}
	}

	private void showAnm() {
		// Over 0.5 s, shrinks the scan view to a quarter of its size about its top-left while
		// moving it by minus its own position plus 45 dp and 100.5 dp, so it ends near that point
		// in the parent. Meanwhile, the result row slides in from the right over 1 s.
		AnimationSet as  = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1, 0.25f, 1, 0.25f);
		TranslateAnimation ta = new TranslateAnimation(0, -(clearView.getX())+SysUtils.Dp2Px(getApplicationContext(), 45), 0, -(clearView.getY())+SysUtils.Dp2Px(getApplicationContext(), 100.5f));
		as.setDuration(500);
		as.addAnimation(sa);
		as.addAnimation(ta);
		as.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Then a flip: iv_clear_show narrows to zero width, and at its end iv_drop_fz
				// widens from zero, each over 0.5 s, with the pivot at half the parent's size. The
				// ad is revealed as the flip begins.
				iv_clear_show.setVisibility(View.VISIBLE);
				clearView.setVisibility(View.GONE);
				final ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
				sa.setDuration(500);
				final ScaleAnimation showSa = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
				showSa.setDuration(500);
				sa.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_clear_show.setVisibility(View.GONE);
						iv_drop_fz.setVisibility(View.VISIBLE);
						iv_drop_fz.startAnimation(showSa);
					}
				});
				iv_clear_show.startAnimation(sa);
				showAd();
			}
		});
		clearView.startAnimation(as);
		TranslateAnimation ta_show = new TranslateAnimation(ll_anm_show.getWidth(), 0, 0, 0);
		ta_show.setDuration(1000);
		ll_anm_show.setVisibility(View.VISIBLE);
		ll_anm_show.startAnimation(ta_show);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks and any queued NOTHING or SHOWAD message so none runs against a
		// destroyed activity; the native ad is released as well.
		mHandler.removeCallbacksAndMessages(null);
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through SysUtils.finish, the same path as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysUtils.finish(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
