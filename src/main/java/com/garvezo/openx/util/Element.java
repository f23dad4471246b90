/*
 * Holds one XML-like node: a tag, its text, a list of child elements, and a separate list of
 * attributes stored as elements. Tag matching ignores case throughout; find searches the whole
 * subtree, while findAttr and getAttribute look only one level down.
 */
package com.garvezo.openx.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  dom object
 */
public class Element {


    private String mTag = ""; // tag
    private String mText = ""; // text

    private List<Element> mChildren = new ArrayList<Element>();
    /**
     * Each attribute is a leaf Element whose tag is the name and whose text is the value.
     */
    private List<Element> mChildrenAttr = new ArrayList<Element>();

    public Element(String tag) {
        if (tag != null) {
            this.mTag = tag;
        }
    }

    public Element(String tag, String text) {
        // If either argument is null, both fields stay "", so new Element("a", null) has an empty
        // tag.
        if ((tag != null) && (text != null)) {
            this.mTag = tag;
            this.mText = text;
        }
    }

    /**
     * getTag
     * @return tag
     */
    public String getTag() {
        return this.mTag;
    }

    /**
     * setTag
     * @param tag tag
     */
    public void setTag(String tag) {
        if (tag != null) {
            this.mTag = tag;
        }
    }

    /**
     * Searches depth-first, this element first and then the children in order, and returns the
     * first match or null.
     */
    public Element find(String tag) {
        if (this.mTag.equalsIgnoreCase(tag)) {
            return this;
        }
        if ((this.mChildren != null) && (!this.mChildren.isEmpty())) {

            for (Element element : this.mChildren) {
                Element found = element.find(tag);
                if (found != null) {
                    return found;
                }
            }

        }
        return null;

    }

    /**
     * Looks only at this element's own attributes, not at those of descendants.
     */
    public Element findAttr(String tag) {
        if ((this.mChildrenAttr != null) && (!this.mChildrenAttr.isEmpty())) {
            Iterator<Element> iterator = this.mChildrenAttr.iterator();
            while (iterator.hasNext()) {
              Element element = iterator.next();
                if (element.getTag().equalsIgnoreCase(tag)) {
                    return element;
                }
            }
        }
        return null;
    }
/**
 * get the child Element with the given tag
 * @param tag tag
 * @return Element
 */
    public Element getAttribute(String tag) {
        // Searches the direct children, not the attribute list that findAttr uses.
        if ((this.mChildren != null) && (!this.mChildren.isEmpty())) {
            Iterator<Element> iterator = this.mChildren.iterator();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                String childTag = element.getTag();
                if ((childTag != null) && (childTag.equalsIgnoreCase(tag))) {
                    return element;
                }

            }
        }
        return null;
    }

    public void setAttr(String tag, String text) {
        Element found = findAttr(tag);

        if (found == null) {
            this.mChildrenAttr.add(new Element(tag, text));
            return;
        }

        found.setText(text);

    }

    public String getAttr(String tag) {
        Element found = findAttr(tag);
        if (found != null) {
            return found.getText();
        }
        return "";
    }

    public String get(String tag) {
        Element found = find(tag);
        if (found != null) {
            return found.getText();
        }
        return "";
    }

    /**
     * Because find also checks this element and every descendant, set updates the first matching
     * node anywhere below, or this element's own text when the tag is its own. For an element
     * tagged "a", set("a","x") sets its own text instead of adding a child. A new direct child is
     * added only when nothing matches.
     */
    public void set(String tag, String text) {
        Element found = find(tag);
        if (found == null) {
            this.mChildren.add(new Element(tag, text));
            return;
        }

        found.setText(text);

    }

    public String getText() {
        return this.mText;
    }

    public void setText(String text) {
        if (text != null) {
            this.mText = text;
        }
    }

    public List<Element> getChildren() {
        return this.mChildren;
    }

    public List<Element> getAttributes() {
        return this.mChildrenAttr;
    }

    /**
     * True only when there are neither children nor attributes, so a node that has attributes only
     * is not a leaf.
     */
    public boolean isLeaf() {
        return ((this.mChildren == null) || (this.mChildren.isEmpty())) && ((this.mChildrenAttr == null) || (this.mChildrenAttr.isEmpty()));
    }

}
