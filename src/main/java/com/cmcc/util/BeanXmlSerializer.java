/*
 * Turns a bean into an XML string by reflection. Each declared method whose name starts with get
 * becomes a child element holding the toString of its return value, under a root named request or
 * result. The two forms differ only in the root name and in how each tag's first letter is cased,
 * and an optional sign element is appended last. Any exception yields null.
 */
package com.cmcc.util;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlSerializer;

public final class BeanXmlSerializer {

	/**
	 * 方法toXml：bean对象转为请求XML格式的字符串
	 * 
	 * @param bean
	 *            bean对象
	 * @param sn
	 *            标识
	 * @return 请求XML格式的字符串
	 */
	@SuppressLint("DefaultLocale")
	public static String toXml(Object bean, String sn) {
		return buildXml(bean, "request", sn, "1");
	}

	@SuppressLint("DefaultLocale")
	public static String toXml(Object bean) {
		return buildXml(bean, "request", null, "1");
	}

	/**
	 * 方法toResultXml：bean对象转为响应XML格式的字符串
	 * 
	 * @param bean
	 *            bean对象
	 * @return 响应XML格式的字符串
	 */
	@SuppressLint("DefaultLocale")
	public static String toResultXml(Object bean) {
		return buildXml(bean, "result", null, "0");
	}

	/**
	 * 方法buildXml：bean对象转为XML格式的字符串
	 * 
	 * @param bean
	 *            bean对象
	 * @param xmlRoot
	 *            xml 标签名
	 * @param sn
	 *            标识
	 * @param type
	 *            0是response 1是request
	 */
	@SuppressLint("DefaultLocale")
	private static String buildXml(Object bean, String xmlRoot, String sn, String type) {
		String mStudName = null;
		// Only methods declared on the bean's own class are seen, not inherited ones, and elements
		// follow the order this array returns.
		Method[] methods = bean.getClass().getDeclaredMethods();
		XmlSerializer xmlSer = Xml.newSerializer();
		StringWriter xmlOutput = new StringWriter();
		try {
			xmlSer.setOutput(xmlOutput);
			xmlSer.startDocument("UTF-8", true);
			xmlSer.startTag(null, xmlRoot);
			for (Method method : methods) {
				String methodName = method.getName();
				if (methodName.startsWith("get")) {
					// 去掉get前缀作为标签名
					mStudName = methodName;
					// Since the name starts with get, this drops its first three characters:
					// getUserName gives UserName.
					mStudName = mStudName.substring(mStudName.indexOf("get") + 3);
					// response时候需要首字母小写
					if ("0".equals(type)) {
						// 首字母小写
						mStudName = mStudName.toLowerCase().charAt(0) + mStudName.substring(1);
						// request时候只有传入固定首字母大写字段时不用小写，其他的也需要小写
					} else if ("1".equals(type)) {
						if (!"IDValue".equals(mStudName)) {
							// For example, UserName becomes userName; only a request keeps IDValue
							// as is, since result XML lowercases it to iDValue.
							mStudName = mStudName.toLowerCase().charAt(0) + mStudName.substring(1);
						}
					}
					// 序列化xml
					Object resultStr = method.invoke(bean, null);
					// Getters run with no arguments, so a get method that takes parameters throws
					// and the whole call returns null; a null return value omits the element
					// instead of writing it empty.
					if (resultStr != null) {
						xmlSer.startTag(null, mStudName);
						xmlSer.text(resultStr.toString());
						xmlSer.endTag(null, mStudName);
					}
				}
			}
			if (sn != null) {
				xmlSer.startTag(null, "sign");
				xmlSer.text(sn);
				xmlSer.endTag(null, "sign");
			}
			xmlSer.endTag(null, xmlRoot);
			xmlSer.endDocument();
			String xmlStr = xmlOutput.toString();
			xmlOutput.flush();
			return xmlStr;
		} catch (IllegalArgumentException e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		} catch (IllegalStateException e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		} finally {
			try {
				xmlOutput.close();
			} catch (IOException e) {
				LogUtil.logError(e.getLocalizedMessage(), e);
			}
		}
		return null;
	}
}
