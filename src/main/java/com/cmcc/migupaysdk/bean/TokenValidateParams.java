/*
 * Holder for a token validation request: token, user identifier, nonce, digest algorithm name and
 * signature, all strings stored as given. Unlike the other request holders here, it does not
 * implement Serializable, so it cannot be passed where a Serializable is required. Build it with
 * the five-argument constructor or the no-argument constructor and setters.
 */
package com.cmcc.migupaysdk.bean;

/**
 * token验证接口参数内容
 * 
 */
public final class TokenValidateParams
{
	/**token*/
	private String token;
	/**用户标示*/
	private String IDValue;
	/**随机字符串*/
	private String nonce;
	/**摘要算法*/
	private String digestAlg;
	/**签名信息*/
	private String sign;
	
	public TokenValidateParams()
	{
		super();
	}
	
	
	public TokenValidateParams(String token, String iDValue, String nonce,
			String digestAlg, String sign) 
	{
		super();
		this.token = token;
		// The parameter iDValue differs in case from the field, so the field is assigned without
		// this.
		IDValue = iDValue;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
		this.sign = sign;
	}


	public String getToken() 
	{
		return token;
	}


	public void setToken(String token) 
	{
		this.token = token;
	}


	public String getIDValue() 
	{
		return IDValue;
	}


	public void setIDValue(String iDValue) 
	{
		IDValue = iDValue;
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
		return "TokenValidateParams [token=" + token + ", IDValue=" + IDValue
				+ ", nonce=" + nonce + ", digestAlg=" + digestAlg + ", sign="
				+ sign + "]";
	}

}
