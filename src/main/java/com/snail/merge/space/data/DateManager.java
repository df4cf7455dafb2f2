/*
 * Keeps a game clock in Unix seconds, fires daily and weekly rollovers, counts play time, and
 * stores a small record in libGDX Preferences, passed through the player's encryptString and
 * decryptString. Call load() first, so the stored time and the next-day and next-week boundaries
 * exist before any time is set. sendGetTimeRequest starts a one-second timer whose callback reads
 * the system clock into onGetTimeRespond, which seeds m_curTime. After that, onSecondTick advances
 * the clock by one each tick and saves once the interval runs out while data is dirty.
 * onEnterForeground zeroes the clock so the next sync recomputes offline time, and SoleData shares
 * this class's preferences and player.
 */
package com.snail.merge.space.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.Player;

import java.util.Calendar;

public class DateManager {

    /**
     * Ticks left before a dirty save is allowed; save() resets it to 10.
     */
    private int m_saveInterval = 10;
    private final Player m_player;
    private final Preferences m_prefs;
    private SoleData m_data;

    /**
     * Offset in seconds added to every time that onGetTimeRespond and onSecondTick pass to
     * setCurrentTime.
     */
    private long m_deltaSecond = 0;

    private boolean m_isDirty;

    private long m_curTime = 0;//当前时间戳
    private long m_lastSaveTime;//最后一次保存数据的时间戳
    private long m_nextNewDay;//次日0点的时间戳
    private long m_countdownNewDay;//到第二天0点的剩余时间
    private long m_nextNewWeek;//下周一0点的时间戳
    private long m_countdownNewWeek;//到下周一0点的剩余时间
    /**
     * Seconds from the last saved time to the first time set after load or onEnterForeground.
     */
    private int m_offlineTime;
    private long m_createDay;//游戏创建时刻

    private static final int FirstDayHour = 0;//加载时新一天开始的钟点
    private static final int NewDayHour = 0;//每天0点钟，算到第二天
    private static final int FirstMonday = 2;//周一（Calendar.DAY_OF_WEEK的值）
    private static final int SecsPerDay = 3600 * 24;

    public DateManager(Player player) {
        this.m_player = player;
        this.m_prefs = Gdx.app.getPreferences("SoleData");
        this.m_data = new SoleData();
    }

    public void load() {
        m_data.load();
        // Offline time is measured from the stored time.
        m_lastSaveTime = m_data.time;
        util.formatDate((int) m_data.time, "Y/M/D h:m:s");

        // Boundaries come from the stored time, not from now, so if the app was closed across a
        // midnight, the first setCurrentTime finds time past m_nextNewDay and runs onNewDay.
        m_nextNewDay = getNextNewDay(m_data.time, FirstDayHour);
        util.formatDate((int) m_nextNewDay, "Y/M/D h:m:s");

        m_nextNewWeek = getNextNewWeek(m_data.time, FirstDayHour);
    }

    /**
     * 设置一个1s的定时器，到时取本地系统时间
     */
    public void sendGetTimeRequest() {
        m_player.m_timer.setTimer(1f, () -> requestTime(), "sendGetTimeRequest");
    }

    void requestTime() {
        onGetTimeRespond(System.currentTimeMillis() / 1000);
    }

    void onGetTimeRespond(long serviceTime) {
        // Rejects any value below the same constant SoleData uses as its default time.
        if (serviceTime < 1555100000l) {
            return;//时间太小，忽略
        }

        if (this.m_curTime != 0 && this.m_curTime > serviceTime) {
            return;//时间不能倒退
        }

        // The local clock cannot run behind m_curTime, because the check above returns first.
        setCurrentTime(serviceTime + this.m_deltaSecond);
    }

    public void onSecondTick() {
        if (this.m_curTime != 0) {
            // Play time grows only after a first sync has made m_curTime nonzero.
            this.m_data.playTime++;
            this.setCurrentTime(this.m_curTime + 1 + this.m_deltaSecond);
        }

        // The countdown keeps falling while nothing is dirty, so after ten or more clean ticks the
        // first dirty tick saves at once.
        this.m_saveInterval--;
        if (this.m_isDirty && this.m_saveInterval <= 0) {
            this.m_saveInterval = 10;
            this.save();
        }
    }

    public void save() {
        this.m_lastSaveTime = m_data.time;
        this.m_data.save();
        this.m_prefs.flush();
        this.m_isDirty = false;
        this.m_saveInterval = 10;
    }

    /**
     * save时应该把时间也保存 就不走默认值
     */
    void setCurrentTime(long time) {
        // While the stored time still equals the default, nothing has been saved, so the last save
        // time is set to now and offline time comes out as 0.
        if (this.m_data.time == 1555100000l) {
            this.m_lastSaveTime = time;
        }

        // A zero m_curTime marks the first set after load or onEnterForeground, the only moment
        // offline time is measured.
        if (this.m_curTime == 0) {
            this.m_offlineTime = (int) (time - this.m_lastSaveTime);
        }

        // createTime takes the first synced time, not the stored default.
        if (this.m_data.createTime == 0) {
            this.m_data.createTime = time;
        }

        this.m_curTime = time;
        this.m_data.time = time;
        this.m_isDirty = true;

        m_player.setCurrentTime(time);

        // Countdowns are set before the rollover checks; onNewDay and onNewWeek recompute them
        // when a boundary has been crossed.
        this.m_countdownNewDay = this.m_nextNewDay - time;
        this.m_countdownNewWeek = this.m_nextNewWeek - time;

        // One call fires at most one day event however many midnights were missed, since the next
        // boundary is taken as the first midnight after m_curTime.
        if (time >= this.m_nextNewDay) {
            this.onNewDay();
        }

        if (time >= this.m_nextNewWeek) {
            this.onNewWeek();
        }
    }

    /**
     * Runs the rollover at once; the next boundary is still the coming midnight after m_curTime.
     */
    public void setToNewDay() {
        onNewDay();
    }

    private void onNewWeek() {
        this.m_nextNewWeek = this.getNextNewWeek(this.m_curTime, NewDayHour);
        this.m_countdownNewWeek = this.m_nextNewWeek - this.m_curTime;
    }

    private void onNewDay() {
        this.m_nextNewDay = this.getNextNewDay(this.m_curTime, NewDayHour);
        this.m_countdownNewDay = this.m_nextNewDay - this.m_curTime;

        m_player.onNewDay();
        m_player.m_eventDispatcher.dispatch(GameEvent.new_day_coming);
    }

    //给予一个时间戳，获取二天的0点
    private long getNextNewDay(long time, int dayClock) {
        // Calendar works in the default time zone, so midnight is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, dayClock);
        long newTime = calendar.getTimeInMillis() / 1000;
        // At 10:00 the truncated value is that morning's midnight, which is not later than time,
        // so one day is added; exactly at midnight also moves to the next day.
        if (time >= newTime) {
            newTime += SecsPerDay;
        }
        return newTime;
    }

    private long getNextNewWeek(long time, int dayClock) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, dayClock);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. For Wednesday 4 the gap is 7 - 4 + 2 = 5
        // days to Monday; on a Monday the check below adds seven days.
        int curWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        long newTime = calendar.getTimeInMillis() / 1000;

        if (curWeekDay == Calendar.SUNDAY) {//设置成下周一
            newTime += SecsPerDay;
        } else if (curWeekDay != FirstMonday) {
            newTime += SecsPerDay * (7 - curWeekDay + FirstMonday);
        }
        if (time >= newTime) {
            newTime += SecsPerDay * 7;
        }
        return newTime;
    }

    public void onEnterForeground() {
        this.m_curTime = 0;//同步到当前时间未返回之前，m_curTime值是错误的
        m_player.setCurrentTime(0);
        this.sendGetTimeRequest();
    }

    public int getOfflineTime() {
        return m_offlineTime;
    }

    public int getTotalPlayTime() {
        return m_data.playTime;
    }

    public void onEnterBackground() {
    }

    /**
     * Persisted as one comma-separated string under the key data: time, createTime, playTime,
     * loginTime, in that order.
     */
    class SoleData {
        long time = 1555100000l;
        long createTime = 0;
        int playTime = 0;
        long loginTime = 0;

        void load() {
            // The default is used when the key is absent; a record with fewer than four fields
            // throws ArrayIndexOutOfBoundsException.
            String data = m_player.decryptString(m_prefs.getString("data", "1555100000,0,0,0"));
            String[] s_data = data.split(",");
            this.time = Long.parseLong(s_data[0]);
            this.createTime = Long.parseLong(s_data[1]);
            this.playTime = Integer.parseInt(s_data[2]);
            this.loginTime = Long.parseLong(s_data[3]);
        }

        void save() {
            String data = m_player.encryptString(time + "," + createTime + "," + playTime + "," + loginTime);
            m_prefs.putString("data", data);
        }
    }
}
