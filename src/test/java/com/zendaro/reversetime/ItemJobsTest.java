package com.zendaro.reversetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaro.reversetime.contentprovider.ItemContentProvider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ItemJobsTest extends PhoneTest {

	void addTwo() {
		registered();
		addItem("百度", "http://www.baidu.com", "tom", "secret1");
		addItem("Mail", "http://mail.example.com", "", "secret2");
	}

	void search(String digits) {
		((EditText) main.findViewById(R.id.SearchEdit)).setText(digits);
	}

	@Test
	public void firstRunRegistersThePasswordTypedTwice() {
		start();
		assertEquals(1, shadowOf(main).peekNextStartedActivityForResult().intent.getIntExtra("passtype", 0));
		answer("1234*");
		answer("1235*");
		assertEquals("两次输入的密码不一致,请重新设置!", ShadowToast.getTextOfLatestToast());
		assertNull(uid());
		answer("1234*");
		answer("1234*");
		assertNotNull(uid());
		assertFalse(main.isFinishing());
	}

	String uid() {
		return main.getSharedPreferences("person", Context.MODE_PRIVATE).getString("UID", null);
	}

	@Test
	public void cancellingTheFirstPasswordCloses() {
		start();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void addedItemsAreListedAndSearchedByKeypadCodes() {
		addTwo();
		assertEquals(Arrays.asList("百度", "Mail"), names());
		search("22");// b-a of bai
		assertEquals(Collections.singletonList("百度"), names());
		search("866");// tom
		assertEquals(Collections.singletonList("百度"), names());
		search("98");// 无 = wu, the empty user name
		assertEquals(Collections.singletonList("Mail"), names());
		search("6245");// mail
		assertEquals(Collections.singletonList("Mail"), names());
		search("5");
		assertEquals(Collections.emptyList(), names());
		search("");
		assertEquals(2, names().size());

		addItem("丆度", "", "tom", "secret3");// 丆 has no pinyin
		search("38");// du
		assertEquals(Arrays.asList("百度", "丆度"), names());
	}

	@Test
	public void singleRowUrisReachOnlyTheirRow() {
		addTwo();
		ContentResolver resolver = main.getContentResolver();
		Uri row = Uri.withAppendedPath(ItemContentProvider.CONTENT_INDEX_URI[2], "1");
		assertEquals(1, count(resolver.query(row, null, null, null, null)));
		ContentValues values = new ContentValues();
		values.put("codepos", "9");
		assertEquals(1, resolver.update(row, values, null, null));

		values = new ContentValues();
		values.put("url", "http://new.example.com");
		assertEquals(1, resolver.update(Uri.withAppendedPath(ItemContentProvider.CONTENT_URI, "1"), values,
				"url LIKE ?", new String[] { "http%" }));

		Uri auto = Uri.withAppendedPath(ItemContentProvider.CONTENT_AUTOCOMPLETE_URI, "2");
		assertEquals(1, count(resolver.query(auto, null, null, null, null)));
		assertEquals(0, resolver.delete(auto, "itemname=?", new String[] { "百度" }));
		assertEquals(1, resolver.delete(auto, "itemname=?", new String[] { "淘宝" }));
		assertEquals(3, count(resolver.query(ItemContentProvider.CONTENT_AUTOCOMPLETE_URI, null, null, null, null)));
	}

	static int count(Cursor cursor) {
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Test
	public void backOnANewItemAsksBeforeLeaving() {
		AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class).setup().get();
		back(add);
		assertFalse(add.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(add.isFinishing());
		back(add);
		dialog(0, null);
		assertTrue(add.isFinishing());
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void anItemNeedsANameAndAPassword() {
		registered();
		AddItemActivity add = addItem("", "http://x.com", "tom", "pw");
		assertEquals("请输入项目的名称。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		add = addItem("Box", "http://x.com", "tom", "");
		assertEquals("请输入密码。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, names().size());
	}

	@Test
	public void aRefusedUploadSavesNothing() {
		registered();
		main.getSharedPreferences("person", Context.MODE_PRIVATE).edit().putString("UID", "unknown").commit();
		AddItemActivity add = addItem("百度", "http://www.baidu.com", "tom", "secret1");
		assertEquals("联网失败,上传数据失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertEquals(0, names().size());
	}

	@Test
	public void pickingAListedNameFillsItsUrl() {
		registered();
		assertTrue(MainActivity.bindlist.contains("淘宝"));
		addItem("百度", "http://www.baidu.com", "tom", "secret1");
		start();// user names come with the list at start
		assertEquals(Collections.singletonList("tom"), MainActivity.bindlistusername);
		AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class).setup().get();
		AutoCompleteTextView name = add.findViewById(R.id.actvItemName);
		name.getOnItemClickListener().onItemClick(null, null, MainActivity.bindlist.indexOf("淘宝"), 0);
		assertEquals("http://www.taobao.com", ((TextView) add.findViewById(R.id.etItemUrl)).getText().toString());
		add.findViewById(R.id.button_random).performClick();
		assertTrue(((TextView) add.findViewById(R.id.etUserpassword)).getText().toString().matches("[A-Za-z0-9]{6,}"));
	}

	@Test
	public void tappingAnItemShowsItsPasswordPicture() {
		addTwo();
		tap(0);
		answer("1234");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("百度", ((TextView) popup.findViewById(R.id.popItemname)).getText().toString());
		assertEquals("tom", ((TextView) popup.findViewById(R.id.popAcountname)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.passPic)).getDrawable()).getBitmap();
		Bitmap back = BitmapFactory.decodeResource(main.getResources(), R.drawable.back);
		assertEquals(back.getWidth(), shown.getWidth());
		assertEquals(back.getHeight(), shown.getHeight());
		assertTrue(back.sameAs(shown));
		popup.findViewById(R.id.btDismiss).performClick();
		assertFalse(popup.isShowing());

		tap(0);
		answer("9999");
		assertEquals("无法获取数据!", ShadowToast.getTextOfLatestToast());
		assertSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void longPressDeletesAnItemWithTheRightPassword() {
		addTwo();
		longPress(1);
		answer("9999");
		assertEquals(2, names().size());
		longPress(1);
		answer("1234");
		assertEquals(Collections.singletonList("百度"), names());
		search("98");
		assertEquals(0, names().size());
	}
}
