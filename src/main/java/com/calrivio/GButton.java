/*
 * Makes a component act as a clickable button. initWithFuiItem picks up the title and icon
 * children and the press settings, then registers the button as its own touch listener. Touch
 * down, up and cancel drive the press scale, the click sound, the "button" controller page and the
 * click listeners. resetFuiNodeAttr and afterFuiFinish link the button to one page of a controller
 * on its parent component.
 */
package com.calrivio;

import com.badlogic.gdx.utils.Array;

public class GButton extends GNode implements TouchListener {
    public GTextField title;
    public GNode icon;

    /**
     * This holds the index of a controller on the parent component, and the next field holds the
     * page key this button selects there; -1 in either field means touch up changes nothing on the
     * parent.
     */
    private int m_relatedController = -1;
    private int m_relatedPageKey = -1;

    private Array<ClickListener> m_clickListeners;

    /**
     * Value 2 turns on the press effect: scale to m_downEffectValue on down and back to 1 on up or
     * cancel, plus the click sound on down.
     */
    private int m_downEffect;
    private float m_downEffectValue;
    /**
     * Mode 0 returns the "button" page to "up" on touch up or cancel, and mode 2 lets the parent's
     * related controller choose down or up; any other mode leaves the page at "down" after
     * release.
     */
    private int m_buttonMode = 0;

    private String m_clickSound;
    private FuiComponent.ControllerListener m_controllerListener;
    GStage.LanguageNodeInfo m_languageInfo;

    @Override
    public void initWithFuiItem(UIPackageItem item) {
        super.initWithFuiItem(item);

        // m_objs is read only when present, so a component without named children leaves title and
        // icon null, and every accessor below checks for that.
        if (m_objs != null) {
            if (m_objs.containsKey("title")) {
                this.title = (GTextField) m_objs.get("title");
            }
            if (m_objs.containsKey("icon")) {
                this.icon = m_objs.get("icon");
            }
        }

        ComponentData.ButtonData buttonData = (ComponentData.ButtonData) item.componentData.extData;
        // With no button data the defaults stay: no press effect, no sound, a down value of 0 and
        // mode 0.
        if (buttonData != null) {
            this.m_downEffect = buttonData.downEffect;
            this.m_clickSound = buttonData.sound;
            this.m_downEffectValue = buttonData.downEffectValue;
            this.m_buttonMode = buttonData.mode;
        }
        setTouchListener(this, true);
    }
    @Override
    public void resetFuiNodeAttr(GNodeAttrItem attr){
        super.resetFuiNodeAttr(attr);
        // Without extAttr only the base attributes are reset, and the related controller, title
        // and icon keep their current values.
        if(attr.extAttr == null) return;

        GButtonNodeAttr buttonAttr = (GButtonNodeAttr)attr.extAttr;

        m_relatedController = buttonAttr.relatedController;
        m_relatedPageKey = buttonAttr.pageKey;

        // A font size of 0 or less keeps the size the title already has.
        if(title != null && buttonAttr.titleFontSize > 0){
            title.setFontSize(buttonAttr.titleFontSize);
        }
        if(buttonAttr.title != null){
            setTitle(buttonAttr.title);
        }
        if(buttonAttr.icon != null){
            setIconUrl(buttonAttr.icon);
        }
    }
    @Override
    public void afterFuiFinish() {
        // The listener is kept so onDispose can remove it, and it ignores other controllers. For
        // example, with m_relatedController 1 and m_relatedPageKey 2, switching controller 1 to
        // page 2 shows "down" and any other page shows "up".
        if(m_buttonMode == 2 && parent.m_fui != null && parent.m_fui.m_controllers != null){
            m_controllerListener = parent.m_fui.addControllerListener((node, controllerName, controllerIndex, pageName, pageIndex, evt) -> {
                if(controllerIndex != m_relatedController || m_fui == null || m_fui.m_controllers == null ) return;
                if (m_relatedPageKey == pageIndex)
                    m_fui.applyPage("button", "down");
                else
                    m_fui.applyPage("button", "up");
            });
        }
    }

    void setDownScale(float scale){
        // Returning on an unchanged scale avoids resetting the mode and bumping _localID on every
        // repeated call.
        if(m_transform.centerScale == scale) return;
        m_transform.centerScale = scale;
        m_transform.mode = 1;
        m_transform._localID++;
    }
    @Override
    public boolean onTouchDown(TouchEvent event) {
        if(m_downEffect == 2){
            setDownScale(m_downEffectValue);
            // The click sound plays only with down effect 2, and it plays on press rather than on
            // release.
            if(m_clickSound != null && !m_clickSound.isEmpty()){
                m_stage.m_audioManager.playSound(m_clickSound);
            }
        }
        if(m_fui != null && m_fui.m_controllers != null){
            m_fui.applyPage("button", "down");
        }
        return true;
    }

    @Override
    public void onTouchUp(TouchEvent event) {
        if(m_downEffect == 2){
            setDownScale(1);
        }
        // Outside mode 0 the page stays "down" here; in mode 2 the controller listener is the one
        // that sets it.
        if( m_buttonMode == 0){
            if(m_fui != null && m_fui.m_controllers != null){
                m_fui.applyPage("button", "up");
            }
        }

        // The related page on the parent is selected before the click listeners run, so they run
        // after the controller has been changed.
        if(m_relatedPageKey != -1 && m_relatedController != -1 && parent != null && parent.m_fui != null){
            parent.m_fui.applyPageKey(m_relatedController, m_relatedPageKey);
        }

        // Listeners are called in the order they were added.
        if(m_clickListeners != null){
            for(ClickListener listener : m_clickListeners){
                listener.onClick(this);
            }
        }
    }

    @Override
    public void onTouchMove(TouchEvent event) {

    }

    /**
     * Cancel undoes the press visuals like touch up does, but it selects no parent page and calls
     * no click listener.
     */
    @Override
    public void onTouchCancel(TouchEvent event) {
        if(m_downEffect == 2){
            setDownScale(1);
        }
        if( m_buttonMode == 0){
            if(m_fui != null && m_fui.m_controllers != null){
                m_fui.applyPage("button", "up");
            }
        }
    }

    public ClickListener addClickListener(ClickListener listener) {
        if (this.m_clickListeners == null) {
            // The list is created on first use, ordered, with capacity 4; the same listener can be
            // added twice and is then called twice.
            this.m_clickListeners = new Array(true, 4, ClickListener.class);
        }
        this.m_clickListeners.add(listener);
        return listener;
    }
    public void removeClickListener(ClickListener listener) {
        if (this.m_clickListeners != null) {
            // Entries are compared by identity, and only the first match is removed.
            this.m_clickListeners.removeValue(listener, true);
        }
    }
    public static interface ClickListener {
        void onClick(GButton button);
    }

    @Override
    public void setTitle(String text){
        if(title != null){
            title.setText(text);
        }
    }
    public String getTitle() {
        return title != null ? title.getText() : null;
    }
    @Override
    public void setIconUrl(String url) {
        if(this.icon != null){
            // A null url leaves the current icon unchanged.
            if(url != null){
                this.icon.setIconUrl(url);
            }
        }
    }
    @Override
    public String getIconUrl(){
        return this.icon != null ? this.icon.getIconUrl() : null;
    }
    @Override
    protected void onDispose(){
        // The listener is removed from the parent's component before the base disposal, and the
        // click listeners are dropped after it.
        if(m_controllerListener != null){
            if(parent.m_fui != null && parent.m_fui.m_controllers != null){
                parent.m_fui.removeControllerListener(m_controllerListener);
            }
            m_controllerListener = null;
        }
        super.onDispose();
        m_clickListeners = null;
    }

    @Override
    public boolean handleLanguage(GStage.LanguageNodeInfo info, boolean isCreate) {
        // A null info reuses the one stored by an earlier call; a non-null info replaces it and
        // attaches the language event.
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
        // True is returned only when a text exists for the current language code; otherwise the
        // title keeps its text and font.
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
