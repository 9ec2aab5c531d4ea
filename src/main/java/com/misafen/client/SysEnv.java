package com.misafen.client;

/**
 *  Run mode read by every class of the plug-in; 0 is the path the code takes.
 */
final class SysEnv
{
    static int mode = 0;

    /**
     * Private constructor: the class only holds a static field and is never instantiated.
     */
    private SysEnv()
    {
    }
}   //  SysEnv
