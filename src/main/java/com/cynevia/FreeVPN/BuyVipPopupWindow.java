/*
 * Activity shown as a popup offering one-, three- and twelve-month VIP purchases. onCreate labels
 * the buttons with PanelManager descriptions and, for VIP users, shows the expiry date. Tapping a
 * buy button starts FreeVPN's purchase flow with the matching product id. The cancel button, or
 * any touch outside the popup layout, closes the activity.
 */
package com.cynevia.FreeVPN;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynevia.FreeVPN.core.PanelManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BuyVipPopupWindow extends Activity implements android.view.View.OnClickListener {

	private TextView vipStatusView;
	private TextView expireTimeView;
	private Button oneMonthButton;
	private Button threeMonthButton;
	private Button twelveMonthButton;
	private Button cancelButton;
	private LinearLayout popLayout;
	public BuyVipPopupWindow() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1monthvip:
		case R.id.btn_3monthvip:
		case R.id.btn_12monthvip:
			//　如果已经是VIP，直接退出
			if(PanelManager.getInstance().isVip() && PanelManager.getInstance().getDeadtime()>System.currentTimeMillis()/1000+300L){
				Toast.makeText(getApplicationContext(), R.string.youarevipnoneedbuy, Toast.LENGTH_SHORT).show();
				return;
			}
			if (v.getId() == R.id.btn_1monthvip) {
				FreeVPN.getInstance().purchase("com.cynevia.freevpn.1monthvip");
			} else if (v.getId() == R.id.btn_3monthvip) {
				FreeVPN.getInstance().purchase("com.cynevia.freevpn.3monthvip");
			} else {
				FreeVPN.getInstance().purchase("com.cynevia.freevpn.12monthvip");
			}
			break;
		case R.id.btn_cancel:
			finish(); 
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_vip_popup);
		
        /* 按钮设定 */
		oneMonthButton = (Button) findViewById(R.id.btn_1monthvip);
		oneMonthButton.setText(PanelManager.getInstance().getVipDesc1Month());
		threeMonthButton = (Button) findViewById(R.id.btn_3monthvip);
		threeMonthButton.setText(PanelManager.getInstance().getVipDesc3Month());
		twelveMonthButton = (Button) findViewById(R.id.btn_12monthvip);
		twelveMonthButton.setText(PanelManager.getInstance().getVipDesc12Month());
		
		vipStatusView = (TextView) findViewById(R.id.vip_status_desc);
		expireTimeView = (TextView) findViewById(R.id.vip_expire_time_desc);
		if(PanelManager.getInstance().isVip()){
		    vipStatusView.setText(R.string.youarevip);
		    
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = calendar.getTimeZone();

			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sd.setTimeZone(tz);
		    // Deadtime is kept in seconds, so it is scaled to milliseconds for Date.
		    long expireTime = PanelManager.getInstance().getDeadtime()*1000L;
		    // The DATE placeholder in the string resource is replaced with the expiry time
		    // formatted in the device's current time zone.
		    expireTimeView.setText(getResources().getString(R.string.vipexpiration).replaceAll("DATE", sd.format(new Date(expireTime))));
		}else{
		    vipStatusView.setVisibility(View.GONE);
		    expireTimeView.setVisibility(View.GONE);
		}
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		popLayout=(LinearLayout)findViewById(R.id.pop_layout);      

		// 点击弹出层内部时不关闭
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		cancelButton.setOnClickListener(this);  
		oneMonthButton.setOnClickListener(this);  
		threeMonthButton.setOnClickListener(this);  
		twelveMonthButton.setOnClickListener(this);  
	}
	
	/**
	 * 处理事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Touches that no view consumes close the popup; the empty click listener on popLayout
		// consumes touches inside it, so only outside touches reach here.
		finish();
		return true;
	}
}
