/*
 * Hosts a payment screen and relays its outcome. On first creation it adds the fragment built from
 * the serialized PAYACTION extra into payContent. A later intent carrying a payresult string is
 * parsed, and its orderResult is mapped to success, failed or cancel. The activity then shows a
 * toast, posts a PayCallbackEvent on the default EventBus and finishes.
 */
package com.garvezo.openx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.emagsoftware.ui.ToastManager;

import android.util.Log;
import com.garvezo.openx.eventEntity.PayCallbackEvent;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ResourcesUtil;

public class GenericPayActivity extends BaseActivity {
	private static final String TAG = "GenericPayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("layout_activity_pay"));
        Action action = (Action) getIntent().getSerializableExtra("PAYACTION");
        // The savedInstanceState check stops a recreated activity from adding a second PAY
        // fragment over the one the fragment manager restores.
        if ( action != null && savedInstanceState == null ) {
        	getSupportFragmentManager().beginTransaction().add(ResourcesUtil.getId("payContent"), FragmentFactory.createFragment(this, action), "PAY").commit();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent.getExtras() != null){
			String transResult= intent.getStringExtra("payresult");
			
			if (transResult != null && !TextUtils.isEmpty(transResult)) {
				Element element= DomManager.parseData(transResult);
				// An unparseable result returns before finish, so the screen stays open.
				if(element==null)
					return;
				String orderResult= element.get("orderResult");
				// orderResult 1, 0 and 2 map to success, failed and cancel. Any other value posts
				// no event, but it is still logged and the activity still finishes.
				if("1".equals(orderResult)){
					//成功
					ToastManager.showShort(this, "计费成功");
					de.greenrobot.event.EventBus.getDefault().post(new PayCallbackEvent("success"));
				}else if("0".equals(orderResult)){
					//失败
					ToastManager.showShort(this, "计费失败");
					de.greenrobot.event.EventBus.getDefault().post(new PayCallbackEvent("failed"));
				}else if("2".equals(orderResult)){
					//取消
					ToastManager.showShort(this, "中途取消");
					de.greenrobot.event.EventBus.getDefault().post(new PayCallbackEvent("cancel"));
				}
				Log.d(TAG,"----->"+ transResult);
			}
			// Reached whenever the intent has extras, even if payresult is missing or empty. An
			// intent without extras leaves the activity open.
			finish();
		}
	}
}
