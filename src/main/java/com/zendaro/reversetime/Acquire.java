/*
 * Shows a four-slot PIN pad whose behaviour depends on the "passtype" extra read in onCreate.
 * onClick stores entered digits in the tvarray slots and uses starindex as the fill count. It then
 * reports the code to the caller through setResult and finish. In mode 1 it returns the code on
 * confirm. In mode 2 it compares the code with the "passold" extra. In mode 3 it hides each digit
 * and finishes on the fourth digit, without a confirm.
 */
package com.zendaro.reversetime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Acquire extends Activity implements View.OnClickListener {

	/**
	 * SetKeyBoard fills these twelve buttons; onClick reads each button's tag, treating "*" as
	 * confirm, "-" as back and anything else as a digit.
	 */
	private Button[] mB = new Button[12];
	/**
	 * Counts filled slots, from 0 to 4, and is also the index of the next slot to write.
	 */
	private int starindex = 0;
	private TextView[] tvarray = new TextView[4];
	/**
	 * 1 增加图片时设置保护密码 2 确定修改 3 保护Pic
	 */
	private int passType;
	/**
	 * Being static, this outlives any single Activity instance; this class only ever sets it to
	 * true, in mode 1.
	 */
	static boolean isFinalized = false;
	private boolean guideShown = false;

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs after onCreate, so passType is already known here.
		if (passType == 1 && !guideShown) {
			guideShown = true;// 只加一次引导图，回到前台时不再叠加
			final FrameLayout frlayout = (FrameLayout) findViewById(R.id.flMain);
			final ImageView guideIV = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			guideIV.setLayoutParams(params);
			guideIV.setScaleType(ImageView.ScaleType.FIT_XY);
			guideIV.setImageResource(R.drawable.guid);

			// 背景半透明效果
			guideIV.setBackgroundColor(Color.BLACK);
			// An alpha of 150 out of 255 makes the black about 59% opaque, so the keypad stays
			// visible behind the guide image.
			guideIV.getBackground().setAlpha(150);
			guideIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping removes the overlay, and because guideShown stays true, later
					// onStart calls do not add it again.
					frlayout.removeView(guideIV);
				}
			});
			frlayout.addView(guideIV);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acquire);
		// With the default of -1, no case matches here or in onClick, so key presses do nothing.
		passType = getIntent().getIntExtra("passtype", -1);
		// This must run before the switch because case 3 uses mB[9].
		SetKeyBoard();

		switch (passType) {
		case 1:
			setTitle(R.string.firstsetpass);
			isFinalized = true;// 完成设置标签
			break;
		case 2:
			setTitle(R.string.confirmsetpass);
			break;
		case 3:
			setTitle(R.string.getpass);
			// Making the button unclickable only holds because it comes after setOnClickListener,
			// which would otherwise make it clickable again.
			mB[9].setClickable(false);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_ReturnToRecover:
			// Result code 102 tells the caller that this menu action was chosen.
			setResult(102);
			finish();
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.acquire, menu);
		if (passType == 1) {
			// The first menu item is enabled only while a new code is being set.
			menu.getItem(0).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(false);
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (passType) {
		case 1:
			// 设置常规解密密码；
			if (v.getTag().toString().equals("*")) {// confirm
				// Confirm is ignored until all four slots hold digits.
				if (starindex >= 4) {
					StringBuilder strpassbu = new StringBuilder();
					for (int i = 0; i < 4; i++) {
						// The four slot texts are joined, so keys 1, 2, 3, 4 give "1234", which is
						// sent back as the Intent's data Uri.
						strpassbu.append(tvarray[i].getText().toString());
					}
					// 这里进行返回结果即可
					Intent data = new Intent();
					// 把返回数据存入Intent
					data.setData(Uri.parse(strpassbu.toString()));
					// 设置返回数据
					Acquire.this.setResult(RESULT_OK, data);
					// 关闭Activity
					finish();
				}
			} else if (v.getTag().toString().equals("-")) {// backquit
				// Back restores the "*" placeholder in the last filled slot and does nothing when
				// no slot is filled.
				if (starindex > 0 && starindex <= 4) {
					starindex--;
					tvarray[starindex].setText("*");
				}
			} else {// digit
				if (starindex >= 0 && starindex < 4) {
					// The post-increment writes the current slot and then advances, so a fifth
					// digit is ignored.
					tvarray[starindex++].setText(v.getTag().toString());
				}
			}
			break;
		case 2:
			// 从修改密码而来，要进行旧密码验证
			if (v.getTag().toString().equals("*")) {// confirm
				if (starindex >= 4) {
					StringBuilder strpassbu = new StringBuilder();
					for (int i = 0; i < 4; i++) {
						strpassbu.append(tvarray[i].getText().toString());
					}
					String oldstr = getIntent().getStringExtra("passold");
					// Returning 101 with the code, or 100 with no data, instead of RESULT_OK lets
					// the caller tell a match from a mismatch.
					if (oldstr.equals(strpassbu.toString())) {
						// 这里进行返回结果即可
						Intent data = new Intent();
						// 把返回数据存入Intent
						data.setData(Uri.parse(strpassbu.toString()));
						// 设置返回数据
						Acquire.this.setResult(101, data);
					} else {
						// 这里进行返回结果即可:1旧密码确认失败
						Intent data = new Intent();
						// 设置返回数据
						Acquire.this.setResult(100, data);
					}
					// 关闭Activity
					finish();
				}
			} else if (v.getTag().toString().equals("-")) {// backquit
				if (starindex > 0 && starindex <= 4) {
					starindex--;
					tvarray[starindex].setText("*");
				}
			} else {// digit
				if (starindex >= 0 && starindex < 4) {
					tvarray[starindex++].setText(v.getTag().toString());
				}
			}
			break;
		case 3:
			if (v.getTag().toString().equals("-")) {// backquit
				if (starindex > 0 && starindex <= 4) {
					starindex--;
					tvarray[starindex].setText("*");
				}
			} else {// digit
				if (starindex >= 0 && starindex < 4) {
					// The real digit is kept in the slot's tag while the text shows "P". After a
					// back press the old tag stays until the next digit overwrites it.
					tvarray[starindex].setTag(v.getTag().toString());
					tvarray[starindex].setText("P");
					starindex++;
					// The fourth digit finishes at once, so keys 5, 0, 7, 2 return "5072" built
					// from the tags.
					if (starindex == 4) {
						StringBuilder strpassbu = new StringBuilder();
						for (int i = 0; i < 4; i++) {
							strpassbu
									.append(tvarray[i].getTag().toString());
						}
						// 这里进行返回结果即可
						Intent data = new Intent();
						// 把返回数据存入Intent
						data.setData(Uri.parse(strpassbu.toString()));

						// 设置返回数据
						Acquire.this.setResult(RESULT_OK, data);
						// 关闭Activity
						finish();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every button gets this Activity as its listener, so every key press goes through onClick.
	 */
	private void SetKeyBoard() {
		mB[0] = (Button) findViewById(R.id.x1);
		mB[1] = (Button) findViewById(R.id.x2);
		mB[2] = (Button) findViewById(R.id.x3);
		mB[3] = (Button) findViewById(R.id.x4);
		mB[4] = (Button) findViewById(R.id.x5);
		mB[5] = (Button) findViewById(R.id.x6);
		mB[6] = (Button) findViewById(R.id.x7);
		mB[7] = (Button) findViewById(R.id.x8);
		mB[8] = (Button) findViewById(R.id.x9);
		mB[9] = (Button) findViewById(R.id.xconfirm);
		mB[10] = (Button) findViewById(R.id.x0);
		mB[11] = (Button) findViewById(R.id.xback);
		for (int i = 0; i < mB.length; i++) {
			mB[i].setOnClickListener(this);
		}
		tvarray[0] = (TextView) findViewById(R.id.text1);
		tvarray[1] = (TextView) findViewById(R.id.text2);
		tvarray[2] = (TextView) findViewById(R.id.text3);
		tvarray[3] = (TextView) findViewById(R.id.text4);
	}

}
