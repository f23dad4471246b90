package com.garvezo.openx.bean;

import java.io.Serializable;

/**
 * One block of an article: its type (text or image, see InformationDetailFragment) and its
 * content, the text itself or the image address.
 */
public class InformationItem implements Serializable {

    public String type;
    public String content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
