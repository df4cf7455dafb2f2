/*
 * Maps each controller page to an icon URL and sets it on the node when a page is applied. Every
 * page starts from the gear default, or else from the node's current icon, and listed pages then
 * take their own URL.
 */
package com.calrivio;

class GearIcon extends GearItem
{
    String[] m_values;

    GearIcon(GearData gearData,GNode node)
    {
        super(gearData);
        String initUrl = node.getIconUrl();
        if (gearData.defaultValue != null)
            initUrl = ((GearData.GearIcon)gearData.defaultValue).icon;
        m_values = new String[m_pageCount];
        // With no default and no node icon, unlisted pages stay null.
        if (initUrl != null) {
            for (int i = 0; i < m_values.length; i++) {
                m_values[i] = initUrl;
            }
        }

        if (gearData.valueList!=null) {
            for (int i = 0; i < gearData.pageIdList.length; i++) {
                int pageId = gearData.pageIdList[i];
                // Page ids of -1 or past the page count are skipped.
                if (pageId < m_values.length && pageId!=-1) {
                    m_values[pageId] = ((GearData.GearIcon)gearData.valueList[i]).icon;
                }
            }
        }
    }

    @Override
    void applyPageState(GNode node, GNode fuiRoot, int curIndex, boolean isTween)
    {
        node.setIconUrl(m_values[curIndex]);
    }
}
