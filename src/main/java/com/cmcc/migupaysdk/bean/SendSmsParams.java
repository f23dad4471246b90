/*
 * Serializable holder for a request to send an SMS verification code: phone number, digest
 * algorithm name, nonce and signature, all strings stored as given. Build it with the
 * four-argument constructor, or with the no-argument constructor and the setters. toString prints
 * the fields under the label SendSMS.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 发送短信校验码参数内容结构
 * 
 */
public final class SendSmsParams implements Serializable
{
	/**手机号码*/
	private String phoneNo;
	/**摘要算法*/
	private String digestAlg;
	/**随机字符串*/
	private String nonce;	
	/**签名*/
	private String sign;
	
	public SendSmsParams()
	{
		super();
	}
	
	/**
	 * Parameter order is phoneNo, digestAlg, nonce, sign.
	 */
	public SendSmsParams(String phoneNo, String digestAlg, String nonce,
			String sign) 
	{
		super();
		this.phoneNo = phoneNo;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
		this.sign = sign;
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

	@Override
	public String toString() {
		return "SendSMS [phoneNo=" + phoneNo + ", digestAlg=" + digestAlg
				+ ", nonce=" + nonce + ", sign=" + sign + "]";
	}
}
