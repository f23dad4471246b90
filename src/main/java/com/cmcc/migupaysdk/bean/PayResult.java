/*
 * Parses a semicolon-separated payment result string into its status, memo and result parts, and
 * checks the signature carried inside the result part. The constructor does all the work once,
 * through extractValue and verifySign; the getters only read the stored fields. Two static tables
 * are shared by every instance and filled once at class load. One maps a status code to a
 * description, the other to a pay status, and callers pass getResultStatus() into
 * getResultStatusMsg or getPayStatus.
 */
package com.cmcc.migupaysdk.bean;

import android.text.TextUtils;

import com.cmcc.util.KeyProvider;
import com.cmcc.util.RsaUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付的返回结果
 * 
 */
public final class PayResult
{
	/** 结果内容 */
    private String result;

    /** 结果类型（状态类型） */
    private String resultStatus;

    /** 详细内容 */
    private String memo;
    
    /** 签名是否验证通过 */
    private boolean checkSign;

    /** 错误类型与结果对应关系 */
    private static final Map<String, String> statusMessages = new HashMap<String, String>();
    
    /**错误码 与 支付状态对应关系*/
    private static final Map<String, String> payStatusCodes = new HashMap<String, String>();
    
    static
    {
    	statusMessages.put("9000", "支付成功");
    	statusMessages.put("8000", "正在处理中");
    	statusMessages.put("4000", "订单支付失败");
    	statusMessages.put("4001", "订单参数错误");
    	statusMessages.put("6001", "中途取消支付");
    	statusMessages.put("6002", "网络连接错误");
    	
    	payStatusCodes.put("9000", "1");
    	payStatusCodes.put("4000", "0");
    	payStatusCodes.put("6001", "2");
    }

    /**
     * 构造函数
     * @param rawResult 原始结果字符串
     */
    public PayResult(String rawResult)
    {
        // Empty or null input, or one without a result part, leaves checkSign false, and no
        // signature check runs.
        if (TextUtils.isEmpty(rawResult))
        {
            return;
        }

        // Each part has the form key={value}; unrecognised parts are ignored, and a repeated key
        // keeps its last value.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams)
        {
            if (resultParam.startsWith("resultStatus"))
            {
                resultStatus = extractValue(resultParam, "resultStatus");
            }
            // The test uses "result=" rather than "result" because resultStatus parts also begin
            // with "result".
            if (resultParam.startsWith("result="))
            {
                result = extractValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo"))
            {
                memo = extractValue(resultParam, "memo");
            }
        }
        
        //验证签名
		checkSign = result != null && verifySign(result);
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("resultStatus={").append(resultStatus).append("};memo={").append(memo)
                .append("};result={").append(result).append("}").toString();
    }

    /**
     * Returns the text between "key={" and the last "}": for resultStatus={9000} that is
     * substring(14, 18), giving 9000.
     */
    private static String extractValue(String content, String key)
    {
        String prefix = key + "={";	//前缀
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * 验证结果中的sign
     * @param str 结果串
     * @return 签名是否验证通过
     */
    private static boolean verifySign(String str)
    {
        String signString = "";
        String signType = "";
        StringBuffer content = new StringBuffer();
		String[] signs = str.split("&");
		boolean start = false;
        for (String sign : signs)
        {
            // sign_type is tested first because it also starts with "sign". The value runs from
            // after the first quote to before the last character, so sign_type="RSA" gives RSA.
            if (sign.startsWith("sign_type"))
            {
                signType = sign.substring(sign.indexOf("\"") + 1, sign.length() - 1);
            }
            else if (sign.startsWith("sign"))
            {
                signString = sign.substring(sign.indexOf("\"") + 1, sign.length() - 1);
            }
            else
            {
                // All other pairs are joined again with & in their original order, which rebuilds
                // the content the signature covers.
                if (start)
                {
                    content.append("&");
                }
                content.append(sign);
                start = true;
            }
        }

        boolean flag = false;
        // Any other sign type, or a missing one, returns false without calling RsaUtil.
        if ("RSA".equalsIgnoreCase(signType))
        {
			flag = RsaUtil.verify(content.toString(), signString, KeyProvider.getPublicKey());
        }
        return flag;
    }

    /** 获取结果类型（状态类型） */
    public String getResultStatus()
    {
        return resultStatus;
    }

    /** 获取错误类型所对应的描述 */
    public String getResultStatusMsg(String statuCode)
    {
    	return statusMessages.get(statuCode);
    }
    
    /** 获取支付结果，0失败，1成功，2为取消支付*/
    public String getPayStatus(String statusCode)
    {
    	String payStatusCode = payStatusCodes.get(statusCode);
    	// Codes not in the table, such as 8000, 4001 or 6002, give "-1".
    	if(payStatusCode == null)
    	{
    		payStatusCode = "-1";	//没有返回值说明有未知错误发生
    	}
    	return payStatusCode;
    }
    
    /** 获取交易信息 */
    public String getMemo()
    {
        return memo;
    }

    /** 获取结果内容 */
    public String getResult()
    {
        return result;
    }

    /** 验证通过标志位：true表示通过 */
    public boolean getCheckSign()
    {
        return checkSign;
    }
}
