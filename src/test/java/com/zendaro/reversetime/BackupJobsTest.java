package com.zendaro.reversetime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;

import com.zendaro.reversetime.contentprovider.ItemContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BackupJobsTest extends PhoneTest {

	void backupTwo() {
		registered();
		addItem("百度", "http://www.baidu.com", "tom", "secret1");
		addItem("Mail", "http://mail.example.com", "ann", "secret2");
		shadowOf(main).clickMenuItem(R.id.action_Backup);
		idle();
	}

	boolean pictureShows(int row) {
		ShadowDialog.reset();
		tap(row);
		answer("1234");
		return ShadowDialog.getLatestDialog() != null
				&& ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.passPic)).getDrawable() != null;
	}

	@Test
	public void backupWritesTheFolderAndRestoreBringsItemsBack() {
		backupTwo();
		assertEquals("密钥验证成功!", ShadowToast.getTextOfLatestToast());
		for (String name : new String[] { "itemtable", "Iv", "token", "Date.txt" }) {
			assertTrue(name, new File(MainActivity.BackupPath(), name).isFile());
		}
		longPress(1);
		answer("1234");
		assertEquals(Arrays.asList("百度"), names());

		shadowOf(main).clickMenuItem(R.id.action_Recover);
		answer("9999");
		assertEquals("获取恢复数据解密失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("百度"), names());

		shadowOf(main).clickMenuItem(R.id.action_Recover);
		answer("1234");
		assertEquals(Arrays.asList("百度", "Mail"), names());
		assertTrue(pictureShows(0));
		assertFalse("deleted from the server", pictureShows(1));
		assertEquals("无法获取数据!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutALocalDatabaseBackupAndRestoreSayTheyFailed() throws Exception {
		backupTwo();
		Path saved = new File(MainActivity.BackupPath(), "itemtable").toPath();
		byte[] backup = Files.readAllBytes(saved);
		assertTrue(main.getDatabasePath("itemtable.db").delete());
		shadowOf(main).clickMenuItem(R.id.action_Backup);
		assertEquals("没有找到本地数据,备份失败!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals("the last backup stays", backup, Files.readAllBytes(saved));

		shadowOf(main).clickMenuItem(R.id.action_Recover);
		answer("1234");
		assertEquals("恢复数据失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewPhoneRestoresWithTheValidationCode() {
		backupTwo();
		// a new phone: no app data, another device id, the backup folder copied over
		main.getSharedPreferences("person", Context.MODE_PRIVATE).edit().clear().commit();
		ContentResolver resolver = main.getContentResolver();
		resolver.delete(ItemContentProvider.CONTENT_URI, null, null);
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "phone-2");
		start();
		ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
		Acquire setting = Robolectric.buildActivity(Acquire.class, first.intent).setup().get();
		shadowOf(setting).clickMenuItem(R.id.action_ReturnToRecover);
		shadowOf(main).receiveResult(first.intent, shadowOf(setting).getResultCode(), null);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			answer("1234");
		} finally {
			System.setOut(out);
		}
		assertEquals("校验码已生成，有效30分钟!", ShadowToast.getTextOfLatestToast());
		Matcher code = Pattern.compile("validation code for \\S+: (\\d{6})").matcher(printed.toString());
		assertTrue(code.find());

		shadowOf(main).clickMenuItem(R.id.action_Recover_Change);
		dialog(R.id.edtInput, "0" + code.group(1));
		answer("1234");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新手机ID被拒绝"));
		assertEquals(0, names().size());

		shadowOf(main).clickMenuItem(R.id.action_Recover_Change);
		dialog(R.id.edtInput, code.group(1));
		answer("1234");
		assertEquals(Arrays.asList("百度", "Mail"), names());
		assertTrue(pictureShows(1));
	}

	@Test
	public void registeringThePasswordNeedsItAndThenLeavesTheMenu() {
		registered();
		shadowOf(main).clickMenuItem(R.id.action_RegisteMM);
		dialog(R.id.registInput, "tom@example.com");
		answer("9999");
		assertEquals("注册不成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(AcquireTest.menu(main).findItem(R.id.action_RegisteMM).isVisible());

		shadowOf(main).clickMenuItem(R.id.action_RegisteMM);
		dialog(R.id.registInput, "tom@example.com");
		answer("1234");
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(AcquireTest.menu(main).findItem(R.id.action_RegisteMM).isVisible());
	}
}
