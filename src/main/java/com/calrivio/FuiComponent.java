/*
 * Gives a GNode its controllers, relations, transitions and gears, and builds its children from
 * ComponentData. initWithData runs in a fixed order. It sizes the node, creates and adds the
 * children, then sets up each child's relations and gears. After that it sets up the node's own
 * relations, transitions and controllers, applies language entries and the mask, and finally calls
 * afterFuiFinish on each child. Page changes travel from ControllerItem through onChangeController
 * to the registered ControllerListeners, and transition events reach TransitionListeners through
 * onTransitionEvent.
 */
package com.calrivio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class FuiComponent {
  private GNode m_owner;
  public String m_url;

  public Relations m_relations = null;
  public Transitions m_transitions = null;
  public Controllers m_controllers = null;
  public FuiGears m_gears = null;

  private Array<ControllerListener> m_controllerListener;
  private Array<TransitionListener> m_transitionListener;

  public FuiComponent(GNode owner) {
    m_owner = owner;
  }

  /**
   * Disposes each part that was created and nulls it, then drops the listeners and the owner.
   * Methods that use m_controllers must not be called afterwards.
   */
  public void dispose() {

    if (m_relations != null) {
      m_relations.dispose();
      m_relations = null;
    }
    if (m_transitions != null) {
      m_transitions.dispose();
      m_transitions = null;
    }
    if (m_gears != null) {
      m_gears.dispose();
      m_gears = null;
    }
    if (m_controllers != null) {
      m_controllers.dispose();
      m_controllers = null;
    }

    m_controllerListener = null;
    m_transitionListener = null;

    m_owner = null;
  }

  /**
   * Needs m_controllers to have been set by setupControllers. An unknown controller name gives -1.
   */
  public int getCurPageId(String cName) {
    ControllerItem cItem = m_controllers.getItem(cName);
    if (cItem != null) {
      return cItem.getPageId();
    }
    return -1;
  }

  public String getCurPageName(String cName) {
    ControllerItem cItem = m_controllers.getItem(cName);
    if (cItem != null) {
      return cItem.getPageName();
    }
    return null;
  }

  public int getCurPageId(int cIndex) {
    ControllerItem cItem = m_controllers.getItem(cIndex);
    if (cItem != null) {
      return cItem.getPageId();
    }
    return -1;
  }

  public String getCurPageName(int cIndex) {
    ControllerItem cItem = m_controllers.getItem(cIndex);
    if (cItem != null) {
      return cItem.getPageName();
    }
    return null;
  }

  /**
   * Compares the current page name with name through equals, so name may be null.
   */
  public boolean isCurPageName(int cIndex, String name) {
    ControllerItem cItem = m_controllers.getItem(cIndex);
    if (cItem != null) {
      return cItem.getPageName().equals(name);
    }
    return false;
  }

  public boolean isCurPageName(String cName, String name) {
    ControllerItem cItem = m_controllers.getItem(cName);
    if (cItem != null) {
      return cItem.getPageName().equals(name);
    }
    return false;
  }

  public void applyPage(String cName, String page, boolean evt) {
    m_controllers.applyPage(cName, page, evt);
  }

  public void applyPage(String cName, String page) {
    m_controllers.applyPage(cName, page);
  }

  public boolean hasPageName(String cName, String pageName) {
    return m_controllers.hasPageName(cName, pageName);
  }

  public void applyPageId(String cName, int pageId, boolean evt) {
    m_controllers.applyPageId(cName, pageId, evt);
  }

  public void applyPageId(String cName, int pageId) {
    m_controllers.applyPageId(cName, pageId);
  }

  public void applyPageId(int cIndex, int pageId, boolean evt) {
    m_controllers.applyPageId(cIndex, pageId, evt);
  }

  public void applyPageId(int cIndex, int pageId) {
    m_controllers.applyPageId(cIndex, pageId);
  }

  public void applyPageKey(int cIndex, int pageKey) {
    m_controllers.applyPageKey(cIndex, pageKey);
  }

  /**
   * Called by ControllerItem after each page change, including the first selection made while
   * setupControllers builds the items. Listeners added after that do not get the first selection.
   * The page name comes from m_pages by the new id.
   */
  void onChangeController(ControllerItem item, int newPageId, boolean evt) {
    if (m_controllerListener != null) {
      for (int i = 0; i < m_controllerListener.size; i++) {
        m_controllerListener.get(i).onControllerChange(m_owner, item.m_name, item.m_index, item.m_pages[newPageId], newPageId, evt);
      }
    }
  }

  /**
   * Relations is created on first use. Later calls add more items to the same Relations.
   */
  void setupRelations(RelationItemData[] relationList, GNode parent) {
    if (relationList != null) {
      if (m_relations == null) {
        m_relations = new Relations(m_owner);
      }
      m_relations.addWith(parent, relationList);
    }
  }

  /**
   * Only the first gear list is kept; any later call returns early.
   */
  void setupGears(GearData[] gearList, GNode parent) {

    if (gearList == null) {
      return;
    }

    if (m_gears != null) {
      return;
    }

    m_gears = new FuiGears(gearList, m_owner, parent);
  }

  void setupTransitions(TransitionData[] transitionList) {
    if (transitionList != null) {
      if (m_transitions == null) {
        m_transitions = new Transitions(m_owner);
      }
      for (int i = 0; i < transitionList.length; i++) {
        m_transitions.addWithData(transitionList[i]);
      }
    }
  }

  /**
   * The two loops over data.children assume that fui.m_children index i is the node made for
   * data.children[i], as the first loop adds them in that order.
   */
  void initWithData(ComponentData data, UIPackageItem item) {
    GNode fui = m_owner;
    fui.m_rawWidth = data.width;
    fui.m_rawHeight = data.height;
    fui.setMaxSize(data.maxWidth, data.maxHeight);
    fui.setSize(data.width, data.height);
    fui.setPivotXY(data.pivotX, data.pivotY, data.anchor);

    if (data.children != null) {
      // 先生成M_children
      for (GNodeAttrItem o : data.children) {
        GNode csp = null;
        // Creation order: a package item with a custom class name is created by that class name, a
        // package item alone is created from the item, and anything else by its className.
        if (o.pitem != null) {
          if (o.customData != null && o.customData.className != null) {
            csp = fui.m_stage.m_fairygui.createWithName(o.customData.className);
          }
          else {
            csp = fui.m_stage.m_fairygui.createWithItem(o.pitem);
          }
        }
        else {
          csp = fui.m_stage.m_fairygui.createWithName(o.className);
        }

        // Each child is given a FuiComponent so the second loop can call setupRelations and
        // setupGears on it.
        if (csp.m_fui == null) {
          csp.m_fui = new FuiComponent(csp);
        }

        // beginLock and endLock bracket the attribute reset, the addChild and the name
        // registration of a child that already had relations.
        if (csp.m_fui.m_relations != null)
          csp.m_fui.m_relations.beginLock();

        csp.resetFuiNodeAttr(o);
        fui.addChild(csp);
        // Names such as "n12" (an 'n' followed by a digit) are not registered in m_objs; every
        // other name, the single letter "n" too, is registered for lookup by name.
        if (o.name.charAt(0) != 'n' || o.name.length() < 2 || o.name.charAt(1) < '0' || o.name.charAt(1) > '9') {
          if (fui.m_objs == null) {
            fui.m_objs = new ObjectMap<String, GNode>();
          }
          fui.m_objs.put(o.name, csp);
        }

        if (csp.m_fui.m_relations != null)
          csp.m_fui.m_relations.endLock();
      }

      // Kept separate from the first loop, so every child already exists and sits in
      // fui.m_children before any child's relations, gears and afterFuiNode run.
      for (int i = 0; i < data.children.length; i++) {
        GNode csp = fui.m_children.get(i);
        GNodeAttrItem childAttr = data.children[i];

        csp.m_fui.setupRelations(childAttr.relationList, fui);
        csp.m_fui.setupGears(childAttr.gearList, fui);
        JsonValue config = null;
        if (childAttr.customData != null) {
          config = childAttr.customData.jsonValue;
        }
        csp.afterFuiNode(config);
      }
    }

    // The component's own parts are set up only after its children. setupControllers may already
    // fire onChangeController for each controller's first page.
    setupRelations(data.relationList, fui);
    setupTransitions(data.transitionList);
    setupControllers(data.controllerList);

    //语言
    if (data.children != null) {
      // Language entries are looked up first by the package item url, then by child name. Children
      // without an entry are left as they are.
      ObjectMap<String, GStage.LanguageNodeInfo> map = fui.m_stage.m_languageConfig.get(item.url);
      if (map != null) {
        for (int i = 0; i < data.children.length; i++) {
          GNode child = fui.m_children.get(i);
          GNodeAttrItem childAttr = data.children[i];
          GStage.LanguageNodeInfo info = map.get(childAttr.name);
          if (info != null) {
            child.handleLanguage(info, true);
          }
        }
      }
    }

    // maskId is an index into m_children, and -1 means no mask from data. Then the legacy "mask"
    // entry in customJson is tried.
    if (data.maskId != -1) {
      fui.m_maskNode = fui.m_children.get(data.maskId);
      fui.m_maskNode.setShaderId("alpha_test");
      fui.m_maskReversed = data.reversedMask;
    }
    else if (data.customJson != null) {    //旧的customData的方式，可以兼容
      JsonValue maskL = data.customJson.get("mask");
      if (maskL != null) {
        // An array of names moves each named child under a new GNode, which becomes the mask. That
        // GNode is added as the last child, so the afterFuiFinish loop also reaches it.
        if (maskL.isArray()) {
          String[] maskArr = maskL.asStringArray();
          GNode tmpMask = new GNode();
          fui.addChild(tmpMask);
          for (int i = 0; i < maskArr.length; i++) {
            String maskNodeId = maskArr[i];
            GNode maskNode = childByName(fui, maskNodeId);
            maskNode.setShaderId("alpha_test");
            maskNode.switchParent(tmpMask);
          }
          fui.m_maskNode = tmpMask;
        }
        else {
          // A single name makes that child the mask, and the alpha_test shader goes on its
          // children rather than on the child itself.
          String maskNodeId = maskL.asString();
          fui.m_maskNode = childByName(fui, maskNodeId);
          if (fui.m_maskNode != null && fui.m_maskNode instanceof GNode) {
            for (GNode node : fui.m_maskNode.m_children) {
              node.setShaderId("alpha_test");
            }
          }
        }

        fui.m_maskReversed = data.customJson.getBoolean("maskReversed", false);
      }
    }

    // Runs last, once children, relations, controllers, language and mask are all in place.
    for (int i = 0; i < fui.m_children.size; i++) {
      GNode csp = fui.m_children.get(i);
      csp.afterFuiFinish();
    }
  }

  /**
   * The first child of fui named name, default names such as "n3" included (m_objs leaves those
   * out); null if there is none.
   */
  private static GNode childByName(GNode fui, String name) {
    for (int i = 0; i < fui.m_children.size; i++) {
      if (name.equals(fui.m_children.get(i).m_name)) return fui.m_children.get(i);
    }
    return null;
  }

  /**
   * Only the first controller list is used; any later call returns early.
   */
  void setupControllers(ControllerData[] cs) {

    if (cs == null) {
      return;
    }

    if (m_controllers != null) {
      return;
    }

    m_controllers = new Controllers(m_owner, cs);
  }

  /**
   * The listener is returned so the caller can keep it for removeControllerListener, which removes
   * by identity, not by equals.
   */
  public ControllerListener addControllerListener(ControllerListener l) {
    if (m_controllerListener == null) {
      m_controllerListener = new Array<ControllerListener>(true, 4, ControllerListener.class);
    }
    m_controllerListener.add(l);
    return l;
  }

  public void removeControllerListener(ControllerListener l) {
    if (m_controllerListener != null) {
      m_controllerListener.removeValue(l, true);
    }
  }

  public void addTransitionListener(TransitionListener l) {
    if (m_transitionListener == null) {
      m_transitionListener = new Array<TransitionListener>(true, 4, TransitionListener.class);
    }
    m_transitionListener.add(l);
  }

  public void removeTransitionListener(TransitionListener l) {
    if (m_transitionListener != null) {
      m_transitionListener.removeValue(l, true);
    }
  }

  /**
   * Passes each transition event to every listener in the order they were added.
   */
  void onTransitionEvent(TransitionItem item, String gearUrl) {
    if (m_transitionListener != null) {
      for (int i = 0; i < m_transitionListener.size; i++) {
        m_transitionListener.get(i).onEvent(item, gearUrl);
      }
    }
  }

  void onRelationChange(RelationItem relation) {
    if (m_gears != null) {
      m_gears.onRelationChange(relation);
    }
  }


  /**
   * Forwards with delay 0 and times -1.
   */
  public void playTransition(String transName) {
    if (m_transitions != null) {
      m_transitions.play(transName, 0, -1);
    }
  }

  public void playTransition(String transName, float delay, int times) {
    if (m_transitions != null) {
      m_transitions.play(transName, delay, times);
    }
  }

  public void stopTransition(String transName) {
    if (m_transitions != null) {
      m_transitions.stop(transName);
    }
  }

  public void stopAllTransition() {
    if (m_transitions != null) {
      m_transitions.stopAll();
    }
  }

  /**
   * evt is the flag given to setPage or setPageId; the overloads without it pass true.
   */
  public interface ControllerListener {
    public void onControllerChange(GNode component, String controllerName, int controllerIndex, String pageName, int pageIndex, boolean evt);
  }

  public interface TransitionListener {
    public void onEvent(TransitionItem item, String gearUrl);
  }
}
