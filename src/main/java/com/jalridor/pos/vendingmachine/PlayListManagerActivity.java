/*
 * Full-screen activity that plays a form's playlist as ViewPager pages and moves to the next page
 * when a per-item countdown runs out. With a non-zero form id from CommonFileds.currentPos, it
 * first fetches the form to store its mute status in VendingMachineActivity. Then it fetches the
 * playlist, fills items, attaches the pager adapter and starts the first countdown. A failed call
 * is retried at once, while a zero id or an empty or unsuccessful reply closes the activity.
 * Tapping the touch overlay or pressing back also finishes it.
 */
package com.jalridor.pos.vendingmachine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.managermachine.view.MToast;
import com.jalridor.pos.vendingmachine.adapter.StartPlayListPagerAdapter;
import com.jalridor.pos.vendingmachine.bean.DformGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPlayListGetRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayListManagerActivity extends AppCompatActivity {
	Gson gson = new Gson();
	/**
	 * Only one timer is held; it is cancelled before each replacement and in onDestroy.
	 */
	private CountDownTimer cd;
	private ImageView iv_finger;
	private LinearLayout ll_touch;
	private String sessionId;
	private int dform_id;
	private SessionManager session;
	TextView tv_screen;
	private APIService restService;
	protected int screenWidth;
	protected int screenHeight;
	private int start_time;
	private MToast mToast;
	private String from;
	private StartPlayListPagerAdapter startPlayListPagerAdapter;
	/**
	 * Passed by reference to the pager adapter, so refilling this list changes what the adapter
	 * reads.
	 */
	public List<DformGetResponse.Item> items = new ArrayList<>();
	public ViewPager vp;
	private RelativeLayout rv_main;
	private TextView tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play_list_manager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initRestService();
		initView();
		dform_id = CommonFileds.currentPos.dform_id_1;
		from = getIntent().getStringExtra("from");
		// A zero form id means there is nothing to play, so the activity closes at once.
		if (dform_id != 0 ) {
			dformGet_for_mute();
		} else {
			back();
		}
		// When launched with from "SlaveMachine", the tap-to-exit overlay is hidden, so only the
		// back key leaves.
		if (from != null && "SlaveMachine".equals(from)) {
			ll_touch.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得静音时间
	 */
	private void dformGet_for_mute() {
		DformGetRequest request = new DformGetRequest();
		request.typeid = 2;
		request.dform_id = "" + dform_id;
		restService.getDform(sessionId, request)
				.enqueue(new Callback<DformGetResponse>() {

					@Override
					public void onResponse(Call<DformGetResponse> call,
							Response<DformGetResponse> response) {
						DformGetResponse data = response.body();
						// The playlist is requested only after the mute status arrives. A null
						// body or item closes the activity.
						if (data != null && data.item != null) {
							VendingMachineActivity.mutestatus = data.item.mutestatus;
							getdformPlayList();
						} else {
							back();
						}
					}

					@Override
					public void onFailure(Call<DformGetResponse> call,
							Throwable t) {
						// Retries immediately, with no delay or attempt limit.
						dformGet_for_mute();
					}
				});
	}
	/**
	 * Builds the timer without starting it, so callers must call cd.start() afterwards. Example:
	 * playduration "10" gives start_time 11 and 11000 ms, and the label counts down whole seconds
	 * from about 10.
	 */
	private void setCountDown(long millisInFuture,final int position){
		// 倒计时结束后切换到下一页
		cd = new CountDownTimer(millisInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_time.setText(String.valueOf((int) (millisUntilFinished/1000)));
			}

			@Override
			public void onFinish() {
				// Changing the page fires onPageSelected, which replaces and restarts this timer
				// for the new page.
				vp.setCurrentItem(position + 1);
			}
		};
	}
	private void setAdapter() {
		// Clearing the field first makes the null check always pass, so every playlist reply
		// installs a new adapter and page listener.
		startPlayListPagerAdapter=null;
		if(startPlayListPagerAdapter==null) {
			startPlayListPagerAdapter = new StartPlayListPagerAdapter(
					getSupportFragmentManager(), this,items);
			vp.setAdapter(startPlayListPagerAdapter);
			// 设置默认从position 0开始显示
			vp.setCurrentItem(0);
			vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// The page index is folded onto the item list with a modulo, e.g. page 5 with
					// 3 items uses item 2. A blank or null duration falls back to 30 seconds;
					// otherwise one second is added.
					if(items.get(position % items.size()).playduration!=null&&!"".equals(items.get(position % items.size()).playduration)) {
						start_time = Integer.parseInt(items.get(position % items.size()).playduration)+1;
					}else{
						start_time=30;
					}
					cd.cancel();
					setCountDown(start_time*1000,position);
					cd.start();
				}
			});
		}
	}
	// 初始化控件
	private void initView() {
		vp = (ViewPager) findViewById(R.id.vp);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rv_main = (RelativeLayout) findViewById(R.id.rv_main);
		ll_touch = (LinearLayout) findViewById(R.id.ll_touch);
		ll_touch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_finger = (ImageView) findViewById(R.id.iv_finger);
		// Pulses the finger hint with the endlessly repeating scale animation below.
		iv_finger.setAnimation(scaleAnimation());
	}
	/**
	 * 初始化APIService
	 */
	private void initRestService() {
		// REST Service
		restService = CommonUtils.getAPIService();

		session = SessionManager.getInstance(this);
		// The stored session id is sent with both the form request and the playlist request.
		sessionId = session.getUserDetails().get("session_id");
	}
	public static ScaleAnimation scaleAnimation() {
		// Shrinks to half size around the view's centre over 2 seconds, then reverses, repeating
		// forever.
		ScaleAnimation sa = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(2000);
		sa.setRepeatCount(Animation.INFINITE);
		sa.setInterpolator(new AccelerateInterpolator());
		sa.setRepeatMode(Animation.REVERSE);
		return sa;
	}
	private void getdformPlayList() {
		DformPlayListGetRequest request = new DformPlayListGetRequest();
		request.dform_id = "" + dform_id;
		restService.getdformPlayList(sessionId, request)
				.enqueue(new Callback<DformGetResponse>() {
					@Override
					public void onResponse(Call<DformGetResponse> call,
												  Response<DformGetResponse> response) {
						DformGetResponse data = response.body();
						if(data != null && data.isSuccess) {
							if(data.items!=null && !data.items.isEmpty()){
								// The list is refilled in place because the adapter holds the same
								// list object.
								items.clear();
								items.addAll(data.items);
								setAdapter();
								// Any running timer is cancelled before the first page's countdown
								// replaces it.
								if (cd != null) {
									cd.cancel();
								}
								// Applies the same duration rule as onPageSelected, but to item 0.
								if(items.get(0).playduration!=null&&!"".equals(items.get(0).playduration)) {
									start_time = Integer.parseInt(items.get(0).playduration)+1;
								}else{
									start_time=30;
								}
								setCountDown(start_time*1000,0);
								cd.start();
							}else{
								back();
							}
						}else{
							back();
						}
					}
					@Override
					public void onFailure(Call<DformGetResponse> call,
												 Throwable t) {
						getdformPlayList();
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is requested, and super still processes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void back(){
		finish();
	}
	@Override
	protected void onDestroy() {
		// Stops the timer so onFinish cannot move the pager after the activity is destroyed.
		if (cd != null) {
			cd.cancel();
		}
		super.onDestroy();
	}
}
