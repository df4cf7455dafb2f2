/*
 * Keeps a width, height and scale for each controller page and applies them when the page changes.
 * Pages start from the gear default, or else from a snapshot of the node's current size and scale,
 * and listed pages take their own value. With ease data, size and scale tween through two reusable
 * actions whose end values are set on each apply.
 */
package com.calrivio;

import com.calrivio.tween.Action;
import com.calrivio.tween.tw;

class GearSize extends GearItem
{
    int m_pageId;
    GearData.GearSize[] m_values;
    Action m_sizeAction;
    Action m_scaleAction;

    GearSize(GearData gear,GNode node)
    {
        super(gear);

        // -1 means no page has been applied yet, so the first apply sets size and scale directly
        // instead of tweening.
        m_pageId = -1;
        GearData.GearSize initValue = null;
        if (gear.defaultValue!=null)
            initValue = (GearData.GearSize)gear.defaultValue;
        if (initValue==null){
            initValue = new GearData.GearSize();
            initValue.scaleX = node.getScaleX();
            initValue.scaleY = node.getScaleY();
            initValue.width = node.getWidth();
            initValue.height = node.getHeight();
        }
        m_values = new GearData.GearSize[m_pageCount];
        for (int i=0;i<m_values.length;i++){
            m_values[i] = initValue;
        }
        if (gear.valueList!=null) {
            for (int i = 0; i < gear.pageIdList.length; i++) {
                int pageId = gear.pageIdList[i];
                // Page ids of -1 or past the page count are skipped.
                if (pageId < m_values.length && pageId!=-1) {
                    m_values[pageId] = (GearData.GearSize) gear.valueList[i];
                }
            }
        }
        GearData.EaseData easeData = gear.ease;
        if (easeData!=null){
            // The (0,0) targets are overwritten through setEndValue before each run.
            m_sizeAction = tw.SizeTo(easeData.duration,0f,0f,easeData.easeType).delay(easeData.delay);
            m_scaleAction = tw.ScaleTo(easeData.duration,0f,0f,easeData.easeType).delay(easeData.delay);
        }
    }

    @Override
    void applyPageState(GNode node, GNode fuiRoot, int curIndex, boolean isTween)
    {
        int oldId = m_pageId;
        m_pageId = curIndex;
        GearData.GearSize gearValue = m_values[curIndex];
        if (gearValue!=null){
            // A tween runs only with ease data, a previous page and a request to tween. Size and
            // scale decide this separately.
            if (m_sizeAction!=null &&  oldId!=-1 && isTween){
                m_sizeAction.setEndValue(gearValue.width,gearValue.height);
                node.runAction(m_sizeAction);
            }else{
                node.setSize(gearValue.width,gearValue.height);
            }
            if (m_scaleAction!=null &&  oldId!=-1 && isTween){
                m_scaleAction.setEndValue(gearValue.scaleX,gearValue.scaleY);
                node.runAction(m_scaleAction);
            }else{
                node.setScale(gearValue.scaleX,gearValue.scaleY);
            }
        }
    }
}
