/*
 * Settings of one button: title, font size, icon, controller and page, both -1 by default.
 */
package com.calrivio;

public class GButtonNodeAttr {
    public int relatedController = -1;
    public int pageKey = -1;
    public float titleFontSize;
    public String title;
    public String icon;
}
