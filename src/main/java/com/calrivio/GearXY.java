/*
 * Keeps one x,y position for each controller page of a node and moves the node to the position of
 * the page being applied. The constructor fills every page with a default, which is the data's
 * default value or else the owner's current position, and then overwrites the pages listed in the
 * data. applyPageState either sets the position at once or retargets and runs a shared move tween.
 * onRelationChange sends every stored page position through the relation item, so that positions
 * for pages not on screen also follow layout changes.
 */
package com.calrivio;

import com.calrivio.tween.Action;
import com.calrivio.tween.tw;

/**
 * 坐标位置变化组件
 */
class GearXY extends GearItem {
	/**
	 * Scratch attributes shared by every instance, so relation recalculation allocates nothing;
	 * their contents matter only during one onRelationChange call.
	 */
	static RelationAttr s_lastTempAttr = new RelationAttr();
	static RelationAttr s_curTempAttr = new RelationAttr();

	int m_pageId; // 最后一次控制者的page
	/**
	 * Rows are indexed by page id: [i][0] is x and [i][1] is y.
	 */
	float[][] m_values;

	Action m_action;

	GearXY(GearData data, GNode owner) {
		super(data);

		m_pageId = -1;
		m_values = new float[m_pageCount][2];

		float defaultX = owner.getX();
		float defaultY = owner.getY();
		if (data.defaultValue != null) {
			defaultX = ((GearData.GearXY) data.defaultValue).x;
			defaultY = ((GearData.GearXY) data.defaultValue).y;
		}

		for (int i = 0; i < m_values.length; i++) {
			m_values[i][0] = defaultX;
			m_values[i][1] = defaultY;
		}

		if (data.valueList != null) {
			for (int j = 0; j < data.pageIdList.length; j++) {
				int pageId = data.pageIdList[j];
				GearData.GearXY v = (GearData.GearXY) data.valueList[j];
				// Ids of -1 or past the page count are skipped; with 3 pages, an id of 5 leaves
				// the defaults in place.
				if (pageId < m_values.length && pageId != -1) {
					m_values[pageId][0] = v.x;
					m_values[pageId][1] = v.y;
				}
			}
		}

		// The tween is built with a placeholder end of 0,0; applyPageState sets the real end
		// before each run.
		if (data.ease != null)
			m_action = tw.MoveTo(data.ease.duration, 0, 0, data.ease.easeType).delay(data.ease.delay);
	}

	@Override
	void applyPageState(GNode target, GNode fuiRoot, int pageId, boolean animate) {
		int lastPageId = m_pageId;
		m_pageId = pageId;

		if (m_values[pageId] != null) {
			// The tween is used only after some page has already been applied, so the first
			// application always places the node directly.
			if (m_action != null && lastPageId != -1 && animate) {
				m_action.setEndValue(m_values[pageId][0], m_values[pageId][1]);
				target.runAction(m_action);
			} else
				target.setXY(m_values[pageId][0], m_values[pageId][1]);
		}
	}

	@Override
	void onRelationChange(RelationItem item) {

		// Both scratch attributes start as copies of the item's current attribute, so calcWith
		// sees its other fields; only x and y are replaced for each page.
		RelationAttr lasAttr = s_lastTempAttr.set(item.m_curAttr);
		RelationAttr curAttr = s_curTempAttr.set(item.m_curAttr);

		// 将所有页的值按关系重新计算一遍
		for (int i = 0; i < m_values.length; i++) {
			if (m_values[i] == null)
				continue;

			lasAttr.x = m_values[i][0];
			lasAttr.y = m_values[i][1];
			curAttr.x = m_values[i][0];
			curAttr.y = m_values[i][1];

			item.calcWith(lasAttr, curAttr);
			m_values[i][0] = curAttr.x;
			m_values[i][1] = curAttr.y;
		}

		// 自适应结束 修改当前 attr 的值 用与影响观察者
		if (m_pageId != -1 && m_values[m_pageId] != null) {
			// Writing the current page's result back into the item's attribute passes the adjusted
			// position on to whatever reads that attribute next.
			item.m_curAttr.x = m_values[m_pageId][0];
			item.m_curAttr.y = m_values[m_pageId][1];

			// 如果有正在运行的action 则更新 action 的终点
			if (m_action != null && m_action.m_id != 0) {
				// 设置观察者的xy忽略控制 因为可能在缓动过程中由其他的关系对某个值进行要求改变
				item.m_ignoreUpdateXY = true;
				m_action.setEndValue(item.m_curAttr.x, item.m_curAttr.y);
			}
		}
	}

}
