/*
 * Base for playback listeners identified by a flag string; equals, hashCode and compareTo all use
 * only flag, so two listeners with the same flag count as one in hashed or sorted collections.
 */
package com.dalravik.plugin.music.client;

import com.dalravik.plugin.music.client.listener.OnPlayListener;

public abstract class MyAgentExecListener implements OnPlayListener, Comparable<Object> {
    private String flag = "";

    public MyAgentExecListener(String flag)
    {
        // A null flag makes equals, hashCode and compareTo throw NullPointerException.
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof MyAgentExecListener))
        {
            return false;
        }
        MyAgentExecListener me = (MyAgentExecListener)o;
        return flag.equals(me.flag);
    }

    @Override
    public int hashCode()
    {
        return flag.hashCode();
    }

    @Override
    public int compareTo(Object another)
    {
        if (!(another instanceof MyAgentExecListener))
        {
            return -1;
        }
        MyAgentExecListener other = (MyAgentExecListener)another;
        return flag.compareTo(other.flag);
    }
}
