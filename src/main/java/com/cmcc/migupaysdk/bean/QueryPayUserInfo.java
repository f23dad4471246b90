/*
 * Serializable holder for a user-info query request: a user identifier, a digest algorithm name, a
 * random nonce and a signature, all strings. It is built either with the four-argument constructor
 * or with the no-argument constructor followed by the setters, and no value is validated.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 查询用户拓展信息内容结构
 * 
 */
public final class QueryPayUserInfo implements Serializable
{	
	/**用户标识*/
	private String IDValue;
	/**摘要算法*/
	private String digestAlg;
	/**随机字符串*/
	private String nonce;
	/**签名*/
	private String sign;

	public QueryPayUserInfo() 
	{
		super();
	}
	
	/**
	 * Parameter order is IDValue, digestAlg, nonce, sign, the same order toString prints.
	 */
	public QueryPayUserInfo(String IDValue, String digestAlg, String nonce, String sign) 
	{
		this.IDValue = IDValue;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
		this.sign = sign;
	}
	
	public String getIDValue() 
	{
		return IDValue;
	}

	public void setIDValue(String iDValue) 
	{
		IDValue = iDValue;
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
	public String toString() 
	{
		return "QueryPayUserInfo [IDValue=" + IDValue + ", digestAlg="
				+ digestAlg + ", nonce=" + nonce + ", sign=" + sign + "]";
	}

}
