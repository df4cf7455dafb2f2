/*
 * Tracks the current page of one controller, using the page arrays and maps taken from its
 * ControllerData. Pages are changed by name or by index. Each real change updates m_pageId and
 * m_pageName together and then calls the owner's FuiComponent.onChangeController. A request for
 * the page already current returns early, and nothing is reported.
 */
package com.calrivio;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectIntMap;

public class ControllerItem {
    IntIntMap m_pageKeyToIds;
    ObjectIntMap<String> m_pageNameIds;
    int m_index;
    String m_name;
    String m_pageName;
    int m_pageId;
    String[] m_pages;
    Controllers m_container;

      ControllerItem(Controllers container,  ControllerData data, int index){
          m_pageKeyToIds = data.pageKeyToIds;
          m_pages = data.pageNames;
          m_pageNameIds = data.pageNameIds;
          // m_pageId starts at -1 rather than 0. Otherwise the equality guard in setPageId would
          // swallow the constructor's selection of page 0, and m_pageName would stay null.
          m_pageId = -1;
          this.m_index = index;
        m_name = data.name;
        this.m_container = container;
        if (data.selectedId != -1) {
            setPageId(data.selectedId);
        }
    }

      public int findPageId(String pageName) {
        return m_pageNameIds.get(pageName, -1);
    }

      public void setPage(String pageName) {
        setPage(pageName,true);
    }

      public void setPage(String pageName, boolean evt) {
        if (this.m_pageName.equals(pageName)) {
            return;
        }
          int pageId = findPageId(pageName);
        // An unknown name makes findPageId return -1, and the method throws before any state
        // changes.
        if (pageId == -1) {
            throw new FuiException("could not found page name:" + pageName);
        }
        m_pageId = pageId;
        m_pageName = pageName;
        m_container.m_owner.m_fui.onChangeController(this, pageId, evt);
    }

      public String getPageName() {
        return m_pageName;
    }

  public void setPageId(int pageId, boolean evt) {
        if (m_pageId == pageId) {
            return;
        }
        // Valid ids run from 0 to m_pages.length - 1. An id of -1 from a failed key or name lookup
        // is rejected here.
        if (pageId == -1 || pageId >= m_pages.length) {
            throw new FuiException("could not found page id:" + pageId + "");
        }
        m_pageId = pageId;
        m_pageName = m_pages[pageId];
        m_container.m_owner.m_fui.onChangeController(this, pageId, evt);
    }

      public void setPageId(int pageId) {
          setPageId(pageId,true);
    }

      public int getPageId() {
        return m_pageId;
    }

      /**
       * Gives -1 for a key that was never registered, including keys that were empty in the data.
       */
      public int pageKeyToId(int pageKey) {
        return m_pageKeyToIds.get(pageKey, -1);
    }
}
