/*
 * Serializable holder for a request that checks an SMS verification code: phone number, digest
 * algorithm name, nonce, signature and the verification code, all strings stored as given. It
 * carries the same first four fields as the send-SMS holder, plus verifyCode. Build it with the
 * five-argument constructor, or with the no-argument constructor and the setters.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 验证短信校验码参数内容结构
 * 
 */
public final class VerifySmsParams implements Serializable
{
	/**手机号码*/
	private String phoneNo;
	/**摘要算法*/
	private String digestAlg;
	/**随机字符串*/
	private String nonce;
	/**签名*/
	private String sign;
	/**验证码*/
	private String verifyCode;	
	
	public VerifySmsParams()
	{
		super();
	}

	/**
	 * Parameter order is phoneNo, digestAlg, nonce, sign, verifyCode, which is also the order
	 * toString prints.
	 */
	public VerifySmsParams(String phoneNo, String digestAlg, String nonce,
			String sign, String verifyCode) 
	{
		super();
		this.phoneNo = phoneNo;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
		this.sign = sign;
		this.verifyCode = verifyCode;
	}

	public String getPhoneNo() 
	{
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) 
	{
		this.phoneNo = phoneNo;
	}

	public String getDigestAlg() 
	{
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) 
	{
		this.digestAlg = digestAlg;
	}

	public String getNonce() 
	{
		return nonce;
	}

	public void setNonce(String nonce) 
	{
		this.nonce = nonce;
	}

	public String getSign() 
	{
		return sign;
	}

	public void setSign(String sign) 
	{
		this.sign = sign;
	}

	public String getVerifyCode() 
	{
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) 
	{
		this.verifyCode = verifyCode;
	}

	@Override
	public String toString() {
		return "VerifySMS [phoneNo=" + phoneNo + ", digestAlg=" + digestAlg
				+ ", nonce=" + nonce + ", sign=" + sign + ", verifyCode="
				+ verifyCode + "]";
	}

}
