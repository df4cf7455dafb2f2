/*
 * Keeps a look for each controller page (grayed, alpha, rotation and touchable) and applies it
 * when the page changes. Pages start from the gear default, or else from a snapshot of the node's
 * current look, and listed pages take their own value. Every unlisted page shares one default
 * object. With ease data, alpha and rotation tween through two reusable actions whose end values
 * are set on each apply.
 */
package com.calrivio;

import com.calrivio.tween.Action;
import com.calrivio.tween.tw;

class GearLook extends GearItem
{
    int m_pageId;
    GearData.GearLook[] m_values;
    Action m_alphaAction;
    Action m_rotationAction;
    GearLook(GearData gearData,GNode node)
    {
        super(gearData);

        // -1 means no page has been applied yet, so the first apply snaps to the values instead of
        // tweening.
        m_pageId = -1;
        GearData.GearLook initValue = null;
        if (gearData.defaultValue!=null){
            initValue = (GearData.GearLook)gearData.defaultValue;
        }
        if (initValue==null){
            initValue = new GearData.GearLook();
            initValue.grayed = node.m_grayed;
            initValue.alpha = node.m_alpha;
            initValue.rotation = node.getRotation();
            initValue.touchable = node.getTouchEnabled();
        }
        m_values = new GearData.GearLook[m_pageCount];
        for (int i=0;i<m_values.length;i++){
            m_values[i] = initValue;
        }

        if (gearData.valueList != null)
        {
            for (int i = 0; i < gearData.pageIdList.length; i++)
            {
                int pageId = gearData.pageIdList[i];
                if (pageId < m_values.length && pageId!=-1){
                    m_values[pageId] = (GearData.GearLook)gearData.valueList[i];
                }
            }
        }
        GearData.EaseData easeData = gearData.ease;
        if (easeData!=null){
            // The target of 0 is overwritten through setEndValue before each run.
            m_alphaAction = tw.AlphaTo(easeData.duration,0f,easeData.easeType).delay(easeData.delay);
            m_rotationAction = tw.RotateTo(easeData.duration,0f,easeData.easeType).delay(easeData.delay);
        }
    }

    @Override
    void applyPageState(GNode node, GNode fuiRoot, int curIndex, boolean isTween) {
        int oldId = m_pageId;
        m_pageId = curIndex;
        GearData.GearLook gearValue = m_values[curIndex];
        if (gearValue!=null){
            // Touch and gray states always switch at once. Only alpha and rotation can animate.
            node.setTouchEnabled(gearValue.touchable);
            node.setGrayed(gearValue.grayed);
            // A tween runs only when ease data exists, a page was applied before, and the caller
            // asks for one. Otherwise the value is set directly.
            if (m_alphaAction!=null &&  oldId!=-1 && isTween) {
                m_alphaAction.setEndValue(gearValue.alpha);
                node.runAction(m_alphaAction);
            } else {
                node.setAlpha(gearValue.alpha);
            }
            if (m_rotationAction!=null &&  oldId!=-1 && isTween){
                m_rotationAction.setEndValue(gearValue.rotation);
                node.runAction(m_rotationAction);
            }else{
                node.setRotation(gearValue.rotation);
            }
        }
    }
}
