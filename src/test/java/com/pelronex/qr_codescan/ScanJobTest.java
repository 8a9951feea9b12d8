/*
 * Simulates HomeV2's QR scan from end to end. scan() opens MipcaActivityCapture and fires the
 * preview surface's callbacks so the screen sets up its camera. It then renders the code text with
 * ZXing into a greyscale preview frame and hands that frame to the camera's preview callback,
 * which decodes it and opens SeedActivity. The seed screen's action label (textView7) shows what
 * the code leads to. Tests then follow it through claiming a red packet, paying a typed amount,
 * filling the cart and being refused. Users, invitations and balances are set up beforehand
 * through the backend helpers of ShopJobSupport.
 */
package com.pelronex.qr_codescan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tabs.BuySeedMainActivity;
import com.pelronex.tabs.HomeV2Activity;
import com.pelronex.tabs.ShopJobSupport;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** HomeV2's scan decodes a merchant's QR code "seed_id,type,code" from the camera and opens the seed (V1): a red packet, or a purchase. */
public class ScanJobTest extends ShopJobSupport {
	/**
	 * Preview frame size. The QR matrix is rendered at exactly this size, so every luminance byte
	 * maps to one matrix cell.
	 */
	private static final int W = 640, H = 480;

	/** a new user whom another has invited to seed 1 (a VIP seed the inviter supports) */
	private static String invitedUser() throws Exception {
		String inviter = newUser("老王"), phone = newUser("小红");
		// After this the invited user holds an invitation for seed 1, which is what the red-packet
		// code for seed 1 needs.
		invite(inviter, "1", phone);
		return phone;
	}

	/** home's scan; the camera's preview shows the QR code of text */
	private static MipcaActivityCapture scan(MainActivity main, String text) throws Exception {
		HomeV2Activity home = start(HomeV2Activity.class, tab(main, "tab首页"));
		click(home, R.id.sweep);
		MipcaActivityCapture capture = follow(home, MipcaActivityCapture.class);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake surface holder does not call its callbacks by itself. Calling surfaceCreated is
		// what makes the capture screen set up the camera read below.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// QRCodeWriter centres the code with a quiet margin inside the whole 640×480 area.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H);
		// An NV21 frame holds W*H luminance bytes followed by W*H/2 chroma bytes: 640*480*3/2 =
		// 460800. Only the luminance part is filled here.
		byte[] nv21 = new byte[W * H * 3 / 2];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Dark modules become 0 and light ones 255. (byte) 255 is -1 as a signed Java
				// byte, but it has the same bit pattern as an unsigned 255.
				nv21[y * W + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		// The capture screen keeps its camera in a private field named "camera", reached by
		// reflection. Feeding the frame to the camera's shadow starts decoding as a real preview
		// frame would.
		shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(nv21);
		return capture;
	}

	private static SeedActivity redPacket(MainActivity main, String text) throws Exception {
		SeedActivity seed = follow(scan(main, text), SeedActivity.class);
		// The label 红包 means the code leads to claiming a red packet; clicking introduce then
		// claims it.
		assertEquals("红包", text(seed, R.id.textView7));
		click(seed, R.id.introduce);
		return seed;
	}

	@Test
	public void redPacketCodeClaimsItAndSharesTheSeed() throws Exception {
		String phone = invitedUser();
		MainActivity main = logIn(phone, PASSWORD);
		SeedActivity seed = redPacket(main, "1,01,A8F3K2");
		assertEquals("五常有机大米5kg", text(seed, R.id.tv_seed_name));
		// A successful claim returns to MainActivity with the seed id, and the success toast shows
		// first.
		Intent claimed = next(seed, MainActivity.class);
		assertEquals("获得红包成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", claimed.getStringExtra("seedId"));
		start(HomeV2Activity.class, tab(start(MainActivity.class, claimed), "tab首页"));
		// Opening the home tab with the claim's intent shows the invite-your-friends prompt.
		assertEquals("您已经成功分得红包，快去邀请您的好友一起参与吧", shadowOf(dialog()).getMessage());
		// Cleared so that the wait below only sees the share request sent by this dialog.
		WXAPIFactory.sentReqs.clear();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the WeChat share", () -> !WXAPIFactory.sentReqs.isEmpty());
		assertEquals("小红邀请您购买五常有机大米5kg，红包为10.0元", ((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0)).message.title);
	}

	@Test
	public void purchaseCodeOfASeedWithoutPricePaysWhatTheBuyerTypes() throws Exception {
		String inviter = newUser("老王"), buyer = newUser("小红");
		// the inviter supports seed 4 (no fixed price: its buyers pay what they choose) by buying it
		backend.credit(inviter, 50);
		// The inviter spends the whole 50 credited. The inviter's later balance of 5.28 is
		// therefore only the red packet earned from this purchase.
		boughtByBalance(inviter, "4", "50");
		invite(inviter, "4", buyer);
		backend.credit(buyer, 100);
		readyToPay(buyer);
		MainActivity main = logIn(buyer, PASSWORD);
		SeedActivity seed = follow(scan(main, "4,04,B7Q2M9"), SeedActivity.class);
		assertEquals("购买", text(seed, R.id.textView7));
		click(seed, R.id.introduce);
		PaySeedActivity pay = follow(seed, PaySeedActivity.class);
		settle();
		// An amount of ¥0 is refused with a toast before any passcode is asked for.
		type(pay, R.id.input_amount, "¥0");
		click(pay, R.id.submit);
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.input_amount, "¥66");
		click(pay, R.id.submit);
		// One key press is taken as a wrong passcode; the submit after the toast asks again.
		typePasscode(R.id.pay_keyboard_one);
		waitForToast("支付密码错误");
		click(pay, R.id.submit);
		typeOnKeypad(PASSCODE_KEYS);
		WithdrawResultActivity result = follow(pay, WithdrawResultActivity.class);
		settle();
		assertEquals("¥66", text(result, R.id.textView2));
		// the screen writes the red packet as new BigDecimal(double) spells it: 5.2800000000000002486...
		assertEquals(5.28, Double.parseDouble(text(result, R.id.textView4)), 0.001);
		// The buyer had 100 credited, so 100 − 66 leaves ¥34.0.
		assertEquals("¥34.0", text(result, R.id.textView6));
		RestClient.connect_sync_user_balance(backend.url() + "sync_user_balance", inviter, PASSWORD);
		assertEquals(5.28, new JSONObject(RestClient.feed).getDouble("balance"), 0.001);
	}

	@Test
	public void purchaseCodeOfAPricedSeedFillsTheCart() throws Exception {
		SeedActivity seed = follow(scan(shopper(0, 0, false), "7,05,D9E8F7"), SeedActivity.class);
		assertEquals("加入购物车", text(seed, R.id.textView7));
		click(seed, R.id.introduce);
		waitForToast("已加到购物车");
		// The progress bar is hidden again once the add has finished.
		assertEquals(View.GONE, seed.findViewById(R.id.progressBar).getVisibility());
		// The cart count preference now reads "1", and the backend's cart holds seed 7.
		assertEquals("1", app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("cart_num", ""));
		RestClient.connect_sync_cart_list(backend.url() + "sync_cart_list", phone, PASSWORD);
		assertEquals(7, new JSONObject(RestClient.feed).getJSONArray("cart_list").getJSONObject(0).getLong("seed_id"));
		// Scanning the same code again does not add a second row; it shows the already-in-cart
		// toast instead.
		click(seed, R.id.introduce);
		waitForToast("商品已经在购物车等你了");
	}

	@Test
	public void unknownUsedAndUninvitedCodesAreRefused() throws Exception {
		MainActivity main = logIn(invitedUser(), PASSWORD);
		// A code for a seed the backend lacks sends the user to BuySeedMainActivity with the
		// refusal toast.
		next(scan(main, "99,01,A8F3K2"), BuySeedMainActivity.class);
		assertEquals("这个二维码用不了，换一个试试？", ShadowToast.getTextOfLatestToast());

		// The user was invited only to seed 1. Seed 6's red packet is therefore refused with the
		// no-invitation dialog, and accepting it reopens the seed screen.
		SeedActivity seed = redPacket(main, "6,02,C4D5E6");
		waitFor("the dialog", () -> "未接收到任何购买邀请".equals(shadowOf(dialog()).getMessage()));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(seed, SeedActivity.class);

		// The same code used twice: the first claim returns to MainActivity, and the second stays
		// on the seed screen with the 已验证过 toast.
		next(redPacket(main, "1,01,A8F3K2"), MainActivity.class);
		next(redPacket(main, "1,01,A8F3K2"), SeedActivity.class);
		assertEquals("已验证过", ShadowToast.getTextOfLatestToast());
	}
}
