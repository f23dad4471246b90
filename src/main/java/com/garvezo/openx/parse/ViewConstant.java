package com.garvezo.openx.parse;

/**
 * Tag and attribute names read from the config XML.
 */
public class ViewConstant {
    public static final String DIV_TYPE_ELEMENT = "element";    //epn config xml 基础节点：有执行控件Class对应
    public static final String DIV_TYPE_DIV = "div";    //epn config xml 组合节点: 标签type属性值对应不同的子节点规范
    public static final String DIV_TYPE_BODY = "body";    //epn config xml 页面盒子：整个页面
    public static final String DIV_TYPE_PAGE = "page";    //page页节点
    /**
     * For div and element tags, the value of this attribute selects the view class.
     */
    public static final String DIV_TAG_TYPE = "type"; //标签属性，标签值
    public static final String DIV_STYLE = "style";   //标签所有的style
}
