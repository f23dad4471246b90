/*
 * Serializable holder for a password verification request: passid, password content, digest
 * algorithm name, an upgrade flag and a nonce, all strings. The upgrade flag starts as "true", and
 * only setHasUpgrade changes it. The other fields are set through the four-argument constructor or
 * the setters.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 验证密码参数内容结构：密码加密参数
 * 
 */
public final class VerifyPasswdParams implements Serializable
{	
	/**用户标识*/
	private String passid;
	/**密码内容*/
	private String password;
	/**摘要算法*/
	private String digestAlg;
	/**是否支持升级：true或false*/
	private String hasUpgrade = "true";	//默认值
	/**随机字符串*/
	private String nonce;
	
	public VerifyPasswdParams()
	{
		super();
	}
	
	/**
	 * The field initializer runs before this body, so hasUpgrade is already "true" and stays that
	 * way. Only passid, password, digestAlg and nonce come from the arguments.
	 */
	public VerifyPasswdParams(String passid, String password, String digestAlg,
			String nonce) 
	{
		super();
		this.passid = passid;
		this.password = password;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
	}

	public String getPassid() 
	{
		return passid;
	}

	public void setPassid(String passid) 
	{
		this.passid = passid;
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

	public String getHasUpgrade()
	{
		return hasUpgrade;
	}

	public void setHasUpgrade(String hasUpgrade) 
	{
		this.hasUpgrade = hasUpgrade;
	}

	@Override
	public String toString() 
	{
		return "VerifyPasswd [passid=" + passid + ", password=" + password
				+ ", digestAlg=" + digestAlg + ",, hasUpgrade=" + hasUpgrade
				+ "nonce=" + nonce + "]";
	}
	
}
