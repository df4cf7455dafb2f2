/*
 * Shows a title text and an icon taken from the component's named children. Both are set from node
 * attributes or directly, and the title can be replaced by per-language text from the stage.
 */
package com.calrivio;

public class GLabel extends GNode{
    public GTextField title;
    public GNode icon;
    private String m_rawIconUrl;
    GStage.LanguageNodeInfo m_languageInfo;
    @Override

    void initWithFuiItem(UIPackageItem item){
        super.initWithFuiItem(item);

        if(m_objs.containsKey("title")) title = (GTextField)m_objs.get("title");
        if(m_objs.containsKey("icon")) {
            icon = m_objs.get("icon");
            // The icon's starting url is kept so that setIconUrl(null) restores it.
            m_rawIconUrl = icon.getIconUrl();
        }
    }
    @Override
    public void resetFuiNodeAttr(GNodeAttrItem attr){
        super.resetFuiNodeAttr(attr);
        if(attr.extAttr == null) return;

        GLabelNodeAttr labelAttr = (GLabelNodeAttr)attr.extAttr;
        if(labelAttr.title != null){
            setTitle(labelAttr.title);
        }
        if(labelAttr.icon != null){
            setIconUrl(labelAttr.icon);
        }
    }
    @Override
    public void setTitle(String titleValue) {
        if(title != null)
            title.setText(titleValue);
    }
    public String getTitle() {
        return title != null ? title.getText() : null;
    }
    @Override
    public void setIconUrl(String url){
        if(icon != null){
            if(url != null) {
                icon.setIconUrl(url);
            }
            else if(m_rawIconUrl != null) {
                icon.setIconUrl(m_rawIconUrl);
            }
        }
    }
    @Override
    public String getIconUrl(){
        return icon != null ? icon.getIconUrl() : null;
    }
    @Override
    public boolean handleLanguage(GStage.LanguageNodeInfo info, boolean isCreate) {
        // A null info reuses the stored one, a new info is stored and the language event attached,
        // and true is returned only when a text exists for the current language code.
        if(info == null) {
            info = m_languageInfo;
        }
        else {
            m_languageInfo = info;
            attachLanguageEvent();
        } 
        if(info == null || title == null) return false;
        String language_code = m_stage.getLanguageCode();
        String text = info.texts.get(language_code);
        if(text != null){
            title.setFontName(m_stage.getLanguageFontName());
            title.m_rawText = text;
            title.m_text = null;
            title.setText(text);      
            return true; 
        }
        return false;
    }
}
