package com.misafen.client;

import java.util.ArrayList;
import java.util.List;

    /**
     *  Property Information
     */
public class InstallInfo
{
    private List   items      = new ArrayList();
    private List   altItems   = new ArrayList();

    private String  systemName      = null;
    private String  email        = null;
    private String  password        = null;

    public static boolean enabled;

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
            switch (i % 5)
            {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }   //  decode

    /**
     *  Constructor
     */
    InstallInfo()
    {
    }   //  InstallInfo

    /**
     * @param demo
     * @return info list
     */
    public final List get (boolean demo)
    {
        if (demo)
            return items;
        return altItems;
    }   //  get

    /**
     *  Count number of items.
     *  @param  demo    Demo Mode
     *  @return number of items
     */
    int countItems(boolean demo)
    {
        int count = demo ? 1 : 0;
        if (SysEnv.mode == 0)
        {
            if (demo)
                return items.size();
            count = altItems.size();
        }
        return count;
    }   //  countItems

    /**
     *  Add Info Item
     *  @param item item to be added
     */
    void addItem(String item)
    {
        if (item != null)
            items.add(item);
    }   //  addItem

    /**
     *  Add Info Item
     *  @param item item to be added
     */
    void addAltItem(String item)
    {
        if (item != null)
            altItems.add(item);
    }   //  addAltItem

    /**
     * @param demo true if demo
     * @return joined items
     */
    String joinItems(boolean demo)
    {
        int mode = SysEnv.mode;
        StringBuffer info = new StringBuffer();
        List   iList;
        if (mode == 0)
        {
            if (demo)
            {
                info.append(strings[1]);
                iList = items;
            }
            else
            {
                info.append(strings[0]);
                iList = altItems;
            }
        }
        else
            iList = altItems;
        for (int i = 0; i < iList.size(); i++)
        {
            if (i != 0)
                info.append("");
            info.append((String)iList.get(i));
            if (mode != 0)
                break;
        }

        return info.toString();
    }   //  joinItems

    /**
     *  @param systemName set system name
     */
    void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }   //  setSystemName

    /**
     *  @param email set email
     */
    void setEmail(String email)
    {
        this.email = email;
    }   //  setEmail

    /**
     *  @param password set Password
     */
    void setPassword(String password)
    {
        this.password = password;
    }   //  setPassword

    /**
     *  @return system name
     */
    public final String getSystemName()
    {
        return systemName;
    }   //  getSystemName

    /**
     *  @return email
     */
    public final String getemail()
    {
        return email;
    }   //  getemail

    /**
     *  @return password
     */
    public final String getpwd()
    {
        return password;
    }   //  getpwd
}   //  InstallInfo
