/*
 * Keeps a visible flag for each controller page and sets the node's visibility from it when a page
 * is applied. The flag is true only for pages listed in the gear data and applies immediately,
 * without tweening.
 */
package com.calrivio;

class GearDisplay extends GearItem
{
    boolean[] m_visibles;

    GearDisplay(GearData gearData,GNode node)
    {
        super(gearData);
        m_visibles = new boolean[m_pageCount];
        for (int i = 0; i<m_visibles.length; i++)
        {
            m_visibles[i] = false;
        }
        // Page ids of -1 or past the page count are skipped.
        if (gearData.valueList!=null) {
            for (int i = 0; i < gearData.pageIdList.length; i++) {
                int pageId = gearData.pageIdList[i];
                if (pageId < m_visibles.length && pageId!=-1) {
                    m_visibles[pageId] = true;
                }
            }
        }
    }

    @Override
    void applyPageState(GNode node, GNode fuiRoot, int curIndex, boolean isTween)
    {
        node.setVisible(m_visibles[curIndex]);
    }
}
