package com.lordalia.ysdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
	public static byte[] desDecrypt(byte[] paramArrayOfByte, String paramString)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Key localKey = getKey(paramString);
		Cipher localCipher = Cipher.getInstance("DES");
		localCipher.init(2, localKey);
		return localCipher.doFinal(paramArrayOfByte);
	}

	public static InputStream desDecryptAssetsImage(Context paramContext,
			String paramString1, String paramString2) {
		try {
			String imageName = "";
			if ((paramString1.endsWith(".png")) || (paramString1.endsWith(".jpg")))
				imageName = encryptToMD5(paramString1);
			InputStream inputStream;
			AssetManager assets = paramContext.getAssets();
			try {
				inputStream = assets.open(imageName);
			} catch (Exception e) {
				if (paramString1.endsWith(".png")) {
					paramString1 = paramString1.replace(".png", ".jpg");
				} else if (paramString1.endsWith(".jpg")) {
					paramString1 = paramString1.replace(".jpg", ".png");
				}
				try {
					inputStream = assets.open(paramString1);
				} catch (Exception localException) {
					localException.printStackTrace();
					inputStream = null;
				}
			}
			if (inputStream != null) {
				InputStream localInputStream = desDecryptInputStream(
						inputStream, paramString2);
				return localInputStream;
			}
		} catch (Exception localIOException1) {
			localIOException1.printStackTrace();
		}
		return null;
	}

	private static InputStream desDecryptInputStream(
			InputStream paramInputStream, String paramString) {
		ByteArrayOutputStream localByteArrayOutputStream = null;
		try {
			localByteArrayOutputStream = new ByteArrayOutputStream();
			byte[] arrayOfByte1 = new byte[1024];
			while (true) {
				int i = paramInputStream.read(arrayOfByte1);
				if (i < 0)
					break;
				localByteArrayOutputStream.write(arrayOfByte1, 0, i);
			}

			byte[] arrayOfByte2 = desDecrypt(
					localByteArrayOutputStream.toByteArray(), paramString);
			ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(
					arrayOfByte2);
			return localByteArrayInputStream;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (paramInputStream != null)
					paramInputStream.close();
				if (localByteArrayOutputStream != null)
					localByteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] encryptByte(byte[] paramArrayOfByte,
			String paramString) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key localKey = getKey(paramString);
		Cipher localCipher = Cipher.getInstance("DES");
		localCipher.init(1, localKey);
		return localCipher.doFinal(paramArrayOfByte);
	}

	public static byte[] encryptFile(File paramFile, String paramString)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		FileInputStream localFileInputStream = new FileInputStream(paramFile);
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] arrayOfByte1 = new byte[1024];
		while (true) {
			int i = localFileInputStream.read(arrayOfByte1);
			if (i < 0)
				break;
			localByteArrayOutputStream.write(arrayOfByte1, 0, i);
		}
		byte[] arrayOfByte2 = localByteArrayOutputStream.toByteArray();
		localByteArrayOutputStream.close();
		localFileInputStream.close();
		return encryptByte(arrayOfByte2, paramString);
	}

	public static String encryptString(Context paramContext, String paramString)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] arrayOfByte = encryptByte(paramString.getBytes(),
				getSignaturesMD5(paramContext));
		return new String(Base64Coder.encode(arrayOfByte));
	}

	public static String encryptToMD5(String paramString) {
		if (TextUtils.isEmpty(paramString)) {
			return null;
		}

		byte[] arrayOfByte = null;
		try {
			MessageDigest localMessageDigest = MessageDigest
					.getInstance("MD5");
			localMessageDigest.update(paramString.getBytes());
			arrayOfByte = localMessageDigest.digest();
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			localNoSuchAlgorithmException.printStackTrace();
		}
		return toHexString(arrayOfByte);
	}

	private static Key getKey(String paramString) {
		byte[] arrayOfByte1 = paramString.getBytes();
		byte[] arrayOfByte2 = new byte[8];
		for (int i = 0; (i < arrayOfByte1.length)
				&& (i < arrayOfByte2.length); i++)
			arrayOfByte2[i] = arrayOfByte1[i];
		return new SecretKeySpec(arrayOfByte2, "DES");
	}

	public static String getSignaturesMD5(Context paramContext) {
		try {
			PackageManager manager = paramContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					paramContext.getPackageName(), 64);
			if ((info != null) && (info.signatures != null)) {
				Signature[] arrayOfSignature = info.signatures;
				StringBuffer localStringBuffer = new StringBuffer();
				for (int i = 0; i < arrayOfSignature.length; i++)
					localStringBuffer.append(arrayOfSignature[i]);
				return encryptToMD5(localStringBuffer.toString());
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	public static String toHexString(byte[] paramArrayOfByte) {
		StringBuffer localStringBuffer = new StringBuffer();
		for (int i = 0; i < paramArrayOfByte.length; i++) {
			String str = Integer.toHexString(0xFF & paramArrayOfByte[i]);
			if (str.length() < 2)
				str = "0" + str;
			localStringBuffer.append(str);
		}
		return localStringBuffer.toString();
	}
}
