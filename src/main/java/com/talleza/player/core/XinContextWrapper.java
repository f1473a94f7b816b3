/*
 * Wraps a Context so that getPackageName reports a fixed name, while every other call goes to the
 * wrapped context.
 */
package com.talleza.player.core;

import android.content.Context;
import android.content.ContextWrapper;

public class XinContextWrapper extends ContextWrapper {

    public XinContextWrapper(Context base){
        super(base);
    }

    @Override
    public String getPackageName(){
        return "com.xinplayer.c3";
    }
}
