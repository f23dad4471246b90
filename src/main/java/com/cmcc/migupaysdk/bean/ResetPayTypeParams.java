/*
 * Serializable holder for a request that sets the user's payment method. It carries the user
 * identifier, whether payment is unlimited, the limit amount, the method type, a nonce and the
 * digest algorithm name. Every value, the flag and amount included, is kept as a string exactly as
 * given, so any parsing or range check happens elsewhere. Instances are built through the
 * six-argument constructor or the no-argument constructor plus setters.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 设置支付方式参数内容结构
 * 
 */
public final class ResetPayTypeParams implements Serializable
{
	/**用户标识*/
	private String IDValue;
	/**是否无限制支付*/
	private String isInfinite;	
	/**限制金额*/
	private String limitAmount;	
	/**支付方式*/
	private String type;	
	/**随机字符串*/
	private String nonce;	
	/**摘要算法*/
	private String digestAlg;	
	
	public ResetPayTypeParams()
	{
		super();
	}

	/**
	 * Arguments are stored unchanged in declaration order. No field is derived from another, so
	 * isInfinite and limitAmount are not checked against each other.
	 */
	public ResetPayTypeParams(String IDValue, String isInfinite,
			String limitAmount, String type,
			String nonce, String digestAlg) 
	{
		super();
		this.IDValue = IDValue;
		this.isInfinite = isInfinite;
		this.limitAmount = limitAmount;
		this.type = type;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
	}

	public String getIDValue() 
	{
		return IDValue;
	}

	public void setIDValue(String iDValue) 
	{
		IDValue = iDValue;
	}

	public String getIsInfinite() 
	{
		return isInfinite;
	}

	public void setIsInfinite(String isInfinite) 
	{
		this.isInfinite = isInfinite;
	}

	public String getLimitAmount() 
	{
		return limitAmount;
	}

	public void setLimitAmount(String limitAmount) 
	{
		this.limitAmount = limitAmount;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getNonce() 
	{
		return nonce;
	}

	public void setNonce(String nonce) 
	{
		this.nonce = nonce;
	}

	public String getDigestAlg() 
	{
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) 
	{
		this.digestAlg = digestAlg;
	}

	@Override
	public String toString() {
		return "ResetPayType [IDValue=" + IDValue + ", isInfinite="
				+ isInfinite + ", limitAmount=" + limitAmount + ", type="
				+ type + ", nonce=" + nonce + ", digestAlg=" + digestAlg + "]";
	}
}
