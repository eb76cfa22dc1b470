/*
 * Collects a new password entry from a form whose item-name and user-name fields autocomplete from
 * MainActivity's lists. On submit, the password is drawn as black centred text onto a bundled
 * background bitmap and PNG-encoded. DealPicture.DealByteArray then splits that picture into three
 * byte arrays: element 0 goes to SendPassPic with a fresh UUID and the stored UID, while elements
 * 1 and 2 are kept in fields. CompleteSaveItemPic writes those fields and the form text as one row
 * through ItemContentProvider, then indexes the name, URL and user name via AddInDB, which chains
 * SplitItemName, letteredsplit and Keyboarded to make keypad-digit codes. CompleteSaveItemPic and
 * CompletNetSave read state set by the submit handler, so they only work after a submit has run.
 */
package com.zendaro.reversetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zendaro.reversetime.contentprovider.ItemContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class AddItemActivity extends Activity {
	private ProgressDialog pd;
	/**
	 * Scratch output of SplitItemName; AddInDB clears it before each split, so it holds the runs
	 * of one text at a time.
	 */
	ArrayList<String> strRecords = new ArrayList<String>();
	/**
	 * pSZ, pZM and pHZ are only applied to one-character substrings, so they test for a single
	 * ASCII digit, a single ASCII letter and one character in the basic CJK ideograph range.
	 */
	Pattern pSZ = Pattern.compile("[0-9]*");
	Pattern pZM = Pattern.compile("[a-zA-Z]");
	Pattern pHZ = Pattern.compile("[\\u4e00-\\u9fa5]");
	/**
	 * Run accumulator carried across SplitItemName's recursive calls; it is emptied whenever a run
	 * is flushed into strRecords.
	 */
	StringBuilder TempString = new StringBuilder();
	AutoCompleteTextView tvitemname = null;
	EditText tvurl = null;
	AutoCompleteTextView tvusername = null;
	EditText tvpass = null;

	/**
	 * Set by the submit handler from DealByteArray's elements 1 and 2 and the fresh UUID, then
	 * read by CompleteSaveItemPic when the row is stored.
	 */
	byte[] EncodedArrayDown = null;
	byte[] bytePassid = null;
	String PassUid = null;
	

	/**
	 * Written by the exit dialog's buttons and returned by Confirm.
	 */
	Boolean boolresult = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnewitem);
		// Choosing a suggestion fills the URL field from MainActivity.itemsAutoMap and moves focus
		// to the user-name field.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, MainActivity.bindlist);
		AutoCompleteTextView actvItemName = (AutoCompleteTextView) findViewById(R.id.actvItemName);
		actvItemName.setThreshold(0);
		
		actvItemName.setAdapter(adapter);

		actvItemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {


				EditText etUrl = (EditText) findViewById(R.id.etItemUrl);

				// adapter.getItem(arg2) is the chosen suggestion text, used as the key into
				// itemsAutoMap.
				etUrl.setText(MainActivity.itemsAutoMap.get(adapter.getItem(arg2))
						.toString());
				findViewById(R.id.etUserName).requestFocus();

			}
		});

		ArrayAdapter<String> stradapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, MainActivity.bindlistusername);
		AutoCompleteTextView autoUsername = (AutoCompleteTextView) findViewById(R.id.etUserName);
		autoUsername.setThreshold(0);
		autoUsername.setAdapter(stradapter);
		autoUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {			
				// Picking a stored user name jumps straight to the password field.
				findViewById(R.id.etUserpassword).requestFocus();

			}
		});

		
		Button btAdd = (Button) findViewById(R.id.btSubbmit);
		Button btRandom = (Button) findViewById(R.id.button_random);
		btRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A generated password replaces whatever was typed; it shows as plain text only
				// while the show-password box is checked.
				String strPassWord = Generator.generatePassword();
				tvpass = (EditText)findViewById(R.id.etUserpassword);
				tvpass.setText(strPassWord);
				
			}
		});
		



		CheckBox cb = (CheckBox) findViewById(R.id.checkBoxShowPass);

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

		{
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tvpass = (EditText) findViewById(R.id.etUserpassword);
				// Checked shows plain text, unchecked masks it; postInvalidate asks the field to
				// redraw with the new transformation.
				if (isChecked) {
					tvpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					tvpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				tvpass.postInvalidate();
			}

		});

			
		btAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tvitemname = (AutoCompleteTextView) findViewById(R.id.actvItemName);
				tvurl = (EditText) findViewById(R.id.etItemUrl);
				tvusername = (AutoCompleteTextView) findViewById(R.id.etUserName);
				tvpass = (EditText) findViewById(R.id.etUserpassword);
				// An empty item name stops the save with a toast; nothing else is checked or
				// stored.
				if (tvitemname.getText().toString().isEmpty()) {
					Toast.makeText(getBaseContext(), "请输入项目的名称。", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
			
					// An empty user name is not an error: it gets a placeholder text, which is
					// then stored and indexed like a real name.
					if (tvusername.getText().toString().isEmpty()) {
						tvusername.setText("无");
					}
					// An empty password stops here with a toast, after the user name may already
					// have been filled in.
					if (tvpass.getText().toString().isEmpty()) {
						Toast.makeText(getBaseContext(), "请输入密码。",
								Toast.LENGTH_SHORT).show();
						
					} else {
						// A new random UUID per save identifies this password in both the upload
						// and the local row.
						PassUid = UUID.randomUUID().toString();
		
						// render the password as text onto the background picture
						Bitmap origbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
						// The decoded resource is copied into a mutable ARGB_8888 bitmap because a
						// Canvas can only draw into a mutable bitmap.
						Bitmap passwordbitmap = origbitmap.copy(Bitmap.Config.ARGB_8888, true);
			            Canvas canvas = new Canvas(passwordbitmap);  
			            String pastext = tvpass.getText().toString();
			            TextPaint mtpaint = new TextPaint();
			            mtpaint.setColor(Color.BLACK);
			            mtpaint.setStyle(Paint.Style.FILL);
						mtpaint.setAntiAlias(true);
			            mtpaint.setTextSize(50);
			            // Using the full canvas width as the layout width makes StaticLayout wrap
			            // long passwords and centre each line across the picture, with 1.2 line
			            // spacing at text size 50.
			            int text_width = canvas.getWidth();
			            StaticLayout password_text = new StaticLayout(pastext, mtpaint, 
			            		text_width, Layout.Alignment.ALIGN_CENTER, 1.2F, 1.0F, false);
			            password_text.draw(canvas);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect; the whole
						// picture ends up in passbuffer.
						passwordbitmap.compress(Bitmap.CompressFormat.PNG,100, bos);
						byte[] passbuffer = bos.toByteArray();
			
						ArrayList<byte[]> resultlist = null;
						try {
							resultlist= DealPicture.DealByteArray(passbuffer);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// clone() gives the fields their own copies of DealByteArray's arrays.
						EncodedArrayDown = resultlist.get(1).clone();
			
						bytePassid = resultlist.get(2).clone();
			
						// The progress dialog stays up until CompletNetSave dismisses it.
						pd = ProgressDialog.show(AddItemActivity.this, "标题","正在加密存储，请稍后……");
						// Only element 0 of the split picture is sent; elements 1 and 2 stay in
						// the fields for the local row.
						UpdateDataAndSave(resultlist.get(0), PassUid);
						
					}
				}
			}
		});

	}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				// Only the first back-key event is intercepted, while held-key repeats go to the
				// default handling; returning true keeps the activity open until a dialog button
				// is chosen.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					Confirm(this, "对话框", "正在编辑，是否要退出！", "不退出", "退出");
					return true;// 由对话框决定是否退出
				}
				return super.onKeyDown(keyCode, event);
			}
			public boolean Confirm(Activity act, String Title,
					String ConfirmText, String CancelBtn, String OkBtn) {
				// The dialog is non-cancelable, so only its two buttons close it: the positive one
				// finishes the activity, the negative one just dismisses the dialog.
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(Title);
				dialog.setMessage(ConfirmText);
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, OkBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int buttonId) {
								boolresult = true;
								finish();
							}
						});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, CancelBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int buttonId) {
								boolresult = false;
							}
						});
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.show();
				// show() does not wait for an answer, so the value returned is whatever boolresult
				// held before this dialog was answered.
				return boolresult;
			}
	
	
	

		private String RetriveUid() {
			String strUIDValue = null;
			// Returns the "UID" string from the private "person" preferences, or null if it was
			// never stored.
			SharedPreferences pref = getSharedPreferences("person",MODE_PRIVATE);
			strUIDValue = pref.getString("UID", null);
			return strUIDValue;
		}
	
	public void CompleteSaveItemPic() {
		// The row holds the form text read at submit time plus the UUID and the two byte arrays
		// kept from DealByteArray.
		ContentValues values = new ContentValues();
		values.put("itemname", tvitemname.getText().toString());
		values.put("passuid", PassUid);
		values.put("passcode",bytePassid );
		values.put("url", tvurl.getText().toString());
		values.put("username", tvusername.getText().toString());
		values.put("passpic_down", EncodedArrayDown);
		Uri recordUri = getContentResolver().insert(ItemContentProvider.CONTENT_URI, values);
		// The new row's id is the last path segment of the returned URI and links every index
		// entry below back to this row.
		String recordId = recordUri.getLastPathSegment();
		// Each field is indexed with code type "PINYIN" and its own subject tag, stored as
		// codesub.
		AddInDB(tvitemname.getText().toString(),"PINYIN","XIANGMUMINGCHENG",recordId);
		AddInDB(tvurl.getText().toString(),"PINYIN","WANGZHI",recordId);
		AddInDB(tvusername.getText().toString(),"PINYIN","YONGHUMINGCHENG",recordId);
		// Closes the form once the row and its index entries are written.
		finish();
	}

	
	private void UpdateDataAndSave(byte[] EncodedArrayUp, String PassUid) {
		SendPassPic spp = new SendPassPic(this);
		// Passes the upload part, the password UUID and the stored UID, which may be null, to a
		// new SendPassPic task.
		spp.execute(EncodedArrayUp,PassUid, RetriveUid());
	}
	public void CompletNetSave() {
		// pd is only assigned by the submit handler, so this closes the dialog opened there.
		pd.dismiss();
	}
	

	// stores keypad-digit search codes for the text, in the index table chosen by the first digit
	public int AddInDB(String strsource,String strCodeType,String strSubjectType,String recordId) {		
		
		// strRecords and TempString are shared instance state, so calls must not overlap.
		strRecords.clear();
		SplitItemName(strsource, 0);
		// For the text "mail", SplitItemName gives ["mail"], letteredsplit gives {"mail":"1"} and
		// Keyboarded gives {"6245":"1"}, so one row with codestring 6245 and codepos 1 is
		// inserted.
		HashMap<String, String> transHashMap = Keyboarded(letteredsplit(strRecords));
		for (String entry : transHashMap.keySet()) {
			// Keyboarded turns every ASCII letter into a digit, so a code starts with a non-digit
			// only when its first character is neither an ASCII letter nor a digit.
			if (!Character.isDigit(entry.charAt(0)))
				continue;// 没有拼音的字不能按键盘编码索引
			// The code's first digit selects the index table it is inserted into.
			Uri InsertUri = ItemContentProvider.CONTENT_INDEX_URI[Integer.parseInt(entry.substring(0, 1))];
			ContentValues values = new ContentValues();
			values.put("codestring", entry);
			values.put("codepos", transHashMap.get(entry));
			values.put("codetype", strCodeType);
			values.put("codesub", strSubjectType);
			values.put("_id", recordId);
			getContentResolver().insert(InsertUri, values);

		}
		
		// The count includes the codes skipped above, so it can exceed the number of inserted
		// rows.
		return transHashMap.size();
	}
	
	
	

	// maps letters to the digits of a phone keypad
	public HashMap<String, String> Keyboarded(HashMap<String, String> letterhashmap) {
		// Different inputs that map to the same digit string collapse to one key, and the last
		// position written wins.
		HashMap<String, String> keyBoardHashMap = new HashMap<String, String>();

		for (String entry : letterhashmap.keySet()) {

			char[] chass = entry.toCharArray();
			StringBuilder tempNumString = new StringBuilder();

			for (char singlechar : chass) {
				// Letters follow the phone keypad (ABC=2 through WXYZ=9); digits and other
				// characters are copied unchanged, so "qq163" becomes "77163".
				switch (singlechar) {

				case 'A':
				case 'a':
				case 'B':
				case 'b':
				case 'C':
				case 'c':
					tempNumString.append("2");

					break;
				case 'D':
				case 'd':
				case 'E':
				case 'e':
				case 'F':
				case 'f':
					tempNumString.append("3");

					break;
				case 'G':
				case 'g':
				case 'H':
				case 'h':
				case 'I':
				case 'i':
					tempNumString.append("4");

					break;
				case 'J':
				case 'j':
				case 'K':
				case 'k':
				case 'L':
				case 'l':
					tempNumString.append("5");

					break;
				case 'M':
				case 'm':
				case 'N':
				case 'n':
				case 'O':
				case 'o':
					tempNumString.append("6");

					break;
				case 'P':
				case 'p':
				case 'Q':
				case 'q':
				case 'R':
				case 'r':
				case 'S':
				case 's':
					tempNumString.append("7");

					break;
				case 'T':
				case 't':
				case 'U':
				case 'u':
				case 'V':
				case 'v':
					tempNumString.append("8");

					break;
				case 'W':
				case 'w':
				case 'X':
				case 'x':
				case 'Y':
				case 'y':
				case 'Z':
				case 'z':
					tempNumString.append("9");

					break;

				default:
					tempNumString.append(singlechar);
					break;
				}
			}
			keyBoardHashMap.put(tempNumString.toString(), letterhashmap.get(entry));
		}
		return keyBoardHashMap;
	}

	
	// Han runs become per-character pinyin plus their initials; other runs are kept as they are
	public HashMap<String, String> letteredsplit(ArrayList<String> strSourceRecords) {

		// Keys are spellings and values are positions as strings; equal spellings overwrite each
		// other, keeping the last position.
		HashMap<String, String> NumStringHashMap = new HashMap<String, String>();

		for (String entry : strSourceRecords) { 
			
			// A run is classified by its first character only; SplitItemName builds each run from
			// characters of one class.
			Matcher mHZ = pHZ.matcher(entry.substring(0, 1));
			
			if (mHZ.matches()) {
			
				StringBuilder acronym = new StringBuilder();
				char[] cs = entry.toCharArray();
				int index = 0;
				for (char SingleChar : cs) {
					HanziToPinyin.Token singleToken = HanziToPinyin.getInstance().getToken(SingleChar);
					StringBuilder sb = new StringBuilder();
										
					// A token of type 2 supplies its target spelling; any other type falls back to
					// its source text.
					if (2 == singleToken.type) {
						sb.append(singleToken.target);
					} else {
						sb.append(singleToken.source);
					}
					String s = sb.toString().toLowerCase();
					// Each character's spelling is stored with its 0-based position in the run, so
					// a two-character run stores positions 0 and 1.
					NumStringHashMap.put(s, Integer.toString(index++));
					// The first letter of each spelling builds the run's initials.
					acronym.append(sb.toString().toLowerCase().charAt(0));

				}

				// Initials get position 0, which overwrites a character's own entry when its
				// spelling equals the initials.
				NumStringHashMap.put(acronym.toString(), Integer.toString(0));

			} else {
				// Letter/digit runs are stored whole with position 1.
				NumStringHashMap.put(entry, Integer.toString(1));
			}
		}
		
		return NumStringHashMap;
	}

	// splits the text into runs of Han characters and runs of letters/digits, skipping anything else
	public void SplitItemName(String strSource, int flag) {
		// An empty remainder ends the recursion and flushes the last pending run; the recursion
		// depth equals the text length.
		if (strSource.isEmpty()) {
			if (TempString.length() > 0) {
				strRecords.add(TempString.toString());
				TempString.delete(0, TempString.length());
			}
			return;
		} else {
			int tempflag = 0;

			// tempflag 1 is Han, 2 is an ASCII digit or letter, 3 is anything else.
			Matcher mHZ = pHZ.matcher(strSource.substring(0, 1));
			Matcher mSZ = pSZ.matcher(strSource.substring(0, 1));
			Matcher mZM = pZM.matcher(strSource.substring(0, 1));
			if (mHZ.matches()) {
				tempflag = 1;
			} else if (mSZ.matches() || mZM.matches()) {
				tempflag = 2;
			} else {
				tempflag = 3;
			}

			if (tempflag != 3) {
				// A change of class ends the current run; flag 0 marks the first kept character,
				// when there is nothing to flush yet.
				if (flag != tempflag && flag != 0) {
					strRecords.add(TempString.toString());
					TempString.delete(0, TempString.length());
				}
				TempString.append(strSource.charAt(0));
				SplitItemName(strSource.substring(1), tempflag);
			} else {
				// Skipped characters keep the previous class in flag, so in "ab cd" the space is
				// dropped and "abcd" stays one run.
				SplitItemName(strSource.substring(1), flag);
			}

		}
	}
	
	
	
	/**
	 * Writes buffer to filename in the external storage root, replacing any existing content;
	 * IOExceptions are only printed, and closeQuietly tolerates a stream that was never opened.
	 */
	public void newFile(String filename ,byte[] buffer){
		File sdDir = null; 
	    sdDir = Environment.getExternalStorageDirectory();
	    File f=new File(sdDir,filename);

	    FileOutputStream os = null;
	    try {
	    	f.createNewFile();
            os=new FileOutputStream(f);
            os.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(os);
        }

		
	}
	

}
