/*
 * Drives the libGDX application lifecycle around a MainStage. create() builds the stage and fills
 * a GStage.Option: constructors keyed by name, a Spine loader and draw, and one asset pack per
 * scene. The GameScene pack is built from the bullet, monster, plane, scene and speed settings in
 * the stage's JsonMeta. The start scene depends on the platform. render() draws only while
 * m_running is 1, and FrameLog times each frame. pause() and resume() switch m_running and tell
 * the stage when it moves to the background or the foreground.
 */
package com.snail.merge.space;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.IntMap;
import com.calrivio.GStage;
import com.snail.merge.space.game.FightingLayer;
import com.snail.merge.space.game.ParkItemNode;
import com.snail.merge.space.game.ParkLayer;
import com.snail.merge.space.ui.GameSet;
import com.snail.merge.space.ui.GuideLayer;
import com.snail.merge.space.ui.PlaneUnlockItem;
import com.snail.merge.space.ui.TopLayer;
import com.spine.SpineAsset;
import com.spine.SpineDraw;
import com.spine.SpineNode;

public class GameApp extends ApplicationAdapter {
    private GameSdkInterface m_sdk;
	public MainStage m_stage;
	private FrameLog m_frameLog;

	/**
	 * Read only by pause(). On desktop the game is halted only when this is true.
	 */
	public boolean m_isWindowMin = false;
	/**
	 * 1 means rendering and 0 means paused. Only pause() on desktop sets it to 0.
	 */
	private int m_running = 1;

	public GameApp(){

	}

	public GameApp(GameSdkInterface sdk){
        m_sdk = sdk;
    }
	@Override
	public void create() {
		// The stage must exist before the asset loops below, because they read its metadata.
		m_stage = new MainStage(m_sdk);
		GStage.Option option = new GStage.Option();
		option.defaultFont = "main/fonts/default";
		option.assetLoaders.add(SpineAsset::new);
		option.draws.add(SpineDraw::new);
		// Maps each string key to a constructor reference, so the key is the lookup name;
		// "GameScene" builds a GameScene.
		option.classes.put("TestScene", TestScene::new);
		option.classes.put("LoadingScene", LoadingScene::new);
		option.classes.put("GameScene", GameScene::new);
		option.classes.put("SpineNode", SpineNode::new);
		option.classes.put("FightingLayer", FightingLayer::new);
		option.classes.put("ParkItemNode", ParkItemNode::new);
		option.classes.put("TopLayer", TopLayer::new);
		option.classes.put("GameSet", GameSet::new);
		option.classes.put("GuideLayer", GuideLayer::new);
		option.classes.put("PlaneUnlockItem", PlaneUnlockItem::new);
		option.classes.put("ParkLayer", ParkLayer::new);

		GStage.SceneAssetOption assetPacks = new GStage.SceneAssetOption();

		assetPacks.particles.add("res/particles/yellowStar.plist");
		assetPacks.particles.add("res/particles/StarrySky.plist");
		assetPacks.particles.add("res/particles/starBomb.plist");
		assetPacks.particles.add("res/particles/GoldExplosion.plist");

		assetPacks.particles.add("res/particles/star_explosion.plist");

		assetPacks.spines.add("Laser.skel");
		assetPacks.spines.add("Bomb2.skel");
		assetPacks.spines.add("Hit1.skel");
        assetPacks.spines.add("tubo.skel[0.2]");

		//添加子弹特效
		JsonMeta meta = (JsonMeta) m_stage.m_metadata;
		for(IntMap.Entry<JsonMeta.BulletMeta> entry: meta.m_bulletConfig){
			// assetType 3 becomes a particle file: assetName "fire" gives
			// "res/particles/fire.plist". Type 2 becomes a Spine .json. Any other type adds
			// nothing.
			if(entry.value.assetType == 3) {
				assetPacks.particles.add("res/particles/"+entry.value.assetName+".plist");

			}
			else if(entry.value.assetType == 2){
				assetPacks.spines.add(entry.value.assetName+".json");
			}
		}
		//添加怪物特效
		for(IntMap.Entry<JsonMeta.MonsterMeta> entry: meta.m_monsterConfig){
			assetPacks.spines.add(entry.value.spineName+".skel");
		}
		//添加plane特效
		for(IntMap.Entry<JsonMeta.PlaneMeta> entry: meta.m_planeConfig){
			assetPacks.spines.add(entry.value.spineName+".skel");
		}
		//添加背景特效
		for(IntMap.Entry<JsonMeta.SceneMeta> entry: meta.m_sceneConfig){
			// Scenes without a particle name add nothing.
			if(entry.value.sceneParticle != null){
				assetPacks.particles.add("res/particles/"+entry.value.sceneParticle+".plist");
			}

		}

		{
			//添加加速器特效
			assetPacks.particles.add("res/particles/" + meta.m_speedParticleConfig.speed2 + ".plist");
			assetPacks.particles.add("res/particles/" + meta.m_speedParticleConfig.speed3 + ".plist");
			assetPacks.particles.add("res/particles/" + meta.m_speedParticleConfig.speed5 + ".plist");
		}

		assetPacks.fuis.add("res/main.fui");
		// The pack object is stored under this key, so a fresh pack is made before each further
		// scene. Reusing it would add those assets to GameScene too.
		option.assets.put("GameScene", assetPacks);

		assetPacks = new GStage.SceneAssetOption();
		assetPacks.fuis.add("res/test.fui");
		option.assets.put("TestScene", assetPacks);

		assetPacks = new GStage.SceneAssetOption();
		assetPacks.needData = false;
		assetPacks.spines.add("logo.skel");
		assetPacks.fuis.add("res/loading.fui");
		option.assets.put("LoadingScene", assetPacks);

		// Desktop opens the game scene directly. Other platforms start at the loading scene and
		// its assets.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			option.sceneUrl = "main/GameScene";
			option.assetId = "GameScene";
		}
		else{
			option.sceneUrl = "loading/加载界面";
			option.assetId = "LoadingScene";
		}

		m_stage.run(option);
		m_frameLog = new FrameLog(m_stage);
	}

	@Override
	public void render() {
		// While paused, the screen is neither cleared nor drawn.
		if(m_running == 0) {
			return;
		}
		if(m_frameLog != null) {
			// The timing covers both the clear and the stage render, because logDebug() runs after
			// gdxRender().
			m_frameLog.start();
		}

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);

		if(m_stage != null){
			m_stage.gdxRender();
		}

		if(m_frameLog != null) {
			m_frameLog.logDebug();
		}

	}
	
	@Override
	public void resize(int width, int height) {
	    if(m_stage != null){
	        // Width and height are not passed on to the stage.
	        m_stage.resetSize();
        }
	}
	
	@Override
	public void dispose() {
		if(m_stage != null){
			m_stage.dispose();
			// Clearing the field makes render, resize, pause and resume skip the stage after it is
			// disposed.
			m_stage = null;
		}
	}

	@Override
	public void resume(){
    	// Desktop turns continuous rendering back on. It sends onEnterForeground only if pause()
    	// had stopped the game, which matches the single onEnterBackground call.
    	if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			Gdx.graphics.setContinuousRendering(true);
			Gdx.graphics.requestRendering();
			if(m_running == 0){
				m_running = 1;
				if(m_stage != null){
					m_stage.onEnterForeground();
				}
			}
		}
		else{
			// Other platforms notify the stage on every resume.
			m_running = 1;
			if(m_stage != null){
				m_stage.onEnterForeground();
			}
		}
	}

    @Override
    public void pause() {
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if(m_isWindowMin){
				//游戏最小化， 切换到后台, 暂停游戏
				m_running = 0;

				// Stops continuous rendering so render() is no longer called until resume() turns
				// it on again.
				Gdx.graphics.setContinuousRendering(false);
				if(m_stage != null){
					m_stage.onEnterBackground();
				}
			}
		}
		else{
			// Off desktop only the stage is notified: m_running stays 1, so render() keeps drawing
			// whenever it is called.
			if(m_stage != null){
				m_stage.onEnterBackground();
			}
		}
    }
}
