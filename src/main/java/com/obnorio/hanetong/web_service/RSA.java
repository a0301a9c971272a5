package com.obnorio.hanetong.web_service;

import android.util.Base64;

import com.obnorio.hanetong.model.ParameterConfig;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSA {

	/**
	 * Encrypts the sign string with the server's public key (modulus and exponent from
	 * ParameterConfig, both Base64), PKCS#1 v1.5, and returns it as Base64 on one line.
	 */
	public static String encrypt(String plain) throws Exception {
		BigInteger modulus = new BigInteger(1, Base64.decode(ParameterConfig.module, Base64.DEFAULT));
		BigInteger exponent = new BigInteger(1, Base64.decode(ParameterConfig.exponentString, Base64.DEFAULT));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
