/*
 * Holds the ControllerItems of one GNode and finds them by name or by index. Every apply method
 * ignores an unknown controller and does nothing. Errors about an unknown page still come from
 * ControllerItem as FuiException. Items refer back through m_container to reach m_owner when a
 * page changes.
 */
package com.calrivio;

public class Controllers {
  GNode m_owner;
  ControllerItem[] m_items;

  /**
   * Each item's index is its position in datas, so getItem(int) and ControllerItem.m_index agree.
   * m_owner is set before the items are built because each constructor may already call back
   * through it.
   */
  Controllers(GNode owner, ControllerData[] datas) {
    m_owner = owner;
    m_items = new ControllerItem[datas.length];
    for (int i = 0; i < m_items.length; i++) {
      m_items[i] = new ControllerItem(this, datas[i], i);
    }
  }

  /**
   * Clears the back references in both directions. No lookup may be made afterwards, because
   * m_items is then null.
   */
  void dispose() {
    m_owner = null;
    if(m_items != null){
      for (int i = 0; i < m_items.length; i++) {
        m_items[i].m_container = null;
      }
      m_items = null;
    }
  }

  /**
   * Linear scan by name. When names repeat, the first match wins. Gives null when there is no
   * match.
   */
  public ControllerItem get(String name) {
    for (int i = 0; i < m_items.length; i++) {
      if (m_items[i].m_name.equals(name)) {
        return m_items[i];
      }
    }
    return null;
  }

  ControllerItem getItem(String name) {
      return get(name);
  }

  /**
   * An index at or past the end gives null instead of throwing.
   */
  ControllerItem getItem(int index) {
    if (index < m_items.length) {
      if (m_items[index] != null) {
        return m_items[index];
      }
    }
    return null;
  }

  public void applyPage(String name,String page) {
    ControllerItem c =getItem(name);
    if (c != null) {
      c.setPage(page);
    }
  }

  public void applyPage(String name,String page,boolean evt) {
    ControllerItem c =getItem(name);
    if (c != null) {
      c.setPage(page,evt);
    }
  }

  public void applyPageId(String cName,int pageId) {
    ControllerItem c =getItem(cName);
    if (c != null) {
      c.setPageId(pageId);
    }
  }

  public void applyPageId(String cName,int pageId,boolean evt) {
    ControllerItem c =getItem(cName);
    if (c != null) {
      c.setPageId(pageId,evt);
    }
  }

  public void applyPageId(int cIndex,int pageId) {
    ControllerItem c =getItem(cIndex);
    if (c != null) {
      c.setPageId(pageId);
    }
  }

  public void applyPageId(int cIndex,int pageId,boolean evt) {
    ControllerItem c =getItem(cIndex);
    if (c != null) {
      c.setPageId(pageId,evt);
    }
  }

  public int pageKeyToId(int cIndex,int pageKey) {
    ControllerItem c =getItem(cIndex);
    if (c != null) {
      return c.pageKeyToId(pageKey);
    }
    return -1;
  }

  /**
   * A key with no page maps to -1, which setPageId rejects with FuiException.
   */
  public void applyPageKey(int cIndex,int pageKey) {
    ControllerItem c =getItem(cIndex);
    if (c != null) {
      c.setPageId(c.pageKeyToId(pageKey));
    }
  }

  /**
   * Gives false both for an unknown controller and for an unknown page name.
   */
  public boolean hasPageName(String cName,String pageName) {
    ControllerItem c =getItem(cName);
    if (c != null) {
      return c.findPageId(pageName) != -1;
    }
    return false;
  }
}
