/*
 * Drives one parking slot in the merge grid: it shows the parked plane sprite and its index label,
 * and swaps the background sprites for light sprites when highlighted. It also owns a "phantom"
 * copy of the plane on the top layer that follows the finger while dragging. Touch callbacks ask
 * the park layer whether a drag may start, then report drag start, drag end or click back to it.
 * Short-lived extra sprites animate merges, swaps, recalls and one-key placement. init must run
 * after afterFuiNode and before any other use, because it sets the position, config and phantom
 * the rest of the code reads.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.GNode;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.TouchEvent;
import com.calrivio.TouchListener;
import com.calrivio.tween.Action;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.ui.TopLayer;

public class ParkItemNode extends GNode implements TouchListener {
    final String TAG = "ParkItemNode";
    /**
     * Owning park layer; it decides whether a drag may start and handles drops and clicks.
     */
    private ParkLayer m_parkLayer;
    private TopLayer m_topLayer;
    private IntMap<JsonMeta.PlaneMeta> m_planeConfig;
    private GTextField m_textIndex;
    public GSprite m_plane;
    /**
     * Drag ghost parented to the top layer rather than this node, so it can be moved freely in
     * world coordinates while the real plane stays in the slot.
     */
    public GSprite m_phatom;
    private GSprite m_flag;
    private GSprite m_bg1;
    private GSprite m_bg2;
    private GSprite m_Light1;
    private GSprite m_Light2;
    /**
     * World position of the m_bg1 child; it is the home spot every phantom animation returns to.
     */
    public Vector2 m_worldPos;
    private boolean m_allowDrag;
    public boolean m_isDragging;
    /**
     * Scale of the current plane's stop image; hidePhatom restores the phantom to it.
     */
    private float m_stopScale;
    int m_parkId = -1;
    /**
     * -1 means the slot holds no plane.
     */
    int m_planeId = -1;
    /**
     * Non-null while this slot's plane is out fighting; updatePlaneAlpha then dims the parked
     * copy.
     */
    FightingPlane m_fightingPlane;

    public ParkItemNode() {

    }

    @Override
    public void afterFuiNode(JsonValue value) {
        // The plane and index stay hidden until showPlane, so a freshly built slot looks empty.
        setTouchListener(this);
        m_plane = getChild("m_plane");
        m_plane.setVisible(false);
        m_textIndex = getChild("m_textIndex");
        m_textIndex.setVisible(false);
        m_bg1 = getChild("m_bg1");
        m_bg2 = getChild("m_bg2");
        m_Light1 = getChild("m_Light1");
        m_Light2 = getChild("m_Light2");
        m_flag = getChild("m_flag");
        hideFlag();
    }

    public void hideFlag() {
        if(m_flag != null) {
            m_flag.setVisible(false);
        }
    }

    public void showFlag() {
        util.logDebug(TAG,"showFlag");
        if(m_flag != null){
            m_flag.setVisible(true);
            m_flag.runAction(tw.Sequence(
                tw.ScaleTo(0.2f,1.2f, EaseType.QuadOut),
                tw.ScaleTo(0.1f,1f, EaseType.QuadIn),
                tw.ScaleTo(0.2f,1.15f,EaseType.QuadOut),
                tw.ScaleTo(0.1f,1.0f,EaseType.QuadIn),
                tw.Callback((action)->{
                    m_flag.setVisible(false);
                })
            ));
        }
    }

    /**
     * Lights and backgrounds are toggled as a pair, so exactly one of the two looks is visible.
     */
    public void hideLigh() {
        m_Light1.setVisible(false);
        m_Light2.setVisible(false);
        m_bg1.setVisible(true);
        m_bg2.setVisible(true);
    }


    public void showLigh() {
        m_Light1.setVisible(true);
        m_Light2.setVisible(true);
        m_bg1.setVisible(false);
        m_bg2.setVisible(false);
    }

    public void init(int parkId,ParkLayer parkLayer, TopLayer topLayer) {
        m_parkId = parkId;
        m_parkLayer = parkLayer;
        m_topLayer = topLayer;
        // m_worldPos and m_planeConfig must be set before createPhatomImg, which positions the
        // phantom and looks up its config.
        m_worldPos = getChild("m_bg1").getWorldPosition();
        m_planeConfig = ((JsonMeta)m_stage.m_metadata).m_planeConfig;
        // Plane id 1 only seeds the phantom's texture; setPlane replaces it when a real plane
        // arrives.
        m_phatom = createPhatomImg(1);
    }

    /**
     * Re-reads the world position after the slot may have been moved; the m_plane check means this
     * does nothing before afterFuiNode has run.
     */
    public void setWorldPos() {
        if(m_plane != null) {
            m_worldPos = getChild("m_bg1").getWorldPosition();
        }
    }

    public void setPlane(int planeId) {
        // Clearing only resets the id and leaves the textures as they were; callers hide the
        // sprites themselves, as clearPlane does.
        if(planeId == -1) {
            m_planeId = planeId;
            return;
        }
        // Setting the same id again skips the texture reload. For example, with 3 parked,
        // setPlane(3) does nothing and setPlane(4) retextures both the plane and the phantom.
        if(m_planeId != planeId) {
            m_planeId = planeId;
            JsonMeta.PlaneMeta planeMeta = m_planeConfig.get(m_planeId);
            m_plane.setTextureWithName("main/img/plane/" + planeMeta.stopImg);
            m_plane.setScale(planeMeta.stopScale);
            m_phatom.setTextureWithName("main/img/plane/" + planeMeta.stopImg);
            m_phatom.setScale(planeMeta.stopScale);
            m_stopScale = planeMeta.stopScale;
            m_textIndex.setText(String.valueOf(m_planeId));
        }
    }

    /**
     * Builds a hidden, centred sprite of the plane's stop image on the top layer at the slot's
     * world position. It overwrites m_stopScale as a side effect, so the last created sprite
     * decides the restore scale.
     */
    private GSprite createPhatomImg(int planeId) {
        JsonMeta.PlaneMeta planeMeta = m_planeConfig.get(planeId);
        GSprite gSprite = new GSprite("main/img/plane/" + planeMeta.stopImg);
        m_topLayer.addChild(gSprite);
        gSprite.setVisible(false);
        gSprite.setScale(planeMeta.stopScale);
        gSprite.setPivotXY(0.5f,0.5f,true);
        gSprite.setPosition(m_worldPos);
        m_stopScale = planeMeta.stopScale;
        return gSprite;
    }

    public void showPlane(){
        m_plane.setVisible(true);
        m_textIndex.setVisible(true);
        updatePlaneAlpha();
    }

    public void hidePlane() {
        m_plane.setVisible(false);
        m_textIndex.setVisible(false);
    }

    /**
     * Fully resets the slot: id, visible plane, phantom and highlight.
     */
    public void clearPlane(){
        setPlane(-1);
        hidePlane();
        hidePhatom(false);
        hideLigh();
    }

    /**
     * The phantom is nudged 5 up and scaled by 0.05 as touch feedback when a drag starts.
     */
    public void showPhatomHit() {
        showPhatom();
        m_phatom.runAction(tw.MoveByS(0.1f,0,-5));
        m_phatom.runAction(tw.ScaleByS(0.1f,0.05f));
    }

    public void showPhatom() {
        m_phatom.setPosition(m_worldPos);
        m_phatom.setVisible(true);
    }

    public void hidePhatom(boolean animation) {
        // Running moves are stopped first so that an earlier animation cannot keep moving the
        // phantom after it has been reset.
        m_phatom.stopAllActions();
        if (!animation) {
            m_phatom.setVisible(false);
            m_phatom.setPosition(m_worldPos);
            m_phatom.setScale(m_stopScale);
            return;
        }
        // Two separate actions are started; the lambda in the second one resets scale, visibility
        // and position once the move back home finishes.
        m_phatom.runAction(tw.ScaleTo(0.3f,m_stopScale));
        m_phatom.runAction(tw.Sequence(tw.MoveTo(0.3f,m_worldPos.x,m_worldPos.y), tw.Callback((action)->{
            m_phatom.setScale(m_stopScale);
            m_phatom.setVisible(false);
            m_phatom.setPosition(m_worldPos);
        })));
    }

    @Override
    public boolean onTouchDown(TouchEvent event) {
        // Permission is cached for the whole touch, so move, up and cancel follow the decision
        // made here.
        m_allowDrag = m_parkLayer.allowDrag(this);
        // Returns true even when dragging is refused, so the touch is still claimed and onTouchUp
        // reports it as a click.
        if(!m_allowDrag)
            return true;
        showPhatomHit();
        m_isDragging = true;
        updatePlaneAlpha();
        m_parkLayer.onDragBegan(this);

        return true;
    }

    @Override
    public void onTouchUp(TouchEvent event) {
        if(m_allowDrag)
            onDragEnded(event);
        else
            m_parkLayer.onClickPark(this);
    }

    @Override
    public void onTouchCancel(TouchEvent event) {
        // A cancelled drag ends like a release, so the layer is still told the drag ended; a
        // cancelled touch on a slot that cannot be dragged is no click.
        if(m_allowDrag)
            onDragEnded(event);
    }

    @Override
    public void onTouchMove(TouchEvent event) {
        // The phantom follows the finger by the per-event deltas, in world space on the top layer.
        if(m_allowDrag)
            m_phatom.addXY(event.deltaX,event.deltaY);
    }

    @Override
    public boolean hitPoint(float stageX, float stageY) {
        // The stage point is mapped into this node's local space before the box test.
        Vector2 vec = m_transform.worldTransform.applyInverseTemp(stageX,stageY);
        float localX = vec.x;
        float localY = vec.y;
        // Only a box from 15 to 100 on both axes counts as a hit; x at exactly 100 misses, while y
        // at 100 hits. Local (50, 50) hits and (10, 50) misses.
        return localX >= 15 && localX < 100 && localY >= 15 && localY <= 100;
    }

    private void onDragEnded(TouchEvent touch) {
        if(m_allowDrag) {
            m_isDragging = false;
            // The park id and phantom are passed on so the layer can work out the drop target from
            // where the phantom ended up.
            m_parkLayer.onDragEnded(m_parkId,touch,m_phatom);
        }
    }


    void showMoveToEmptyAction(ParkItemNode targetPark) {
        // The phantom starts at the other slot and travels here, while the real plane shows at
        // half alpha until it arrives.
        m_phatom.setPosition(targetPark.m_worldPos);
        m_phatom.setVisible(true);
        showPlane();
        m_plane.setAlpha(0.5f);
        m_phatom.runAction(tw.Sequence(tw.MoveTo(0.2f,m_worldPos.x,m_worldPos.y,
            EaseType.SineOut),tw.Callback((action)->{
            hidePhatom(false);
            m_plane.setAlpha(1.0f);
        })));
    }

    void showMergeAction(int newPlaneId, Runnable doneCallback) {
        // A temporary sprite of the merged plane and the existing m_plane move 40 units in
        // opposite directions and then come back. The particle burst and doneCallback fire only
        // when m_plane's sequence ends.
        GSprite showPlane = createPhatomImg(newPlaneId);
        showPlane.setVisible(true);
        Action action1 = tw.Sequence(tw.MoveBy(0.2f,40f,0)
        ,tw.Shake(0.15f,5,5),
            tw.MoveBy(0.1f,-40f,0),
            tw.RemoveSelf()
        );
        showPlane.runAction(action1);
        m_plane.stopAllActions();
        // m_plane is a child of this node, so the world home position is converted to local
        // coordinates before it is used as the return point.
        Vector2 curPos = convertToLocal(m_worldPos.x,m_worldPos.y);
        m_plane.setPosition(curPos);
        Action action2 = tw.Sequence(tw.MoveBy(0.2f,-40f,0)
            ,tw.Shake(0.15f,5,5),
            tw.MoveTo(0.1f,curPos.x,curPos.y),
            tw.Callback(action -> {
                m_topLayer.addGParticle(m_worldPos,"starBomb");
                if(doneCallback != null)
                    doneCallback.run();
            }));
        m_plane.runAction(action2);
    }
    void showMoveToFightAction() {
    }

    void showSwitchAction(ParkItemNode parkItemNode,Runnable doneCallback) {
        // A throwaway copy of this slot's plane flies in from the other slot. The drag phantom is
        // reset at once, and doneCallback runs before the copy removes itself.
        GSprite phatom2 = createPhatomImg(m_planeId);
        phatom2.setPosition(parkItemNode.m_worldPos);
        phatom2.setVisible(true);
        hidePhatom(false);
        Action action1 = tw.Sequence(
            tw.MoveTo(0.3f,m_worldPos.x, m_worldPos.y),
            tw.ScaleBy(0.15f,0.18f),
            tw.ScaleBy(0.15f,-0.18f),
            tw.Callback(action -> {
                m_plane.setAlpha(1.0f);
                if(doneCallback != null)
                    doneCallback.run();
            }),
            tw.RemoveSelf()
        );
        phatom2.runAction(action1);
    }

    public void showRcallAction() {
        // Needs m_fightingPlane to be set; the callback clears it, which lets updatePlaneAlpha
        // return the parked plane to full alpha.
        Vector2 planeWorldPos = m_fightingPlane.getWorldPosition();
        GSprite gSprite = createPhatomImg(m_planeId);
        gSprite.setPosition(planeWorldPos);
        gSprite.setVisible(true);

        gSprite.runAction(tw.Sequence(tw.MoveTo(0.2f,m_worldPos.x,m_worldPos.y),
            tw.Callback((action)->{
                gSprite.setVisible(false);
                m_fightingPlane = null;
                updatePlaneAlpha();
            }),
            tw.RemoveSelf()
            ));
    }

    public void showMoveToDestoryAction() {

    }

    /**
     * The parked plane is dimmed to 0.5 while it is out fighting or being dragged, and shown at
     * full alpha otherwise.
     */
    public void updatePlaneAlpha() {
        if(m_fightingPlane != null)
            m_plane.setAlpha(0.5f);
        else {
            if (m_isDragging) {
                m_plane.setAlpha(0.5f);
            } else
                m_plane.setAlpha(1);
        }
    }

    public void showOneKeyAction(float startX,float startY) {
        m_plane.setAlpha(0.5f);
        m_plane.setVisible(true);
        m_phatom.setVisible(true);

        // Duration scales with straight-line distance at 900 units per second of travel time. For
        // example, a start 450 units away gives dist / 900 = 0.5.
        float dist = (float) Math.sqrt(Math.pow(m_worldPos.x - startX,2) + Math.pow(m_worldPos.y - startY,2));
        float time = dist / 900.0f;

        m_phatom.runAction(tw.Sequence(tw.MoveFromTo(time,startX, startY, m_worldPos.x,m_worldPos.y),
            tw.Callback((action)->{
            hidePhatom(false);
            m_plane.setAlpha(1.0f);
            m_textIndex.setVisible(true);
        })));

    }

}
