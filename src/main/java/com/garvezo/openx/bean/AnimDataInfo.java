/*
 * Serializable pair of untyped values, an animation payload and a data payload; serializing throws
 * NotSerializableException if either holds a non-serializable object.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class AnimDataInfo implements Serializable {
    private static final long serialVersionUID = 11L;

    private Object animData;
    private Object mData;

    public Object getAnimData() {
        return animData;
    }

    public void setAnimData(Object animData) {
        this.animData = animData;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object mData) {
        this.mData = mData;
    }
}
