/*
 * Adds up the nanoseconds between start() and logDebug() for each frame and counts the frames,
 * then takes and clears both totals once at least 1.1 seconds have passed since they were last
 * cleared.
 */
package com.snail.merge.space;

import com.calrivio.GStage;

public class FrameLog {
    private int m_runFrame;
    private int m_runTime;

    private long m_runTime0;
    private long m_lastTime;

    private final GStage m_stage;

    public FrameLog(GStage stage){
        m_stage = stage;

    }

    public void start(){
        m_runTime0 = System.nanoTime();
    }

    public void logDebug(){
        long now = System.nanoTime();
        m_runTime += now - m_runTime0;
        m_runFrame++;
        if(now - m_lastTime >= 1100000000L){//1.1秒
            m_lastTime = now;
            int time = m_runTime;
            int frame = m_runFrame;
            m_runTime = 0;
            m_runFrame = 0;
        }
    }
}
