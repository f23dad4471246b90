package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.dialog;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.view;
import static com.garvezo.openx.account.Accounts.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.CommonPayInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The member page: packages and their order (billing unpaid, then paid by the test), upgrade and unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
	}

	@After
	public void tearDown() {
		MiguSdk.billing = MiguSdk.UNPAID;
	}

	private static GenericActivity memberPage(String msisdn) throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), msisdn);
		GenericActivity page = Accounts.open("memberDetail", null, 1);
		final View root = root(page);
		waitFor(() -> view(root, "lvShowMember") != null && ((ListView) view(root, "lvShowMember")).getAdapter() != null);
		return page;
	}

	@Test
	public void orderingAPackageNeedsAPaidBilling() throws Exception {
		GenericActivity page = memberPage("13800000001");
		final View root = root(page);
		assertEquals("您还未开通任何会员套餐", text(root, "tvMemberLogin"));
		ListView packages = view(root, "lvShowMember");
		assertEquals(3, packages.getAdapter().getCount());
		assertEquals(root.getWidth(), packages.getWidth());
		View bronze = packages.getAdapter().getView(2, null, packages);
		assertEquals("未订购", text(bronze, "btnShowPackageStatus"));
		click(bronze, "btnShowPackageStatus");
		waitFor(() -> dialog() != null && view(dialog(), "btnPackagePay") != null);
		assertEquals("青铜会员套餐", text(dialog(), "tvPackageMemberLevelFirst"));
		assertEquals("￥5元/月", text(dialog(), "tvPackageMemberPriceFirst"));

		click(dialog(), "btnPackagePay");
		waitFor(() -> view(dialog(), "tvDialogTitle") != null);
		assertEquals("订购失败", text(dialog(), "tvDialogTitle"));

		MiguSdk.billing = new MiguSdk.Billing() {
			@Override
			public void pay(Context context, CommonInfo info, CommonPayInfo[] payInfos, String cpparam, String extra,
					final PayCallBack.IPayCallback callback) {
				new Handler(Looper.getMainLooper()).post(() -> callback.onResult(1, "0", "paid by the test"));
			}
		};
		click(dialog(), "btnSure");
		waitFor(() -> "青铜会员套餐".equals(text(root, "tvMemberLogin")));
	}

	@Test
	public void upgradeAsksToUnsubscribeFirst() throws Exception {
		GenericActivity page = memberPage("13800000002");
		View root = root(page);
		assertEquals("白银会员套餐", text(root, "tvMemberLogin"));
		click(root, "btnMemberUp");
		waitFor(() -> dialog() != null && view(dialog(), "tvDialogShowFailedTip") != null
				&& view(dialog(), "tvDialogShowFailedTip").getVisibility() == View.VISIBLE);
		assertEquals("升级前需先退订白银会员套餐", text(dialog(), "tvDialogShowFailedTip"));

		click(dialog(), "btnCancle");
		waitFor(() -> "退订成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// the page reloads on the order change: its button is back once the page is in
		waitFor(() -> view(root(page), "btnMemberUp") != null);
		click(root(page), "btnMemberUp");
		waitFor(() -> "您已提交升级申请".equals(text(dialog(), "tvShowSimpleTipCenter")));
	}
	@Test
	public void tilesOpenByJumpType() throws Exception {
		GenericActivity page = memberPage("13800000001");
		View root = root(page);
		click(root, "ivShowFirstContent");
		assertEquals("Video_Detail", started(page));
		android.widget.GridView grid = view(root, "gdvMember");
		String[] opened = { "read_detail", CustomUIActivity.class.getName(), "custom_web_content" };
		for (int i = 0; i < opened.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(opened[i], started(page));
		}
	}

	/** The action type of the screen the page started, or the started activity's class when it has no action. */
	private static String started(GenericActivity page) {
		Intent next = shadowOf(page).getNextStartedActivity();
		Action action = (Action) next.getSerializableExtra(GenericActivity.EXTRA_ACTION);
		return action != null ? action.getType() : next.getComponent().getClassName();
	}
}
