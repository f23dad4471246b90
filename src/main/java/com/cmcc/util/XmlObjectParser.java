/*
 * Fills a new instance of a given class from an XML stream, matching element and attribute names
 * to its declared fields by reflection, ignoring case. parse walks the pull events. For each start
 * tag it either sets a field from the element text, or, for a List field, starts a new item of the
 * list's element type. Later tags fill that item until its end tag adds it to the list. setField
 * converts text to the field's primitive type. Any error is logged, and parse returns the bean as
 * filled so far, or null if it could not be created.
 */
package com.cmcc.util;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Bean Xml parser, based on XmlPull
 */
public final class XmlObjectParser {
    
    /**
     * clz needs a no-argument constructor that newInstance can call. One list is created per
     * parse: it is assigned to the first List field met, and every item is added to it.
     */
    public static Object parse(InputStream input, Class<?> clz) {
        XmlPullParser parser = Xml.newPullParser();
        Object bean = null;
        Object listObj = null;
        List<Object> list = null;
        String listTag = null;
        Field[] fields = null;
        try {
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // START_DOCUMENT is the first event getEventType reports, so the bean exists
                    // before any tag is handled.
                    bean = clz.newInstance();
                    break;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    
                    // expire tags are read into the present detail fields
                    if ("ExpireDetail".equals(tagName)) {
                        // After this renaming, for example, an expireCount element inside an
                        // ExpireDetail item fills the item's count field.
                        tagName = "PresentDetail";
                    } else if ("expireCompanyID".equals(tagName)) {
                        tagName = "companyID";
                    } else if ("expireCount".equals(tagName)) {
                        tagName = "count";
                    } else if ("expirePresentTime".equals(tagName)) {
                        tagName = "presentTime";
                    } else if ("expireEndTime".equals(tagName)) {
                        tagName = "endTime";
                    }
                    
                    // Attributes are applied to the bean only outside an item. Inside an item,
                    // tags are matched against the item's fields, and the item gets attributes
                    // only from its opening tag.
                    if (null == listObj) {
                        fields = bean.getClass().getDeclaredFields();
                        
                        int attrCount = parser.getAttributeCount();
                        for (int i = 0; i < attrCount; i ++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            setField(bean, name, value);
                        }
                    } else {
                        fields = listObj.getClass().getDeclaredFields();
                    }
                    
                    // The first field whose name matches ignoring case wins. A tag with no
                    // matching field is skipped without reading its text, so its child tags are
                    // still matched.
                    for (int i = 0; i < fields.length; i ++) {
                        if (fields[i].getName().equalsIgnoreCase(tagName)) {
                            // The raw type name must be exactly java.util.List. A field declared
                            // as ArrayList is treated as an ordinary field.
                            if ("java.util.List".equals(fields[i].getType().getName())) {
                                Type t = fields[i].getGenericType();
                                if (t instanceof ParameterizedType) {
                                    ParameterizedType pt = (ParameterizedType) t;
                                    //得到泛型里的class类型对象
                                    Class<?> genericClazz = (Class<?>) pt.getActualTypeArguments()[0];
                                    // Each opening tag named like the List field creates one new
                                    // item of the list's generic type. For example, each
                                    // PresentDetail element creates one element object for a List
                                    // field named presentDetail.
                                    listObj = genericClazz.newInstance();
                                    listTag = fields[i].getName();
                                    
                                    int attrCount = parser.getAttributeCount();
                                    for (int j = 0; j < attrCount; j ++) {
                                        String name = parser.getAttributeName(j);
                                        String value = parser.getAttributeValue(j);
                                        setField(listObj, name, value);
                                    }
                                    
                                    if (null == list) {
                                        list = new ArrayList<Object>();
                                        fields[i].setAccessible(true);
                                        fields[i].set(bean, list);
                                    }
                                }
                                // Leaves without calling nextText, so the item's child tags are
                                // read on later passes of the loop.
                                break;
                            }
                            
                            // nextText reads the element's text and leaves the parser on its end
                            // tag. An element with child elements makes it throw, which ends the
                            // whole parse in the outer catch.
                            if (null != listObj) {
                                setField(listObj, tagName, parser.nextText());
                            } else {
                                setField(bean, tagName, parser.nextText());
                            }
                            break;
                        }
                    }
                    
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("ExpireDetail".equals(tagName)) {
                        tagName = "PresentDetail";
                    }
                    // The end tag is compared after the same renaming, so an ExpireDetail end tag
                    // closes an item started by an ExpireDetail tag. An item is added only when
                    // its end tag is reached.
                    if (null != listObj && listTag.equalsIgnoreCase(tagName)) {
                        list.add(listObj);
                        listObj = null;
                        listTag = null;
                    }
                    break;
                }
                // After nextText, this call moves past the end tag it stopped on, so the end tags
                // of text elements never reach the END_TAG case.
                event = parser.next();
            }
            
        } catch (Exception e) {
            Log.e("xml pull error", e.getLocalizedMessage(), e);
        }
        
        return bean;
    }
    
    /**
     * Checks every declared field of the object's own class, not inherited ones, and sets each one
     * whose name matches ignoring case. A parse or set failure is logged, and the remaining fields
     * are skipped.
     */
    private static void setField(Object bean, String fieldName, String fieldValue) {
        String value = fieldValue;
        try {
            Field[] fields = bean.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i ++) {
                if (fields[i].getName().equalsIgnoreCase(fieldName)) {
                    fields[i].setAccessible(true);
                    Class<?> fieldType = fields[i].getType();
                    // String fields fall through to the plain set of the text below.
                    if (fieldType == String.class) {
                        
                    } else if (fieldType == int.class) {
                        int intValue = Integer.parseInt(value);
                        fields[i].set(bean, intValue);
                        // continue skips the plain set below, so the parsed number is not replaced
                        // by the raw text.
                        continue;
                    } else if (fieldType == float.class) {
                        float floatValue = Float.parseFloat(value);
                        fields[i].set(bean, floatValue);
                        continue;
                    } else if (fieldType == double.class) {
                        double doubleValue = Double.parseDouble(value);
                        fields[i].set(bean, doubleValue);
                        continue;
                    } else if (fieldType == long.class) {
                        long longValue = Long.parseLong(value);
                        fields[i].set(bean, longValue);
                        continue;
                    } else if (fieldType == short.class) {
                        short shortValue = Short.parseShort(value);
                        fields[i].set(bean, shortValue);
                        continue;
                    } else if (fieldType == boolean.class) {
                        // parseBoolean gives true only for "true" in any letter case. For example,
                        // "1" sets false.
                        boolean booleanValue = Boolean.parseBoolean(value);
                        fields[i].set(bean, booleanValue);
                        continue;
                    }
                    // Fields of any other object type also get the raw text here. A type that
                    // cannot hold a String makes set throw.
                    fields[i].set(bean, value);
                }
            }
        } catch (Exception e) {
            Log.e("xml error", e.getLocalizedMessage(), e);
        }
    }
}
