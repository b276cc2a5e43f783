/*
 * Drives NewPopEM under Robolectric, with a freshly built activity for each test. Each test posts
 * the handler message codes or makes the calls the native side would, then checks recorded native
 * calls, toasts, dialogs, started intents and log lines. Two shadows replace NewPopEM's native
 * methods with recorders and capture WebView posts. The Egame, WeChat and Umeng stubs make
 * billing, sharing and analytics visible through answerPaid, installed packages and the log.
 * Queued messages run only when idle() drains the main looper. Gift-code tests route HTTP through
 * a local RewardServer acting as proxy.
 */
package com.valdanor.sunpercandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.egame.terminal.paysdk.EgamePay;
import com.sun.net.httpserver.HttpServer;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import reward.RewardServer;

/** The game's side played by the test: it sends NewPopEM the game's messages and calls, and reads what the app did. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NewPopEMTest.Natives.class, NewPopEMTest.PostedPages.class})
public class NewPopEMTest {
	/** Records the calls NewPopEM makes into the game's native code. */
	@Implements(NewPopEM.class)
	public static class Natives extends ShadowActivity {
		/**
		 * Static, so it outlives each activity and test; setUp clears it before every test.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation protected void clickBtn() { calls.add("clickBtn"); }
		@Implementation protected void SavePic() { calls.add("SavePic"); }
		@Implementation protected void buyGift() { calls.add("buyGift"); }
		@Implementation protected void buyJinbi(int i) { calls.add("buyJinbi " + i); }
		@Implementation protected void buyTools(int i) { calls.add("buyTools " + i); }
		@Implementation protected void buyDaoJu(int i) { calls.add("buyDaoJu " + i); }
		@Implementation protected void doFuhuo(boolean b) { calls.add("doFuhuo " + b); }
		@Implementation protected void removeLoding() { calls.add("removeLoding"); }
		@Implementation protected void finishDuijiang(String s) { calls.add("finishDuijiang " + s); }
	}

	/** Records what a WebView posts. */
	@Implements(WebView.class)
	public static class PostedPages extends ShadowWebView {
		/**
		 * Holds the last post as the url, a space and the body, overwritten by each later post.
		 */
		static String posted;

		@Implementation protected void postUrl(String url, byte[] data) { posted = url + " " + new String(data); }
	}

	private NewPopEM game;
	private RewardServer server;

	@Before
	public void setUp() {
		Natives.calls.clear();
		// Billing answers unpaid unless a test flips it after setUp.
		EgamePay.answerPaid(false);
		game = Robolectric.buildActivity(NewPopEM.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			// Only the gift-code tests create a server, so the null check lets the others skip
			// this.
			server.http.stop(0);
		}
	}

	private void send(int what) {
		game.handler.sendEmptyMessage(what);
		// sendEmptyMessage only queues the message; idling the main looper runs it and anything it
		// posts in turn.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the runtime class's own fields, so the name must be declared
		// in NewPopEM itself, not in a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static boolean logged(String tag, String msg) {
		// Matches the whole message exactly, not a substring.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	private static void clickButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private Intent started() {
		// Each call removes and returns the next recorded started intent, so successive calls read
		// them in start order.
		return shadowOf(game).getNextStartedActivity();
	}

	private ComponentName addApp(String pkg, IntentFilter filter) {
		// The activity is registered first and then given the filter, which is what package
		// queries match against.
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		pm.addActivityIfNotPresent(app);
		pm.addIntentFilterForActivity(app, filter);
		return app;
	}

	private void installWeChat(int versionCode) {
		// Installing with a chosen version code plus a launcher activity lets the WeChat stub find
		// a launch intent and read this version.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.versionCode = versionCode;
		shadowOf(game.getPackageManager()).installPackage(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		addApp("com.tencent.mm", launcher);
	}

	@Test
	public void start() {
		// Checks what setup leaves behind: the GL view as content, the bottom layout inside
		// layoutall, the static activity reference and the CheckTool and Umeng start-up logs.
		assertSame(game.glView, shadowOf(game).getContentView());
		assertSame(game.layoutall, game.layout.getParent());
		assertSame(game, TransJNI.mactActivity);
		assertTrue(logged("CheckTool", "init game 5018840 channel 10000001"));
		assertTrue(logged("MobclickAgent", "onResume NewPopEM"));
	}

	private String redeem(String code) throws Exception {
		ShadowToast.reset();
		// Message 800 opens the gift-code dialog; the code is typed and submitted through its
		// button.
		send(800);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_duihuan_num)).setText(code);
		dialog.findViewById(R.id.btn_duijiang).performClick();
		// The request runs on a thread kept in duijiangThread. Joining it for up to 10 seconds
		// before idling lets its posted result reach the main looper. A null field means no
		// request started.
		Thread request = (Thread) field(game, "duijiangThread");
		if (request != null) {
			request.join(10000);
		}
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void startRewardServer() throws Exception {
		// Port 0 lets the server take any free port.
		server = new RewardServer(0, "stubs/codes.txt");
		// With the local server as HTTP proxy, the app's request reaches it whatever host it
		// names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		// Fixes ANDROID_ID, so getUDID gives one id for the whole test.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@Test
	public void redeemGiftCode() throws Exception {
		startRewardServer();
		assertEquals("领取成功", redeem("SWEET2026"));
		// The native side gets the reward as one comma-separated string.
		assertTrue(Natives.calls.contains("finishDuijiang 1,500,2,3,3,2"));
		assertEquals(GetRewardActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("恭喜！您已成功领取500金币、3个十字炸弹、2个同色炸弹",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void redeemRefusedOrCancelled() throws Exception {
		startRewardServer();
		// The first redemption uses the code up, so the next attempt with it is refused.
		redeem("SWEET2026");
		assertEquals("兑换码已经使用", redeem("SWEET2026"));
		assertEquals("兑换码已经过期", redeem("OLDCANDY"));
		assertEquals("不存在此兑换码", redeem("NOSUCHCODE"));
		// Answers 200 with an empty body; after such a redemption the progress dialog must be
		// closed.
		HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		silent.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		silent.start();
		System.setProperty("http.proxyPort", String.valueOf(silent.getAddress().getPort()));
		redeem("SWEET2026");
		silent.stop(0);
		assertFalse(((Dialog) field(game, "pgDialog")).isShowing());

		Object lastRequest = field(game, "duijiangThread");
		// With no active network the app answers without starting a new request thread, so
		// duijiangThread still holds the last one.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("无网络连接", redeem("SWEET2026"));
		assertSame(lastRequest, field(game, "duijiangThread"));

		Natives.calls.clear();
		send(800);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling closes the dialog and tells the game only through clickBtn.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("clickBtn"), Natives.calls);
	}

	@Test
	public void shareToFriend() {
		// WeChat is not installed yet, so sending fails with a toast.
		NewPopEM.sendMsgToFriend();
		assertEquals("启动微信失败！", ShadowToast.getTextOfLatestToast());

		installWeChat(1);
		NewPopEM.sendMsgToFriend();
		Intent request = started();
		// The WeChat stub copies the request into extras of WeChat's launch intent, so scene and
		// text are read from there.
		assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("scene", -1));
		assertEquals("Gorgeous！Cool！ Super Candy - blast mania is coming!", request.getStringExtra("text"));
	}

	@Test
	public void shareToTimeline() {
		// A version one below the timeline threshold is refused, and exactly the threshold is
		// accepted.
		installWeChat(Build.TIMELINE_SUPPORTED_SDK_INT - 1);
		send(1001);
		assertEquals("微信版本过低", ShadowToast.getTextOfLatestToast());

		installWeChat(Build.TIMELINE_SUPPORTED_SDK_INT);
		send(1001);
		Intent request = started();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.getIntExtra("scene", -1));
		assertEquals("http://share.example/game", request.getStringExtra("webpageUrl"));
		assertTrue(request.getByteArrayExtra("thumbData").length > 0);
	}

	@Test
	public void sharePanel() throws Exception {
		// With no app taking text/plain, message 1000 shows a toast instead of the panel.
		send(1000);
		assertEquals(game.getString(R.string.no_share_app), ShadowToast.getTextOfLatestToast());

		IntentFilter takesText = new IntentFilter(Intent.ACTION_SEND);
		takesText.addDataType("text/plain");
		ComponentName notes = addApp("com.example.notes", takesText);
		send(1000);
		CmPopupWindow panel = (CmPopupWindow) field(game, "mShareWindow");
		assertTrue(panel.window.isShowing());
		((ShareLayout) panel.window.getContentView()).getChildAt(0).performClick();
		Intent shared = started();
		assertEquals(notes, shared.getComponent());
		assertEquals(game.getString(R.string.share_content), shared.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(panel.window.isShowing());
	}

	@Test
	public void saveGamePicture() throws Exception {
		send(1002);
		assertEquals(Arrays.asList("SavePic"), Natives.calls);

		// Without mounted external storage, only the directory path comes back.
		assertEquals("/mnt/sdcard/", NewPopEM.CopyGameScreenPic("shot.png"));
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		byte[] picture = {1, 2, 3};
		// The source is screen.png in the app's files directory; the copy must hold the same bytes
		// under the given name.
		Files.write(new File(game.getFilesDir(), "screen.png").toPath(), picture);
		String path = NewPopEM.CopyGameScreenPic("shot.png");
		assertTrue(path.endsWith("/mnt/sdcard/shot.png"));
		assertTrue(Arrays.equals(picture, Files.readAllBytes(new File(path).toPath())));
	}

	private WebView openedPage() {
		Intent intent = started();
		// The started intent is replayed into a WebActivity to see what it loads.
		Activity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		return (WebView) shadowOf(page).getContentView();
	}

	@Test
	public void webPages() {
		send(200);
		assertEquals("http://www.play.cn", shadowOf(openedPage()).getLastLoadedUrl());

		// Message 300 carries url and data in its bundle, so the opened page posts instead of
		// loading.
		Message m = game.handler.obtainMessage(300);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://pay.example/order");
		bundle.putString("data", "id=7");
		m.setData(bundle);
		m.sendToTarget();
		idle();
		openedPage();
		assertEquals("http://pay.example/order id=7", PostedPages.posted);
	}

	@Test
	public void quit() {
		send(101);
		// Message 101 and toQuitGame both open the exit dialog: cancel keeps the activity, and
		// exit finishes it.
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());

		game.toQuitGame();
		idle();
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void moreGames() {
		send(250);
		assertTrue(logged("EgamePay", "moreGame com.valdanor.sunpercandy"));
	}

	@Test
	public void buyUnpaid() {
		// Billing answers unpaid by default, so the purchase only removes the loading view.
		send(2001);
		assertEquals(Arrays.asList("removeLoding"), Natives.calls);
	}

	@Test
	public void buyPaidOrGiftCancelled() {
		EgamePay.answerPaid(true);
		send(2000);
		// Message 2000 asks for confirmation before buyGift. Messages 2001, 4 and 2008 map to
		// buyJinbi 0, buyTools 0 and buyDaoJu 8.
		clickButton(AlertDialog.BUTTON_POSITIVE);
		send(2001);
		send(4);
		send(2008);
		assertEquals(Arrays.asList("buyGift", "buyJinbi 0", "buyTools 0", "buyDaoJu 8"), Natives.calls);

		Natives.calls.clear();
		send(2000);
		// Declining the gift only removes the loading view.
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("removeLoding"), Natives.calls);
	}

	@Test
	public void revive() {
		send(60);
		assertEquals(Arrays.asList("doFuhuo true"), Natives.calls);
	}

	@Test
	public void bottomLayout() {
		// Message 500 hides the bottom layout while keeping its space (INVISIBLE), and 400 shows
		// it again.
		send(500);
		assertEquals(View.INVISIBLE, game.layout.getVisibility());
		send(400);
		assertEquals(View.VISIBLE, game.layout.getVisibility());
	}

	@Test
	public void deviceFacts() {
		assertEquals("sunpercandy-appkey", NewPopEM.getAPPKEY());
		assertEquals("3", NewPopEM.getAppVersionCode());

		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		String udid = NewPopEM.getUDID();
		// The id is the name-based UUID of ANDROID_ID's UTF-8 bytes, and it stays the same across
		// calls.
		assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes(StandardCharsets.UTF_8)).toString(), udid);
		assertEquals(udid, NewPopEM.getUDID());

		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// For this ANDROID_ID value, getUDID changes on every call until a telephony device id
		// exists, and then it is derived from that id.
		assertNotEquals(NewPopEM.getUDID(), NewPopEM.getUDID());
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("861234");
		assertEquals(UUID.nameUUIDFromBytes("861234".getBytes(StandardCharsets.UTF_8)).toString(), NewPopEM.getUDID());
	}

	@Test
	public void statistics() {
		NewPopEM.UMStatistics(3);
		// Logs event "25": the two numbers are joined as text, not added.
		NewPopEM.UMStatistics(2, 5);
		assertTrue(logged("MobclickAgent", "onEvent 3"));
		assertTrue(logged("MobclickAgent", "onEvent 25"));
	}

	@Test
	public void googlePlayPurchaseResult() {
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"buyid_0\",\"developerPayload\":\"\",\"purchaseToken\":\"t1\"}");
		// A product of buyid_0 reaches the game as buyJinbi 1, and the purchase is consumed before
		// provisioning.
		game.onActivityResult(NewPopEM.RC_REQUEST, Activity.RESULT_OK, paid);
		assertEquals(Arrays.asList("buyJinbi 1"), Natives.calls);
		assertTrue(logged(NewPopEM.TAG, "Consumption successful. Provisioning."));
	}

	@Test
	public void googlePlayResultFailedOrForeign() {
		// A cancelled result, RESULT_OK without purchase data and a nonzero response code all
		// reach the game as buyJinbi -10.
		game.onActivityResult(NewPopEM.RC_REQUEST, Activity.RESULT_CANCELED, new Intent());
		game.onActivityResult(NewPopEM.RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		game.onActivityResult(NewPopEM.RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
		assertEquals(Arrays.asList("buyJinbi -10", "buyJinbi -10", "buyJinbi -10"), Natives.calls);

		Natives.calls.clear();
		// Another request code is ignored even with null data, so no native call is made.
		game.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(Natives.calls.isEmpty());
	}
}
