/*
 * Serializable holder for a set-password request: user identifier, password content, digest
 * algorithm name and nonce, all strings kept unchanged. Unlike the SMS and token request holders,
 * it has no signature field. Build it with the four-argument constructor, or with the no-argument
 * constructor and the setters.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 设置密码参数内容结构：密码加密参数
 * 
 */
public final class SetPasswdParams implements Serializable
{	
	/**用户标识*/
	private String IDValue;
	/**密码内容*/
	private String password;
	/**摘要算法*/
	private String digestAlg;
	/**随机字符串*/
	private String nonce;
	
	public SetPasswdParams()
	{
		super();
	}
	
	/**
	 * Parameter order is IDValue, password, digestAlg, nonce, the same order toString prints.
	 */
	public SetPasswdParams(String IDValue, String password, String digestAlg,
			String nonce) 
	{
		super();
		this.IDValue = IDValue;
		this.password = password;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
	}

	public String getIDValue() 
	{
		return IDValue;
	}

	public void setIDValue(String iDValue) 
	{
		IDValue = iDValue;
	}

	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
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

	@Override
	public String toString() {
		return "SetPasswd [IDValue=" + IDValue + ", password=" + password
				+ ", digestAlg=" + digestAlg + ", nonce=" + nonce + "]";
	}
	
}
