/*
 * Base for modal dialogs that start hidden. show centres the dialog, animates it in, lays a dimmed
 * full-stage sprite beneath its children and takes touches, while close animates it out, removes
 * it and notifies close listeners. Subclasses supply onShow and initTouchEvents, and
 * initTouchEvents and onShowFinish run only after the 0.4 second entrance. m_isOpen stops a
 * repeated show or close from restarting either sequence.
 */
package com.calrivio;

import com.badlogic.gdx.utils.Array;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;

public abstract class GDialog extends GNode implements TouchListener {
    protected boolean m_isOpen = false;
    private GSprite m_modalLayer;
    private Array<CloseListener> m_closeListeners;
    public GDialog()
    {
        this.m_visible = false;
    }

    protected void setToCenter()
    {
        // A parent is required; the 0.5, 0.5 pivot lets the dialog be centred on half the stage
        // width and height.
        if(parent == null) return;
        setPivotXY(0.5f, 0.5f);
        util.setToCenter(this, m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.5f);
    }
    public void init(Object[] params){

    }
    
    public void show(float delay)
    {
        // The whole sequence is delayed by calling show from a callback action after delay
        // seconds.
        runAction(tw.Callback(delay, (action)->{
            show();
        }));
    }
    public void addToScene(){
        m_stage.getScene().addChild(this);
        show();
    }
    public void show()
    {
        if(m_isOpen) return;
        m_visible = true;
        m_isOpen = true;

        setToCenter();

        // The dialog starts at scale 0.7 and alpha 0 and reaches 1 for both over 0.4 seconds, with
        // a bouncing scale.
        setScale(0.7f);
        setAlpha(0);
        runAction(tw.AlphaTo(0.4f, 1f));
        runAction(tw.ScaleTo(0.4f, 1f, EaseType.BounceOut));
        // Subclass touch handlers are set up only when the entrance tween ends, not while it runs.
        runAction(tw.Callback(0.4f, (action)->{
            initTouchEvents();
            onShowFinish();
        }));

        // 触摸拦截
        setTouchListener(this, true);
        // hitPoint accepts any point, so touches outside the dialog's own bounds also reach it.
        m_touchEvent.isMask = true;
        showModalLayer();

        onShow();
    }
    protected void showModalLayer(){
        // The layer is created once per opening and drawn with the stage matrix at full stage
        // size; index 0 keeps it behind the dialog's content. It fades to getModalLayerAlpha, 0.8
        // by default, over 0.3 seconds.
        if(m_modalLayer == null){
            m_modalLayer = new GSprite("main/img/black_bg");
            m_modalLayer.setSize(m_stage.getWidth(), m_stage.getHeight());
            m_modalLayer.setAlpha(0);
            m_modalLayer.setUseStageMatrix(true);
            addChildAt(m_modalLayer, 0);
            m_modalLayer.runAction(tw.AlphaTo(0.3f, getModalLayerAlpha()));
        }
    }
    protected void removeModalLayer(){
        if(m_modalLayer != null){
            m_modalLayer.runAction(tw.AlphaTo(0.2f, 0));
            m_modalLayer.runAction(tw.RemoveSelf(0.2f));
            // The reference is cleared at once while the fade and removal still run, so a later
            // show builds a new layer.
            m_modalLayer = null;
        }
    }
    private void disableAllChildTouch(GNode node){
        for(GNode child : node.m_children)
        {
            if(child.m_touchEvent != null){
                child.setTouchEnabled(false);
            }
            disableAllChildTouch(child);
        }
    }
    public void close()
    {
        if(!m_isOpen) return;
        m_isOpen = false;
        // The dialog grows to 1.2 and fades over 0.2 seconds, then removes itself; touch is
        // disabled on it and on every descendant with a touch event, so nothing reacts during the
        // fade.
        runAction(tw.ScaleTo(0.2f, 1.2f, EaseType.CircIn));
        runAction(tw.AlphaTo(0.2f, 0f));
        runAction(tw.RemoveSelf(0.2f));

        setTouchEnabled(false);
        disableAllChildTouch(this);
        
        removeModalLayer();
        // Close listeners and onClose run at once, not after the 0.2 second exit.
        if(m_closeListeners != null)
        for(CloseListener listener : this.m_closeListeners){
            listener.onDialogClose(this);
        }

        onClose();
    }
    protected abstract void onShow();
    protected void onShowFinish(){
        
    }
    protected void onClose(){

    }
    @Override
    public void onDispose(){
        super.onDispose();
        // A layer is still held here only if close was not called, because removeModalLayer clears
        // the reference.
        if(m_modalLayer != null){
            m_modalLayer.dispose();
            m_modalLayer = null;
        }
    }

    public void addCloseListener(CloseListener listener){
        if (this.m_closeListeners == null) {
            this.m_closeListeners = new Array(true, 4, CloseListener.class);
        }
        this.m_closeListeners.add(listener);
    }
    public void removeCloseListener(CloseListener listener){
        if (this.m_closeListeners != null) {
            int size = this.m_closeListeners.size;
            // Only the first entry identical to listener is removed.
            for(int i = 0; i < size; i++){
                if(this.m_closeListeners.items[i] == listener){
                    this.m_closeListeners.removeIndex(i);
                    break;
                }
            }
        }
    }

    protected float getModalLayerAlpha(){
        return 0.8f;
    }
    protected abstract void initTouchEvents();
    public static interface CloseListener {
        void onDialogClose(GDialog dlg);
    }

    @Override
    public boolean hitPoint(float px, float py) {
        return true;
    }

    @Override
    public boolean onTouchDown(TouchEvent event) {
        return true;
    }

    @Override
    public void onTouchMove(TouchEvent event) {

    }

    @Override
    public void onTouchUp(TouchEvent event) {

    }

    @Override
    public void onTouchCancel(TouchEvent event) {

    }
}
