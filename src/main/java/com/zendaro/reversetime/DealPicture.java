/*
 * Splits and masks byte arrays, and backs up or restores the app's item database with AES.
 * DealByteArray Base64-encodes its input, puts the even-indexed characters into one array and the
 * odd-indexed ones into another, XORs the first with the bytes of a random UUID string and the
 * second with that masked first array, and returns all three. ReDealByteArray takes the three back
 * in the same order and undoes each step. EncrypDb encrypts the database with a fresh key, writes
 * the backup files and returns the key; DecrypDb needs that key and the itemtable and Iv files
 * that IsDbBackExist checks for.
 */
package com.zendaro.reversetime;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class DealPicture {
	//还原DealByteArray拆分并异或过的数据,再进行Base64解码
	static byte[] ReDealByteArray(byte[] EncodedArrayUp,
			byte[] EncodedArrayDown,byte[] bytePassid)
	{
		// Expects the arrays in the order DealByteArray returned them. The lower half is unmasked
		// with the still-masked upper array, because that is what it was XORed with. The upper
		// array must be as long as the lower one or one byte longer, or the merge loop reads past
		// the end of one of them.
		byte[] DecodedArrayDown = DealPicture.XorEncode(EncodedArrayDown,EncodedArrayUp);
		byte[] DecodedArrayUp = DealPicture.XorEncode(EncodedArrayUp,bytePassid);
		//重新合并两个数组
		int totallength = DecodedArrayUp.length+DecodedArrayDown.length;
		// Interleaves the halves back together. For 9 bytes in all, i = 0,2,4,6,8 take up[0..4]
		// and i = 1,3,5,7 take down[0..3], which rebuilds the Base64 text before it is decoded.
		byte[] outbytearray = new byte[totallength];
		for(int i = 0; i < totallength;i++)
		{
			if(i%2==0)
				outbytearray[i] = DecodedArrayUp[i/2];//偶数位取自较长的数组
			else
				outbytearray[i] = DecodedArrayDown[i/2];//奇数
		}
		return Base64.decode(outbytearray, Base64.DEFAULT);
	}
	/**
	 * Returns exactly three arrays: the masked upper half, the masked lower half, and the pass id
	 * bytes that unmask them. A new UUID is drawn on each call, so the same input gives different
	 * output every time.
	 */
	public static ArrayList<byte[]> DealByteArray(byte[] inputarray) throws IOException
	{
		ArrayList<byte[]> resultoutlist = new ArrayList<byte[]>();
		
		String base64inputarray = Base64.encodeToString(inputarray, Base64.DEFAULT);
		byte[] base64bytearray = base64inputarray.getBytes();
		int pos;
		// On odd lengths the upper array takes the extra byte. For 9 Base64 bytes, pos becomes 5,
		// so up holds indices 0,2,4,6,8 and down holds 1,3,5,7.
		pos = base64bytearray.length / 2;
		if((base64bytearray.length % 2 == 1))
			pos++;
		byte[] outarrayup = new byte[pos];
		byte[] outarraydown = new byte[base64bytearray.length - pos];

		
		int length = base64bytearray.length;
		for (int i = 0; i < length; i++) {
			if (i % 2 == 0)
				outarrayup[i / 2] = base64bytearray[i];// 偶数位放入较长的数组
			else
				outarraydown[i / 2] = base64bytearray[i];// 奇数
		}
		
		//开始进行异或反转
					String passid = UUID.randomUUID().toString();
					byte[] bytePassid = passid.getBytes();
					byte[] EncodedArrayUp = DealPicture.XorEncode(outarrayup,bytePassid);
					// The lower half is masked with the masked upper half, not with the pass id,
					// so unmasking it needs the upper array exactly as it is stored.
					byte[] EncodedArrayDown = DealPicture.XorEncode(outarraydown, EncodedArrayUp);
					
					resultoutlist.add(EncodedArrayUp);
					resultoutlist.add(EncodedArrayDown);
					resultoutlist.add(bytePassid);
		return resultoutlist;
	}
	
	/**
	 * XORs each input byte with the key byte at the same index modulo the key length, so a short
	 * key repeats. Applying it twice with the same key gives back the input, which is how both
	 * directions reuse it. An empty key makes the modulo throw ArithmeticException.
	 */
	public static byte[] XorEncode(byte[] inputArray, byte[] passArray)
	{
		byte[] xorArray = new byte[inputArray.length];
		int i = 0;
		for (byte b : inputArray) {
			xorArray[i] = (byte) (b ^ passArray[i% passArray.length]);// 进行异或反转
			i++;
		}
		return xorArray;
	}

	
	/**
	 * True only when both itemtable and Iv exist; the token and Date.txt files are not checked.
	 */
	public static Boolean IsDbBackExist(String strRestorPath)
	{
		//判断文件是否已经存在
			String backupDBPath = strRestorPath + "/itemtable";
			String backupIvPath = strRestorPath + "/Iv";
			
			File backupDB = new File(backupDBPath);
			File backupIv = new File(backupIvPath);
			if (backupDB.exists() && backupIv.exists())
				return true;//恢复数据
			else
				return false;
	}
	/**
	 * Returns true only when the backup is read, decrypted with Key and written over a local
	 * database file that already exists. A read failure, a cipher failure or a missing local
	 * database returns false and writes nothing. Key must be the array EncrypDb returned for this
	 * backup.
	 */
	public static Boolean DecrypDb(byte[] Key, String strRestorPath) {
		String backupDBPath = strRestorPath + "/itemtable";
		String backupIvPath = strRestorPath + "/Iv";
		
		File backupDBOp = new File(backupDBPath);
		File backupIvOp = new File(backupIvPath);
		FileInputStream backupDB = null,backupIv = null;
		byte[] decodeInput;
		byte[] decodeIv;
		try {
			  backupIv = new FileInputStream(backupIvOp);
			  backupDB = new FileInputStream(backupDBOp);
    		  decodeInput = new byte[(int) backupDB.getChannel().size()];
    		  decodeIv = new byte[(int) backupIv.getChannel().size()];
    		  IOUtils.read(backupDB, decodeInput);
    		  IOUtils. read(backupIv, decodeIv);		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(backupDB, backupIv);
		}
		
		byte[] decodeOutput = null;
		SecretKeySpec secureKey = new SecretKeySpec(Key, "AES");// 明确使用AES算法
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// A wrong key or corrupted data usually fails here with BadPaddingException, and an IV
			// that is not 16 bytes fails with InvalidAlgorithmParameterException; both return
			// false.
			cipher.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec(
					decodeIv));
			decodeOutput = cipher.doFinal(decodeInput);// 进行解密
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return false;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return false;
		}
		
		  FileOutputStream itemtable = null;

		//恢复已保存的数据库
		  try
		    {
		        //保存解密后的数据到本地数据库
		      File data = Environment.getDataDirectory();
		      String currentDBPath = "/data/com.zendaro.reversetime/databases/itemtable.db";
		      File currentDB = new File(data, currentDBPath);
		      // When the file is absent, itemtable stays null and the method ends by returning
		      // false.
		      if (currentDB.exists()){
		      itemtable = new FileOutputStream(currentDB);
		      }
		    }
		    catch (Exception e)
		    {
		     
		    }
		  try {
			  if (itemtable != null) {
    			  IOUtils.write(decodeOutput, itemtable);
    			  return true;
			  }
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  finally{
			  try{
				  if(itemtable!=null)
					  itemtable.close();
				  if(backupDB!=null)
					  backupDB.close();
			  if(backupIv!=null)
				  backupIv.close();
			  }catch (IOException e) {
	    		  e.printStackTrace();
			  }
		  }
		  return false;
	}
	
	/**
	 * Returns the random 128-bit key for the backup, or null when the local database is absent or
	 * unreadable, in which case nothing is written. The key goes into none of the backup files, so
	 * the caller must keep it for DecrypDb.
	 */
	@SuppressLint("SimpleDateFormat")
	public static byte[] EncrypDb(String StrUid, String strBackupPath) {
		// 加密本地数据库并备份
		// 没有本地数据库时返回null，不写备份
		byte[] input = null;
		byte[] encodedBytes = null;
		FileInputStream itemtable = null;
		try {
			//加密本地数据库
	      File data = Environment.getDataDirectory();
          String currentDBPath = "/data/com.zendaro.reversetime/databases/itemtable.db";
          File currentDB = new File(data, currentDBPath);
	        if (currentDB.exists()){
	        itemtable = new FileInputStream(currentDB);
	        }
	      } catch (Exception e) {
		}
		  
          try {
        	  if(itemtable!=null)
        		  input = IOUtils.toByteArray(itemtable);
          } catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			IOUtils.closeQuietly(itemtable);
		}
		if (input == null)
			return null;
		SecureRandom rnd = new SecureRandom();
		byte[] keyBytes = new byte[16];// 128bit
		rnd.nextBytes(keyBytes);
		SecretKeySpec secureKey = new SecretKeySpec(keyBytes, "AES");// 明确使用AES算法
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// No IV is passed, so the cipher makes a random one. It is read back below and saved
			// to the Iv file, because decryption needs it.
			cipher.init(Cipher.ENCRYPT_MODE, secureKey);
			encodedBytes = cipher.doFinal(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		byte[] iv = cipher.getIV();// 取得初始化向量
		//保存iv和加密后的数据到备份目录

		new File(strBackupPath).mkdirs();
		// 设置备份路径
		String backupDBPath = strBackupPath + "/itemtable";
		String backupIvPath = strBackupPath + "/Iv";
		String backupUidPath = strBackupPath + "/token";
		File backupDB = new File(backupDBPath);
		File backupIv = new File(backupIvPath);
		File backupUid = new File(backupUidPath);

		// 备份iv和数据库密文
		FileOutputStream fileb = null, fileiv = null;
		FileWriter backupuid = null;
		FileWriter backuplog = null;
		try {
			fileb = new FileOutputStream(backupDB);
			fileiv = new FileOutputStream(backupIv);
			backupuid = new FileWriter(backupUid);

			IOUtils.write(iv, fileiv);
			IOUtils.write(encodedBytes, fileb);
			IOUtils.write(StrUid, backupuid);
			// Date.txt opens in append mode, so each backup adds one more timestamp.
			backuplog=new FileWriter(strBackupPath+"/Date.txt",true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			// 获取当前时间  
			String strdate = sdf.format(Calendar.getInstance().getTime());  
			//追加写入当前时间
			backuplog.append(strdate);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileb != null)
					fileb.close();
				if (fileiv != null)
					fileiv.close();
				if (backupuid != null)
					backupuid.close();
				if (backuplog != null)
					backuplog.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return keyBytes;
	}
}
