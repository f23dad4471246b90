/*
 * Holds the SDK's RSA keys in a singleton that is created on first use, and uses them to encrypt,
 * decrypt, sign and verify text. The constructor loads the server and client public keys from PEM
 * files in the assets. It loads the private key from rows returned by KeyHandlerNative. A failure
 * is only logged, so any key that did not load stays null. encrypt uses the server public key,
 * decrypt and sign use the private key, and EncodeUtil converts between bytes and text.
 */
package com.cmcc.util;

import android.content.Context;
import android.util.Log;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA auxiliary class
 */
public class RsaUtil {

	private final static String TAG = RsaUtil.class.getSimpleName();
	
	private PublicKey serverPublicKey = null;
    private PublicKey clientPublicKey = null;
    private PrivateKey privateKey = null;
    /**
     * Created by the first getInstance call, and the keys come from that call's Context. Later
     * calls ignore their argument.
     */
    private static RsaUtil instance = null;
    
    /**
     * Get the RsaUtil Instance
     */
    public static RsaUtil getInstance(Context context) {
    	if (instance == null) {
    		instance = new RsaUtil(context);
    	}
    	return instance;
    }
    
    /**
     * 构造函数
     */
    private RsaUtil(Context context) {
        // All three loads share one catch. If loading the server key throws, the client key and
        // the private key are not loaded either.
        try {

        	// init the server public key
            if (serverPublicKey == null) {
                loadServerPublicKey(context);
            }

            // clientPublicKey
            if (clientPublicKey == null) {
            	loadClientPublicKey(context);
            }
            
            // load private key
         	if (privateKey == null) {
         		loadPrivateKey();
         	}

        } catch (Exception e) {
        	Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * 使用公钥加密
     *
     * @return eccodedText / null
     */
    public final String encrypt(String plainText) {
        String eccodedText = null;
        // Returns null when the server key is missing. It also returns null when any cipher or
        // encoding step throws, so callers must handle null.
        if (serverPublicKey == null) {
            Log.e("CMCC_AUTH_PAY_SDK", "mServerPublicKey == null");
            return null;
        }
        try {
            // PKCS#1 padding limits the input to the key size minus 11 bytes. For example, with a
            // 2048-bit key, plaintext longer than 245 UTF-8 bytes makes doFinal throw, and the
            // method returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, serverPublicKey);
            byte[] plainBytes = plainText.getBytes("UTF-8");
            byte[] encodedBytes = cipher.doFinal(plainBytes);
            eccodedText = EncodeUtil.encodeBytes(encodedBytes);
        } catch (Exception ex) {
            Log.e(TAG, "RSAUtil-Exception", ex);
        }

        return eccodedText;
    }
    
    /**
     * 使用私钥解密
     *
     * @return noeccodedText / null
     */
    public final String decrypt(String encodedText) {
        String noeccodedText = null;
        if (privateKey == null) {
            Log.e("CMCC_AUTH_PAY_SDK", "mServerPublicKey == null");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The input must be text that EncodeUtil can decode into exactly one RSA block, as
            // encryption with the matching public key produces. Otherwise the method returns null.
            byte[] encodedBytes = EncodeUtil.decodeToBytes(encodedText);
            byte[] noeccodedBytes = cipher.doFinal(encodedBytes);
            noeccodedText = new String(noeccodedBytes, "UTF-8");
        } catch (Exception ex) {
            Log.e(TAG, "RSAUtil-Exception", ex);
        }

        return noeccodedText;
    }

    /**
     * 使用私钥签名
     *
     * @return signature /null
     */
    public final String sign(byte[] data)  {
        // Signs with SHA-256 and RSA. If the private key did not load, initSign throws, and the
        // method logs the error and returns null.
        String signature = null;
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");  

            sig.initSign(privateKey);  
  
            sig.update(data);  

            byte[] signBytes = sig.sign(); 

            signature = EncodeUtil.encodeBytes(signBytes);
        } catch (Exception ex) {
            Log.e(TAG, "RSAUtil-Exception", ex);
        }
        return signature;
    }
    
    /**
     * load the local server public key
     */
    private void loadServerPublicKey(Context context) throws Exception {
        InputStream ins = null;
        try {
        	ins = context.getAssets().open("server_public_key.pem");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            String inputStr;
            StringBuilder builder = new StringBuilder();
            while ((inputStr = reader.readLine()) != null) {

                // Lines starting with '-' are skipped, which drops the PEM BEGIN and END lines.
                // The remaining base64 rows are joined with '\r' before EncodeUtil decodes them.
                if (inputStr.charAt(0) == '-') {
                    continue;
                }
                builder.append(inputStr);
                builder.append('\r');
            }
            reader.close();
            byte[] keybyte = EncodeUtil.decodeToBytes(builder.toString());
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keybyte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			serverPublicKey = publicKey;
        } catch (IOException e) {
            // A read failure is turned into a plain Exception that carries only a message. The
            // constructor's catch logs it.
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            // A null stream or null reader result is also reported as a plain Exception, not as a
            // NullPointerException.
            throw new Exception("公钥输入流为空");
        }
    }
    
    /**
     * load the local client public key
     */
    private void loadClientPublicKey(Context context) throws Exception {
        InputStream ins = null;
        try {
        	// Same steps as the server key load, but reads a different asset and stores the result
        	// in clientPublicKey.
        	ins = context.getAssets().open("client_public_key.pem");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            String inputStr;
            StringBuilder builder = new StringBuilder();
            while ((inputStr = reader.readLine()) != null) {
                if (inputStr.charAt(0) == '-') {
                    continue;
                }
                builder.append(inputStr);
                builder.append('\r');
            }
            reader.close();
            byte[] keybyte = EncodeUtil.decodeToBytes(builder.toString());
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keybyte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			clientPublicKey = publicKey;
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }
    }
    
    /**
     * load the client private key from the native key handler
     */
    private void loadPrivateKey() throws Exception {
        try {
            StringBuilder builder = new StringBuilder();
            // Rows 1 through 13 (thirteen rows) are fetched by index and joined with '\r', as in
            // the PEM loaders. They are then decoded as a PKCS#8 private key.
            for (int row = 1; row < 14; row++) {
                builder.append(KeyHandlerNative.getSecretByIndex(row));
                builder.append('\r');
            }
            byte[] keybyte = EncodeUtil.decodeToBytes(builder.toString());
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keybyte);					
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey prik = keyFactory.generatePrivate(keySpec);
			privateKey = prik;
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }
    }

	/**
     * verify signature
     */
    public static boolean verify(String content, String signStr,
            String sPublicKey) {
        // Takes the public key as encoded X.509 text and the signature as encoded text. It checks
        // the UTF-8 bytes of content with SHA1withRSA, not the SHA-256 used by sign. Any exception
        // is logged and gives false, so false means either a bad signature or bad input.
        try {
            KeyFactory keyf;
            keyf = KeyFactory.getInstance("RSA");

            byte[] keybyte = EncodeUtil.decodeToBytes(sPublicKey);
            X509EncodedKeySpec keysp = new X509EncodedKeySpec(keybyte);
            PublicKey mPublicKey = keyf.generatePublic(keysp);

            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initVerify(mPublicKey);
            sig.update(content.getBytes("utf-8"));

            return sig.verify(EncodeUtil.decodeToBytes(signStr));
        } catch (Exception e) {
        	Log.e(TAG, e.getLocalizedMessage(), e);
        }
        return false;
    }
}
