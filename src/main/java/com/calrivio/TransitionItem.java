/*
 * Runs as a finite action on its owner node and drives a set of TrackActions. Each track targets
 * the owner or one of the owner's children, chosen by index. step scales time by the container's
 * time scale, uses up any delay and then starts the tracks, advances m_passTime up to the total
 * duration, and steps each running track. When every track has finished, the transition restarts
 * for another repeat or reports completion to the container. It also listens for disposal of child
 * targets so that tracks stop referring to them.
 */
package com.calrivio;

import com.calrivio.tween.Action;
import com.calrivio.tween.FiniteAction;

/**
 * 动画
 */
public class TransitionItem extends FiniteAction implements GNode.DisposeListener {

    Transitions m_container;
    GNode m_owner;
    String m_name;

    boolean m_isAutoPlay;
    float m_autoPlayDelay;
    int m_autoPlayTimes;
    float m_duration;
    boolean m_isAllFinish = false;
    TrackAction[] m_tracks;


    public TransitionItem(Transitions container, GNode owner, String name) {
        m_name = name;
        m_owner = owner;
        m_container = container;
    }

    /**
     * Tracks of a disposed node lose their target, and step and startAllTrack skip tracks that
     * have no target.
     */
    @Override
    public void onNodeDispose(GNode node) {
        for (int i = m_tracks.length - 1; i >= 0; --i) {
            TrackAction track = m_tracks[i];
            if (track.target == node) {
                track.target = null;
                track.m_items = null;
            }
        }
    }

    /**
     * Unregisters from each live target before the tracks are dropped, so later disposals do not
     * call back into this item.
     */
    public void destroyTracks() {
        if (m_tracks != null) {
            for (int i = 0; i < m_tracks.length; ++i) {
                TrackAction track = m_tracks[i];
                if (track.target != null) {
                    track.target.removeDisposeListener(this);
                    track.target = null;
                    track.m_items = null;
                }
            }
            m_tracks = null;
        }
    }

    void initWithData(TransitionData tdata) {
        m_isAutoPlay = tdata.autoPlay;
        m_autoPlayDelay = tdata.autoPlayDelay;
        m_autoPlayTimes = tdata.autoPlayTimes;
        m_duration = tdata.totalDuration;
        m_tracks = new TrackAction[tdata.tracks.length];
        for (int i = 0; i < tdata.tracks.length; ++i) {
            TrackData data = tdata.tracks[i];
            TrackAction track = new TrackAction();
            track.initWith(data);
            // A targetId of -1 means the owner; any other value indexes the owner's children.
            if (data.targetId == -1) {
                track.target = m_owner;
            } else {
                track.target = m_owner.m_children.items[data.targetId];
            }

            m_tracks[i] = track;
        }

        // Dispose listeners are registered once per child id in targetIds, apart from track
        // creation.
        for (int i : tdata.targetIds) {
            if (i != -1) {
                m_owner.m_children.get(i).addDisposeListener(this);
            }
        }
    }


    @Override
    public void step(float deltaT) {
        // Does nothing until an object is bound and m_running is positive.
        if (m_object == null || m_running <= 0) {
            return;
        }
        if (m_tracks == null) {
            return;
        }

        // For example, a time scale of 0.5 turns a 0.2 s frame into 0.1 s.
        deltaT *= m_container.m_timeScale;
        // Delay is used up first. The frame in which it runs out starts the tracks but does not
        // advance m_passTime.
        if (m_delayt > 0) {
            m_delayt -= deltaT;
            if (m_delayt <= 0) {
                m_delayt = 0;
                startAllTrack();
            }
            return;
        }

        while (m_running == 1 && deltaT > 0) {
            m_passTime += deltaT;
            if (m_passTime >= m_duration) {
                // Clamping means tracks never see a time past the total duration; with a duration
                // of 1.0, 0.95 plus 0.1 gives 1.0.
                m_passTime = m_duration;
                deltaT = m_passTime - m_duration;
            } else {
                deltaT = 0;
            }


            // Assumed finished until a running track is still not at state -1. Tracks that are not
            // running, or have no target, do not hold the transition open.
            m_isAllFinish = true;
            for (int i = 0; i < m_tracks.length; i++) {
                TrackAction track = m_tracks[i];
                if (track.target == null) {
                    continue;
                }
                if (track.m_runState == 1) {
                    track.step(this, m_passTime);
                    if (track.m_runState != -1) {
                        m_isAllFinish = false;
                    }
                }
            }

            if (m_isAllFinish) {
                m_repeatIndex++;
                // An m_repeatCount of -1 repeats forever. Otherwise the index is reset and the
                // container is notified once the count is reached.
                if (m_repeatCount == -1 || m_repeatIndex < m_repeatCount) {
                    m_running = 1;
                    start();
                } else {
                    m_repeatIndex = 0;
                    m_running = 0;
                    m_container.onTransitionComplete(this);
                }
            }
        }
    }

    /**
     * Reports whether the last step found every track finished.
     */
    @Override
    public boolean isRunToEnd() {
        return m_isAllFinish;
    }

    void startAllTrack() {
        for (int i = 0; i < m_tracks.length; i++) {
            TrackAction track = m_tracks[i];
            if (track.target != null) {
                track.start();
            }
        }
    }

    @Override
    public Action start() {
        // Resetting m_passTime matters because step also calls start for each repeat.
        m_passTime = 0;
        m_running = 1;
        onStart();
        return this;
    }

    @Override
    public void onStart() {
        m_isAllFinish = false;
        // When a delay is pending, the tracks are started later by step once the delay runs out.
        if (m_delayt == 0) {
            startAllTrack();
        }
    }

    public void checkAutoPlay() {
        if (m_isAutoPlay) {
            this.play(m_autoPlayDelay, m_autoPlayTimes);
        }
    }

    /**
     * @param delayt 延迟时间
     * @param times  [0,int]  ,  1:一次
     */
    public void play(float delayt, int times) {
        // Removing the action first makes a replay restart it instead of running it twice on the
        // owner.
        m_owner.removeAction(this);
        m_owner.runAction(this.delay(delayt)
                .repeat((times == 1 ? 0 : times)));
    }

    @Override
    public void destroy() {
        super.destroy();
        if (m_tracks != null) {
            for (int i = 0; i < m_tracks.length; ++i) {
                // Only Shake tracks get an explicit destroy here.
                if (m_tracks[i].m_actionType == TrackActionType.Shake) {
                    m_tracks[i].destroy();
                }
            }
        }
    }

    /**
     * Passes the finished track's event key to the target's fui when it has one.
     */
    void onActionFinish(ActionItem track, GNode obj) {
        if (obj.m_fui != null) {
            obj.m_fui.onTransitionEvent(this, track.m_eventKey);
        }
    }

    //滚动到开始帧
    public void gotoStartFrame() {
        for (int i = 0; i < m_tracks.length; i++) {
            TrackAction track = m_tracks[i];
            if (track.target != null) {
                // Applies each targeted track's first item to its node, which requires every such
                // track to have at least one item.
                track.m_items[0].onStart(track.target);
            }
        }
    }
}
