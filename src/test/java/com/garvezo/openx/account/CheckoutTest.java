package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.dialog;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.view;
import static com.garvezo.openx.account.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.eventEntity.PayCallbackEvent;
import com.garvezo.openx.loader.getSignLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.GenericPayActivity;
import com.garvezo.openx.ui.entity.PayDetailInfo;
import com.garvezo.openx.ui.view.PullToRefreshListViewLL;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.PayUtil;
import com.garvezo.openx.util.SingleOrderDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import de.greenrobot.event.EventBus;
import stubs.server.ContentAccount;
import stubs.server.PayServer;

/** Buying an item: the order dialog, then checkout by carrier billing or a third-party payment. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	private String mResult;

	public void onEvent(PayCallbackEvent event) {
		mResult = event.getResult();
	}

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	private static ActivityController<GenericPayActivity> checkout() {
		PayDetailInfo info = new PayDetailInfo();
		info.setName("第7章");
		info.setType("50");
		info.setPrice("10");
		info.setTransId("tr7");
		info.setContentId("50000000000048033526");
		info.setChapterId("000000041291");
		info.setCpId("");
		info.setItemId("");
		info.setIcon("packageDefault");
		info.setIsChapter("1");
		info.setChapterParam("cp");
		info.setSdkPar("");
		Action action = new Action();
		action.setType("thirdPay");
		action.setData(info);
		return Robolectric.buildActivity(GenericPayActivity.class, new Intent().putExtra("PAYACTION", action)).setup();
	}

	@Test
	public void orderDialogHandsTheChapterToCheckout() throws Exception {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		TransInfo chapter = new TransInfo();
		chapter.setTransId("tr7");
		chapter.setSubType("0");
		SingleOrderDialog order = new SingleOrderDialog(detail, Collections.singletonList(chapter), "tid7", "cp1");
		order.create(detail, SingleOrderDialog.BOOK_TYPE_CHAPTER, "50", "500101", "5001013",
				"10", "第7章", "100", "山城旧事", "0", null);
		assertEquals("第7章", text(dialog(), "itemSubject_txt1"));
		assertEquals("\uffe5:0.10", text(dialog(), "itemPrice1"));
		click(dialog(), "order_request_btn");
		Intent pay = shadowOf(detail).getNextStartedActivity();
		PayDetailInfo info = (PayDetailInfo) ((Action) pay.getSerializableExtra("PAYACTION")).getData();
		assertEquals("tr7", info.getTransId());
		assertEquals("1", info.getIsChapter());
		assertEquals("10", info.getPrice());

		EventBus.getDefault().post(new PayCallbackEvent("success"));
		Accounts.idle();
		assertEquals(View.VISIBLE, view(dialog(), "order_succ_page").getVisibility());
		// reading on asks the server for the chapter (fetchUrl): it knows of no payment, so none comes
		click(dialog(), "orderSuccBtn");
		waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		order.onDestroy();
	}

	@Test
	public void readingOnAVideoTheServerGivesNoAddressForSaysItFailed() throws Exception {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		TransInfo serial = new TransInfo();
		serial.setTransId("tr31");
		serial.setSubType("0");
		SingleOrderDialog order = new SingleOrderDialog(detail, Collections.singletonList(serial), "tid31", "cp1");
		// as the video detail screen opens it for a charged episode
		order.create(detail, 2, "30", "310101", "", "10", "第1集", "", "", "", null);
		click(dialog(), "order_request_btn");
		EventBus.getDefault().post(new PayCallbackEvent("success"));
		Accounts.idle();
		Dialog ordered = ShadowDialog.getLatestDialog();
		// reading on: the content server answers the video's migu/fetchUrl with no XML (HTTP 404)
		click(dialog(), "orderSuccBtn");
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		Accounts.idle();
		assertFalse(progress.isShowing());
		assertFalse(ordered.isShowing());
		order.onDestroy();
	}

	@Test
	public void carrierBillingAnswersUnpaid() throws Exception {
		GenericPayActivity pay = checkout().get();
		assertEquals("第7章", text(root(pay), "tvProductName"));
		assertEquals("￥0.10", text(root(pay), "tvProductPrice"));
		click(root(pay), "btnPay");
		waitFor(() -> mResult != null);
		assertEquals("failed", mResult);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void thirdPartyPaymentGoesThroughThePaySdkAndComesBackUnpaid() throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000002");
		// the book's catalogue, as its detail screen's chapters button opens it; the third chapter is charged
		Intent chapters = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
				.putExtra("EXTRA_ACTION", action("readChapter")).putExtra("contentId", "500101");
		GenericActivity catalogue = Robolectric.buildActivity(GenericActivity.class, chapters).setup().get();
		// the chapter list comes in place of the loading view once the catalogue is in
		waitFor(() -> chapters(catalogue).getAdapter().getCount() == 3);
		ListView list = chapters(catalogue);
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitFor(() -> dialog() != null && view(dialog(), "order_request_btn") != null);
		click(dialog(), "order_request_btn");

		ActivityController<GenericPayActivity> pay = Robolectric.buildActivity(GenericPayActivity.class,
				shadowOf(catalogue).getNextStartedActivity()).setup();
		click(root(pay.get()), "rlPayType2");
		click(root(pay.get()), "btnPay");
		// ConfirmPay asks the pay server, pays by Alipay (whose stand-in pays nothing), the result comes back
		waitFor(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
		Intent back = shadowOf(pay.get()).getNextStartedActivity();
		assertEquals(GenericPayActivity.class.getName(), back.getComponent().getClassName());
		PayServer.Order order = PayServer.order(DomManager.parseData(back.getStringExtra("payresult")).get("orderId"));
		assertEquals("T5001013", order.transactionId);
		assertEquals("alipay", order.action);
		assertEquals("2", order.orderResult);
		// the order carried the content server's sign of its payment parameters (fetchPayPar)
		String param = PayUtil.getPaySignParam("T5001013", "第三章 账", "10", "2", "");
		assertTrue(ContentAccount.paySigned(param, new getSignLoader(catalogue, param).loadInBackground().getData()));
		pay.newIntent(back);
		Accounts.idle();
		assertEquals("failed", mResult);
		assertTrue(pay.get().isFinishing());
		assertEquals("订购失败", ShadowToast.getTextOfLatestToast());
	}

	private static ListView chapters(GenericActivity catalogue) {
		return ((PullToRefreshListViewLL) view(root(catalogue), "chapters_book_menu")).getRefreshableView();
	}

	private static Action action(String type) {
		Action action = new Action();
		action.setType(type);
		return action;
	}
}
