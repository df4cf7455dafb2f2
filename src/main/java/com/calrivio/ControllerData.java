/*
 * Reads one controller definition from a ByteBuffer that is laid out in three blocks: block 0
 * holds the name and a flag, block 1 the pages, block 2 the actions. Page keys are stored as
 * strings and parsed to ints. ControllerItem later takes pageNames, pageKeyToIds and pageNameIds
 * by reference, so these arrays and maps are shared with it rather than copied.
 */
package com.calrivio;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectIntMap;

class ControllerData {

  int selectedId;
  String name;
  int[] pageKeys;
  String[] pageNames;
  IntIntMap pageKeyToIds;
  ObjectIntMap<String> pageNameIds;
  boolean autoRadioGroupDepth;
  ControllerAction[] actions;

  void initWithBuffer(ByteBuffer buffer) {
    int nextPos, j;
    String page;
    ControllerAction action;

    // The start position is kept so that each seek can be given it with a block index (0, 1, 2);
    // each block is then reached from that start, whatever was read before it.
    int beginPtr = buffer.getPosition();

    buffer.seek(beginPtr, 0);

    name = buffer.readS();
    autoRadioGroupDepth = buffer.readBool();

    buffer.seek(beginPtr, 1);

    int pageCount = buffer.readShort();
    // With no pages selectedId stays -1, which tells ControllerItem not to select a page. With
    // pages it is 0, so the first page gets selected.
    selectedId = -1;
    if (pageCount > 0) {
      selectedId = 0;
      pageKeys = new int[pageCount];
      pageNames = new String[pageCount];
      pageKeyToIds = new IntIntMap(pageCount);
      pageNameIds = new ObjectIntMap<String>(pageCount);

      for (int i = 0; i < pageCount; i++) {
        page = buffer.readS();
        // A null or empty key leaves pageKeys[i] at 0 and adds no map entry. A non-numeric key
        // makes Integer.parseInt throw NumberFormatException.
        if (page != null && !page.isEmpty()) {
          pageKeys[i] = Integer.parseInt(page);
          pageKeyToIds.put(pageKeys[i], i);

        }
        pageNames[i] = buffer.readS();
        // If two pages share a name, the later index overwrites the earlier one in pageNameIds.
        pageNameIds.put(pageNames[i], i);
      }
    }

    buffer.seek(beginPtr, 2);

    int actionCount = buffer.readShort();
    if (actionCount > 0) {
      actions = new ControllerAction[actionCount];
      for (int i = 0; i < actionCount; i++) {

        // Each action record starts with its length, so nextPos is the record's end. For example,
        // a length of 20 read with the position then at 100 gives 120. The setPosition after the
        // read jumps there, whatever the fields before it consumed.
        nextPos = buffer.readShort();
        nextPos += buffer.getPosition();

        //--------------------------begin read-------------------------
        int type = buffer.readByte();

        action = new ControllerAction();
        action.type = type;
        actions[i] = action;

        int cnt = buffer.readShort();
        if (cnt > 0) {
          action.fromPages = new int[cnt];
          for (j = 0; j < cnt; j++) {
            page = buffer.readS();
            if (page != null && !page.isEmpty()) {
              action.fromPages[j] = Integer.parseInt(page);
            }
          }
        }

        cnt = buffer.readShort();
        if (cnt > 0) {
          action.toPages = new int[cnt];
          for (j = 0; j < cnt; j++) {
            page = buffer.readS();
            if (page != null && !page.isEmpty()) {
              action.toPages[j] = Integer.parseInt(page);
            }
          }
        }

        // Type 0 carries transition fields. Every other type carries a target object, controller
        // and page, and targetPage stays 0 when its key is empty.
        if (type == 0) {
          action.transitionName = buffer.readS();
          action.playTimes = buffer.readInt();
          action.delay = buffer.readFloat();
          action.stopOnExit = buffer.readBool();
        }
        else {
          action.objectId = buffer.readS();
          action.controllerName = buffer.readS();
          page = buffer.readS();
          if (page != null && !page.isEmpty()) {
            action.targetPage = Integer.parseInt(page);
          }
        }

        //---------------------------end read----------------------
        buffer.setPosition(nextPos);
      }
    }
  }

  /**
   * Plain holder; which fields are filled depends on type, as read in initWithBuffer.
   */
  static class ControllerAction {
    int type;
    int[] fromPages;
    int[] toPages;
    String transitionName;
    int playTimes;
    float delay;
    boolean stopOnExit;
    String objectId;
    String controllerName;
    int targetPage;
  }
}
