/*
 * Title text and icon of one label.
 */
package com.calrivio;

public class GLabelNodeAttr {
    public String title;
    public String icon;
}
