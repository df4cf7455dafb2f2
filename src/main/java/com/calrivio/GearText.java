/*
 * Keeps the text for each controller page of a text field, label or button and writes it when a
 * page is applied. Pages start from the gear default, or else from the node's current text or
 * title, and listed pages take their own value. Before writing, the node's language info for that
 * page is tried, and a translation for the current language takes priority over the gear text.
 */
package com.calrivio;

class GearText extends GearItem
{
    String[] m_values;

    GearText(GearData gearData,GNode node)
    {
        super(gearData);
        String initValue = null;
        // GTextField is checked first. Other node types keep a null start value unless the gear
        // has a default.
        if (node instanceof GTextField) initValue = ((GTextField)node).getText();
        else if (node instanceof GLabel) initValue = ((GLabel)node).getTitle();
        else if (node instanceof GButton) initValue = ((GButton)node).getTitle();

        m_values = new String[m_pageCount];
        // The gear default takes priority over the node's current text.
        if (gearData.defaultValue != null)
            initValue = ((GearData.GearText)gearData.defaultValue).text;
        for (int i = 0; i < m_values.length; i++)
        {
            m_values[i] = initValue;
        }

        if (gearData.valueList != null)
        {
            for (int i = 0; i < gearData.pageIdList.length; i++)
            {
                int pageId = gearData.pageIdList[i];
                if (pageId < m_values.length && pageId != -1)
                {
                    m_values[pageId] = ((GearData.GearText)gearData.valueList[i]).text;
                }
            }
        }
    }

    @Override
    void applyPageState(GNode node, GNode fuiRoot, int curIndex, boolean isTween)
    {
        // A null page value leaves the node unchanged.
        if (m_values[curIndex] != null) {
            if (node instanceof GTextField) {
                GTextField textField = (GTextField)node;
                boolean langRes = false;
                if (textField.m_languageInfo!=null && textField.m_languageInfo.controllers!=null){
                    // The controllers map is looked up by page index. Passing false uses this info
                    // once without storing it or attaching a listener.
                    GStage.LanguageNodeInfo languageInfo = textField.m_languageInfo.controllers.get(curIndex);
                    if (languageInfo!=null){
                        langRes = textField.handleLanguage(languageInfo,false);
                    }
                }
                // The gear text is written only when no translation exists for this page.
                if (!langRes) textField.setText(m_values[curIndex]);
            } else if (node instanceof GLabel) {
                GLabel label = (GLabel)node;
                boolean langRes = false;
                if (label.m_languageInfo!=null && label.m_languageInfo.controllers!=null){
                    GStage.LanguageNodeInfo languageInfo = label.m_languageInfo.controllers.get(curIndex);
                    if (languageInfo!=null){
                        langRes = label.handleLanguage(languageInfo,false);
                    }
                }
                if (!langRes) label.setTitle(m_values[curIndex]);
            } else if (node instanceof GButton) {
                GButton button = (GButton)node;
                boolean langRes = false;
                if (button.m_languageInfo!=null && button.m_languageInfo.controllers!=null){
                    GStage.LanguageNodeInfo languageInfo = button.m_languageInfo.controllers.get(curIndex);
                    if (languageInfo!=null){
                        langRes = button.handleLanguage(languageInfo,false);
                    }
                }
                if (!langRes) button.setTitle(m_values[curIndex]);
            }
        }
    }
}
