/*
 * Settings dialog with music, privacy, producers and language controls. The constructor loads the
 * dialog layout and keeps the player and metadata from the stage. onShow looks up the child
 * widgets, shows the version, builds the language list and applies the stored music state. The
 * click handlers in initTouchEvents use the buttons that onShow looks up, so those lookups must
 * happen before the listeners are attached.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.utils.Array;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GListView;
import com.calrivio.GTextField;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class GameSet extends GDialog {

    private GButton m_closeBtn;
    private GButton m_voiceOFF;
    private GButton m_voiceON;
    private GButton m_layer;
    private GButton m_privacy;
    private GButton m_producers;
    private Player m_player;
    private final JsonMeta m_jsonMeta;
    private GButton m_languageBtn1;
    private GButton m_languageBtn2;

    private Array<LangItem> m_langArrBtn;
    private String m_default;
    private GListView m_languageList;
    private GTextField m_defaultLanguage;

    public GameSet() {
        initWithFuiUrl("main/GameSet");

        // The cast assumes the dialog's stage is a MainStage; any other stage type throws
        // ClassCastException here.
        MainStage stage = (MainStage) m_stage;
        m_player = stage.m_player;
        m_jsonMeta = (JsonMeta) stage.m_metadata;
    }

    @Override
    protected void onShow() {
        m_closeBtn = getChild("m_close");
        m_voiceOFF = getChild("m_voiceOFF");
        m_voiceON = getChild("m_voiceON");
        m_layer = getChild("m_layer");
        m_privacy = getChild("m_privacy");
        m_producers = getChild("m_producers");
        m_languageBtn1 = getChild("m_languageBtn1");
        m_languageBtn2 = getChild("m_languageBtn2");

        m_languageList = getChild("m_languageList");
        m_defaultLanguage = getChild("m_defaultLanguage");
        MainStage stage = (MainStage) m_stage;
        String versionName = stage.m_sdk.getVersionName();
        GTextField versionText = getChild("m_version");
        // The version gets a leading v, so a version name of 1.2 shows as v1.2.
        versionText.setText("v" + versionName);

        initLanguage();
        RefreshAllUI();
    }

    /**
     * Builds one button per entry in arr and pairs each with its name in a LangItem. The list
     * grows by each extra button's height plus 10 of spacing, and the first button adds nothing.
     * With three 40-high buttons and a list 50 high, the height becomes 50 + 50 + 50 = 150. With
     * the single entry here, the height stays unchanged.
     */
    void initLanguage() {

        m_langArrBtn = new Array<>();
        m_default = "English";
        m_defaultLanguage.setText(m_default);

        String[] arr = {"English",};
        float height = m_languageList.getHeight();
        for (int i = 0; i < arr.length; i++) {
            String s = arr[i];
            GButton languagetBtn = getLanguagetBtn(s);
            m_languageList.pushItem(languagetBtn);
            LangItem langItem = new LangItem(languagetBtn, s);
            m_langArrBtn.add(langItem);

            if (i != 0) {
                height += languagetBtn.getHeight() + 10;
            }

            // Each button captures its own name s, so a click selects that language, shows it in
            // the label and switches the language page to hide.
            languagetBtn.addClickListener(button -> {
                m_default = s;
                m_defaultLanguage.setText(m_default);
                m_fui.applyPage("language", "hide");

                util.logDebug("language", m_default);

            });
        }

        m_languageList.setHeight(height);
        m_languageList.refreshItem();

        // Marks the button whose name matches the current choice as down and every other button as
        // up.
        m_languageBtn1.addClickListener(button -> {
            for (int i = 0; i < m_langArrBtn.size; i++) {
                LangItem langItem = m_langArrBtn.get(i);
                if (langItem.langName.equals(m_default)) {
                    langItemActive(langItem.Btn, true);
                } else {
                    langItemActive(langItem.Btn, false);
                }
            }

        });

        m_languageBtn2.addClickListener(button -> {

        });
    }

    /**
     * Does nothing when the button is null, or when this dialog's view or its controllers are
     * null. Otherwise it sets the button's own button page to down when active and to up when not.
     */
    public void langItemActive(GButton Btn, boolean isActive) {
        if (Btn == null || m_fui == null || m_fui.m_controllers == null) return;

        if (isActive) {
            Btn.m_fui.applyPage("button", "down");
        } else {
            Btn.m_fui.applyPage("button", "up");
        }
    }

    @Override
    protected void initTouchEvents() {
        m_closeBtn.addClickListener(button -> {
            close();
        });
        m_layer.addClickListener(button -> {
            close();
        });
        // Tapping the off button turns music on. The refresh then redraws from the stored status,
        // so the shown page matches what was saved.
        m_voiceOFF.addClickListener(button -> {
            m_fui.applyPage("Voice", "ON");
            m_player.m_setManger.setMusiceStatus(true);
            RefreshMusiceUI();
        });
        m_voiceON.addClickListener(button -> {
            m_fui.applyPage("Voice", "OFF");
            m_player.m_setManger.setMusiceStatus(false);
            RefreshMusiceUI();
        });
        m_privacy.addClickListener(button -> {
            MainStage stage = (MainStage) m_stage;
            stage.m_sdk.showPrivacyCenter();
        });
        m_producers.addClickListener(button -> {
            m_stage.getScene().openDialog(ProducersList.class);

        });
    }

    /**
     * For now the only state to redraw is music.
     */
    void RefreshAllUI() {
        RefreshMusiceUI();
    }

    /**
     * Reads the stored music flag and sets the Voice page to match.
     */
    void RefreshMusiceUI() {
        boolean isMusice = m_player.m_setManger.getMusiceStatus();
        util.logDebug("isMusice", isMusice);
        if (isMusice) {
            m_fui.applyPage("Voice", "ON");
        } else {
            m_fui.applyPage("Voice", "OFF");
        }
    }

    /**
     * Creates a standalone button from the path main/通用组件/btn, built by joining the package,
     * folder and component names with slashes.
     */
    GButton getLanguagetBtn(String language) {
        GButton main = new GButton();
        //设置包名
        String pkgName = "main", comName = "通用组件";
        //设置组件名
        String compName = "btn";
        String url = pkgName + "/" + comName + "/" + compName;

        //初始化
        main.initWithFuiUrl(url);
        // Concatenating with an empty string turns a null language into the text null instead of
        // failing.
        main.setTitle("" + language);
        main.title.setFontSize(18);

        return main;
    }

    /**
     * Pairs a list button with its language name, so the current choice can be matched back to its
     * button.
     */
    class LangItem {
        GButton Btn;
        String langName;

        LangItem(GButton Btn, String langName) {
            this.Btn = Btn;
            this.langName = langName;
        }
    }
}
