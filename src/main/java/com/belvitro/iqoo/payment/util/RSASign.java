/*
 * Verifies a SHA1withRSA signature over the UTF-8 bytes of content with a Base64 X.509 public key.
 * A failure to decode, parse or verify returns false instead of throwing.
 */
package com.belvitro.iqoo.payment.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名验证
 */
public class RSASign {
	/**
	 * @param content 被签名的内容
	 * @param publicKey Base64编码的公钥，可含空白
	 * @param sign Base64编码的签名
	 * @return 签名是否由该公钥对应的私钥以SHA1withRSA生成
	 */
	public static boolean verify(String content, String publicKey, String sign) {
		try {
			// The decoded key must be an X.509 SubjectPublicKeyInfo encoding, which is what
			// getEncoded returns for an RSA public key.
			PublicKey pubKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
