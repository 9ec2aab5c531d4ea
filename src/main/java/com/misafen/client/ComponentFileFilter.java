/*
 * Filters files by name suffix for both a Swing file chooser and java.io listing calls. The File
 * overload accepts any directory and otherwise passes the name to the name overload. That overload
 * tests endsWith against the second entry of a static table, and the first entry is the
 * description the chooser shows. The table is built once in the static initializer by XORing each
 * character with a key that cycles through five values by position.
 */
package com.misafen.client;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

    /** Filter accepting files whose name ends with a fixed suffix; a file chooser also shows folders */
public class  ComponentFileFilter extends  FileFilter implements FilenameFilter
{
    private static final String strings[];

    static
    {
        String values[] = new String[2];
        values[0] = decode("");
        values[1] = decode("");
        strings = values;
    }

    /**
     *  Decode a string by XOR with a five-value key
     */
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int i = 0;
        do
        {
            int key;
            // The character position modulo 5 picks the key, so positions 0 and 5 both use 123,
            // position 1 uses 73 and position 4 uses 106.
            switch (i % 5)
            {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }   //  decode

    public  ComponentFileFilter()
    {
    }

    @Override
	public boolean accept(File file, String s)
    {
        boolean flag;
        int mode = SysEnv.mode;
        if (mode == 0)
        {
            // A null name is rejected here only when mode is 0; other modes go straight to
            // endsWith.
            if (s == null)
                return false;
        }
        flag = s.endsWith(strings[1]);
        if (mode != 0)
            return flag;        
        if (flag)
            return true;
        return false;
    }

    @Override
	public boolean accept(File file)
    {
        // Directories pass whatever their name, so the chooser can still open folders that hold
        // matching files.
        return file.isDirectory() || accept(file.getParentFile(), file.getName());
    }

    @Override
	public String getDescription()
    {
        return strings[0];
    }
}
