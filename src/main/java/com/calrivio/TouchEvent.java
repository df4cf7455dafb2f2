/*
 * Holds one node's touch registration, which TouchEventManager fills with order, position and
 * pointer data while it dispatches to the listener. setEnabled and cancel both clear isDown and
 * call the listener's onTouchCancel, but only when the event was pressed. This keeps listeners
 * from waiting for a release that will not come.
 */
package com.calrivio;

/**
 * Touch事件结构,用于处理最后响应通知以及递归结构优化，
 */
public class TouchEvent {
	public GNode target = null; ////触发的节点对象
	public int priority = 0; ////深度优先排序号，值越大越先处理
	/**
	 * 0 means the event belongs to no scroll view; a larger value names the view whose rectangle
	 * limits it.
	 */
	public int viewOrder = 0; //scroll嵌套优化
	/**
	 * Index in the manager's sorted list of the last event that has the same viewOrder.
	 */
	public int nextViewIndex = 0;

	public float x = 0; // 当前触摸位置
	public float y = 0;
	public float deltaX = 0; // 检查delta位置，以便实现拖动
	public float deltaY = 0;

	public int pointId = 0; // 触发的id
	public int buttonId = 0; // button
	public boolean enabled = true;
	/**
	 * When true, an event that is already pressed ignores further pointers.
	 */
	public boolean isSingle = true;
	/**
	 * isDown 状态由事件管理器维护，需要和 enabled 一起判断
	 */
	public boolean isDown = false;

	public boolean isSwallow = false; //////是否停止
	public boolean disposed = false;
	public boolean isView = false;
	public boolean viewScrolling = false;
	public boolean isMask = false;

	TouchListener listener = null;

	@Override
	public String toString() {
		return "pointId=" + this.pointId + ", x=" + this.x + ", y=" + this.y + ", deltaX=" + this.deltaX + ", deltaY=" + this.deltaY;
	}

	public void setEnabled(boolean value) {
		if (this.enabled != value) {
			this.enabled = value;
			// Disabling a pressed event cancels it right away.
			if (!this.enabled && this.isDown) {
				this.isDown = false;
				if (this.listener != null)
					this.listener.onTouchCancel(this);
			}
		}
	}

	public void cancel() {
		if (this.isDown) {
			this.isDown = false;
			if (this.listener != null)
				this.listener.onTouchCancel(this);

		}

	}
}
