/*
 * Converts a bean to and from a string map by reflection over the bean class's own declared
 * getters and setters, naming each key after the method with its first letter lowercased, except
 * IDValue which keeps its case. toParamString sorts that map by key and joins it into a k=v string
 * for signing.
 */
package com.cmcc.util;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ParamsUtil {
    // 将bean属性配置成map
    @SuppressLint("DefaultLocale")
    public static Map<String, String> beanToMap(Object bean) {
        Map<String, String> params = new HashMap<String, String>();
        // 获取bean信息
        Class<?> beanClass = bean.getClass();
        Method[] methods = beanClass.getDeclaredMethods();
        for (Method method : methods) {
            try {
                if (method.getName().startsWith("get")) {
                    String field = method.getName();
                    // toLowerCase lowers the whole name but only its first character is kept, so
                    // DigestAlg becomes digestAlg; without the IDValue exception it would become
                    // iDValue.
                    field = field.substring(field.indexOf("get") + 3);
                    if (!"IDValue".equals(field)) {
                        field = field.toLowerCase().charAt(0) + field.substring(1);
                    }
                    Object value = method.invoke(bean, new Object[] {});
                    // Getters returning null are left out, so unset fields never reach the map or
                    // a signature built from it.
                    if (value != null) {
                        String val = (value == null) ? "" : value.toString();
                        params.put(field, val);
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(e.getLocalizedMessage(),e);
            }
        }
        return params;

    }

    // 将map中的内容序列化到bean中
    @SuppressLint("DefaultLocale")
    public static Object mapToBean(Object bean, Map<String, String> map) {
        // 获取bean信息
        Class<?> beanClass = bean.getClass();
        Method[] methods = beanClass.getDeclaredMethods();
        for (Method method : methods) {
            try {
                if (method.getName().startsWith("set")) {
                    String field = method.getName();
                    field = field.substring(field.indexOf("set") + 3);
                    if (!"IDValue".equals(field)) {
                        field = field.toLowerCase().charAt(0) + field.substring(1);
                    }
                    // 调用set方法
                    method.invoke(bean, map.get(field));
                }
            } catch (Exception e) {
            	LogUtil.logError(e.getLocalizedMessage(),e);
            }
        }
        return bean;
    }

    // 将bean属性按名称排序拼成签名内容 k=v&k=v（不含sign和空值）
    public static String toParamString(Object bean) {
        StringBuilder content = new StringBuilder();
        // TreeMap orders keys by case-sensitive String order, so {nonce=x, digestAlg=MD5, sign=s}
        // yields digestAlg=MD5&nonce=x.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(beanToMap(bean)).entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue().length() == 0) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
        }
        return content.toString();
    }
}
