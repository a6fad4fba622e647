/*
 * Provides DES encryption and decryption of byte arrays, files, strings and asset streams, plus
 * lowercase MD5 hex digests. Both cipher methods build their key through getKey. encryptString
 * keys on the MD5 of the app's signing signatures, so its output depends on how the app is signed.
 * Asset decryption first looks for an image under the MD5 of its name, then falls back to the
 * plain name with the other extension, reads the whole stream into memory and decrypts it.
 */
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
	/**
	 * The key must match the one used by encryptByte, since both derive the DES key the same way
	 * through getKey.
	 */
	public static byte[] desDecrypt(byte[] data, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Key desKey = getKey(key);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, desKey);
		return cipher.doFinal(data);
	}

	/**
	 * For .png or .jpg names, the asset is first opened under the MD5 hex of the full name. If
	 * that fails, the extension is swapped (.png to .jpg or back) and the plain name is tried.
	 * Names with other endings use the empty name first and then the unchanged name. Returns null
	 * if both opens fail or decryption fails.
	 */
	public static InputStream desDecryptAssetsImage(Context context,
			String fileName, String key) {
		try {
			String imageName = "";
			if ((fileName.endsWith(".png")) || (fileName.endsWith(".jpg")))
				imageName = encryptToMD5(fileName);
			InputStream inputStream;
			AssetManager assets = context.getAssets();
			try {
				inputStream = assets.open(imageName);
			} catch (Exception e) {
				if (fileName.endsWith(".png")) {
					fileName = fileName.replace(".png", ".jpg");
				} else if (fileName.endsWith(".jpg")) {
					fileName = fileName.replace(".jpg", ".png");
				}
				try {
					inputStream = assets.open(fileName);
				} catch (Exception openException) {
					openException.printStackTrace();
					inputStream = null;
				}
			}
			if (inputStream != null) {
				return desDecryptInputStream(inputStream, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Buffers the whole input in 1024-byte reads before decrypting, and closes both streams in
	 * finally whether or not decryption succeeds.
	 */
	private static InputStream desDecryptInputStream(
			InputStream in, String key) {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				int read = in.read(buffer);
				if (read < 0)
					break;
				out.write(buffer, 0, read);
			}

			byte[] decrypted = desDecrypt(
					out.toByteArray(), key);
			return new ByteArrayInputStream(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] encryptByte(byte[] data,
			String key) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key desKey = getKey(key);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, desKey);
		return cipher.doFinal(data);
	}

	/**
	 * Reads the entire file into memory, then encrypts it in one doFinal call.
	 */
	public static byte[] encryptFile(File file, String key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int read = in.read(buffer);
			if (read < 0)
				break;
			out.write(buffer, 0, read);
		}
		byte[] data = out.toByteArray();
		out.close();
		in.close();
		return encryptByte(data, key);
	}

	public static String encryptString(Context context, String text)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The text is encoded with the platform default charset, and the cipher output is passed
		// through Base64Coder.encode to make a String.
		byte[] encrypted = encryptByte(text.getBytes(),
				getSignaturesMD5(context));
		return new String(Base64Coder.encode(encrypted));
	}

	/**
	 * Returns null for null or empty text; otherwise returns 32 hex characters from toHexString.
	 */
	public static String encryptToMD5(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		byte[] digest = null;
		try {
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			messageDigest.update(text.getBytes());
			digest = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return toHexString(digest);
	}

	/**
	 * DES needs an 8-byte key: the first 8 bytes of the key's default-charset encoding are copied,
	 * and shorter keys are zero-padded. "abc" becomes a, b, c followed by five zero bytes, and
	 * bytes past the eighth are dropped.
	 */
	private static Key getKey(String key) {
		byte[] keyBytes = key.getBytes();
		byte[] desKeyBytes = new byte[8];
		for (int i = 0; (i < keyBytes.length)
				&& (i < desKeyBytes.length); i++)
			desKeyBytes[i] = keyBytes[i];
		return new SecretKeySpec(desKeyBytes, "DES");
	}

	/**
	 * Concatenates the string forms of all signing signatures in order and hashes the result.
	 * Returns null when the package info or signatures are unavailable.
	 */
	public static String getSignaturesMD5(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if ((info != null) && (info.signatures != null)) {
				Signature[] signatures = info.signatures;
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < signatures.length; i++)
					buffer.append(signatures[i]);
				return encryptToMD5(buffer.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single-digit values so every byte gives two characters, for example 0x0A gives
			// "0a".
			if (hex.length() < 2)
				hex = "0" + hex;
			sb.append(hex);
		}
		return sb.toString();
	}
}
