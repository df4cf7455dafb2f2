/*
 * A scene node that keeps at most one open dialog per dialog class, creates dialogs by reflection,
 * and forgets a dialog when it closes. It also adds BigTis tip boxes as children and advances its
 * own Timer from update.
 */
package com.calrivio;

import com.badlogic.gdx.utils.ObjectMap;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.ui.BigTis;

import java.lang.reflect.Constructor;

public class GScene extends GNode{
    public Timer m_timer = new Timer();
    /**
     * Created on the first openDialog and keyed by the class's full name.
     */
    protected ObjectMap<String,GDialog> m_dialogs;

    /**
     * An open dialog of that class is returned as is, without init or show. Otherwise the public
     * no-arg constructor is tried, then the declared one made accessible; if both fail, null is
     * returned. New dialogs are resorted into z-order and the touch targets are marked dirty.
     */
    public<T> T openDialog(Class cls, Object... args) {
        if (m_dialogs == null) {
            m_dialogs = new ObjectMap<>();
        }
        String key = cls.getName();
        GDialog dialog = m_dialogs.get(key);
        if (dialog == null) {
            try {
                dialog = (GDialog) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Constructor c  = cls.getDeclaredConstructor();
                    c.setAccessible(true);

                    dialog = (GDialog) c.newInstance();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (dialog != null) {
                addChild(dialog);
                dialog.init(args);
                dialog.show();

                m_zorderDirty = false;
                m_children.sort(zorderComparator);
                m_stage.m_touchEventManager.m_isDirty = true;

                // Keeps the map in step when a dialog closes itself, so the next openDialog builds
                // a new instance.
                dialog.addCloseListener((d)-> {
                    m_dialogs.remove(key);
                });
                m_dialogs.put(key, dialog);
            }
        }
        return (T) dialog;
    }

    public boolean hasDialog(Class cls) {
        if (m_dialogs == null) 
            return false;
        String key = cls.getName();
        return m_dialogs.containsKey(key);
    }

    public void closeDialog(Class cls) {
        if (m_dialogs == null) 
            return;
        String key = cls.getName();
        GDialog dialog = m_dialogs.get(key);
        if (dialog != null) {
            dialog.close();
            m_dialogs.remove(key);
        }
    }

    public void showWarning(String warning) {
        util.logDebug(warning);
    }

    public void showTips(String tips) {
        BigTis box = new BigTis();
        addChild(box);
        if (tips != null && !tips.isEmpty())
            box.warning(tips);
    }

    public void showTips(ResultCode resultCode) {
        BigTis box = new BigTis();
        addChild(box);
        if (resultCode != null)
            box.warning(resultCode);
    }

    public void showTips(int delay, String tips, String image) {
        BigTis box = new BigTis(delay);
        if (image != null && !image.isEmpty()) {
            box.setIcon(image);
            util.logDebug("");
        }
        if (tips != null && !tips.isEmpty())
            box.warning(tips);
        addChild(box);
    }

    @Override
    public void update(float deltaTime) {
        m_timer.update(deltaTime);
    }

    public  boolean hasAnyDialog(){
        return m_dialogs != null && m_dialogs.size > 0;
    }
}
