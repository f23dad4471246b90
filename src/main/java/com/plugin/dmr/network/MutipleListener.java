/*
 * Gives listeners an identity by a name string: equality, hash code and ordering all use it, so
 * sorted sets keep one listener per name.
 */
package com.plugin.dmr.network;

abstract public class MutipleListener implements Comparable<Object> {
    protected String classFullName = "";

    public MutipleListener(String cfn) {
        classFullName = cfn;
    }

    @Override
    public boolean equals(Object o) {
        boolean r = false;
        if (o instanceof MutipleListener) {
            MutipleListener l = (MutipleListener) o;
            r = (l == this) ? true : l.classFullName.equals(classFullName);
        }
        return r;
    }

    @Override
    public int hashCode() {
        return classFullName.hashCode();
    }

    @Override
    public int compareTo(Object r) {
        // Any object that is not a MutipleListener compares as less, whatever it holds.
        int c = -1;
        if (r instanceof MutipleListener) {
            MutipleListener o = (MutipleListener) r;
            c = this.classFullName.compareTo(o.classFullName);
        }
        return c;
    }
}
