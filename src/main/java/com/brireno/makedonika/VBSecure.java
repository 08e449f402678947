/*
 * Encrypts and decrypts whole files in memory with one key text, and derives that text with MD5.
 * Both directions share aes, which reads the entire input, runs the cipher once and writes the
 * entire output. A file therefore has to fit in memory.
 */
package com.brireno.makedonika;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The books are kept AES/CBC/PKCS5Padding encrypted; the key is the 32 characters of an MD5 hex
 * text and the IV its first 16.
 */
public class VBSecure {

	public String MD5(String tekst) {
		try {
			// The UTF-8 bytes give a 16-byte digest and each byte becomes two lowercase hex
			// digits, so the result is always 32 characters, enough for aes's key.
			byte[] hash = MessageDigest.getInstance("MD5").digest(tekst.getBytes(StandardCharsets.UTF_8));
			StringBuilder vrati = new StringBuilder();
			for (byte b : hash) {
				vrati.append(String.format("%02x", b));
			}
			return vrati.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this branch only satisfies the checked
			// exception.
			return "";
		}
	}

	public void EncryptFileAes(String fileIn, String fileOut, String kluc) {
		aes(Cipher.ENCRYPT_MODE, fileIn, fileOut, kluc);
	}

	/**
	 * With a wrong key or a damaged file the output file is removed, so nothing is left to unzip.
	 */
	public void DecryptFileAes(String fileIn, String fileOut, String kluc) {
		aes(Cipher.DECRYPT_MODE, fileIn, fileOut, kluc);
	}

	private void aes(int mode, String fileIn, String fileOut, String kluc) {
		try {
			// The first 32 characters as UTF-8 bytes: 32 bytes for hex text, so AES-256. A shorter
			// key text makes substring throw, which ends in the delete below.
			byte[] key = kluc.substring(0, 32).getBytes(StandardCharsets.UTF_8);
			// The IV is the key's first 16 characters, the 16 bytes AES/CBC needs; the same key
			// text gives the same IV for every file.
			byte[] iv = kluc.substring(0, 16).getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			// doFinal checks the padding when decrypting, so a wrong key or damaged input usually
			// throws here, before anything is written.
			byte[] rezultat = cipher.doFinal(Files.readAllBytes(new File(fileIn).toPath()));
			Files.write(new File(fileOut).toPath(), rezultat);
		} catch (Exception e) {
			// Runs on any failure, including a failed write. It also removes a file that already
			// stood at fileOut before the call.
			new File(fileOut).delete();
		}
	}

	public void copy(File src, File dst) throws IOException {
		// Overwrites dst if it exists; unlike aes, a failure reaches the caller as IOException.
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
