/*
 * Runs one battle stage as a numbered state machine: stateId selects what updateState advances,
 * what renderState draws and where handleKeyInput sends each key. Transitions are queued by
 * setPendingState and applied at the start of the next updateState. There, changeState first runs
 * the leave step of the old state and then the enter step of the new one, creating or releasing
 * the dialog or screen that state owns. The constructor reads stage settings from params, builds
 * the Battle and HUD, and queues state 0, in which the hero walks in. Camera movement lives in two
 * static fields that several states ease with stepTowardTarget before scrolling mapRenderer to
 * them.
 */
package app.battle;

import android.graphics.Paint;
import android.util.Log;

import app.battle.ui.BattleHud;
import app.battle.ui.CornerFadeBackground;
import app.battle.ui.DuplicateGeneralDialog;
import app.battle.ui.ExperienceScreen;
import app.battle.ui.VictoryLogoAnimator;
import app.battle.ui.LootScreen;
import app.battle.ui.PopupEffect;
import app.battle.ui.RecruitDialog;
import app.battle.ui.ResultDialog;
import app.battle.ui.ResultScreen;
import app.battle.ui.ReviveDialog;
import app.battle.ui.RoleUnlockPopup;

import app.draw.Graphics;

import app.battle2.MissionPanel;
import app.battle2.BattlePauseMenu;
import game.enemy.Battle;
import game.enemy.BattleUnit;
import game.scene.ScrollingBackground;
import game.skill.SkillEffect;

import iptv.core.GameConfig;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.GameTables;
import iptv.debug.DebugLog;
import iptv.geom.Button;
import iptv.geom.EffectLayer;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ToastHelper;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.SpeechBubble;

import mm.activation.AnalyticsHelper;

import java.util.HashMap;
import java.util.Vector;

public class BattleStage {

	public ScrollingBackground mapRenderer;

	public BattleHud hudLayer;

	/**
	 * Current state. -128 matches no case, so the first changeState runs no leave step.
	 */
	public byte stateId;

	/**
	 * Static, so the camera position is shared by every BattleStage instance; initStageState and
	 * resetState zero it.
	 */
	public static int cameraPos;

	/**
	 * Position the camera eases toward. The boss states point it at the boss and later back at the
	 * hero.
	 */
	public static int cameraTarget;

	/**
	 * Maximum camera move per stepTowardTarget call, and the tolerance isNearTarget uses;
	 * initStageState sets it to 8.
	 */
	public byte cameraSpeed;

	public Battle battleField;

	/**
	 * While this or bossSkill is non-null and unfinished, updateRoutine freezes the battle and
	 * advances only the skills.
	 */
	public SkillEffect heroSkill;

	public SkillEffect bossSkill;

	private VictoryLogoAnimator victoryLogo;

	private BattlePauseMenu pauseMenu;

	private ReviveDialog reviveDialog;

	private ResultDialog resultPanel;

	private CornerFadeBackground overlayEffect;

	/**
	 * Set by renderBossLayer or updateBossIntro when the boss sequence ends; the matching update
	 * then waits for the camera before switching state.
	 */
	private boolean bossIntroDone;

	/**
	 * Frame counter for the boss death sequence. startBossFight sets it to 32, and updateBossFight
	 * resets it to 32 whenever the camera is away from its target.
	 */
	private int fadeTimer;

	/**
	 * Counts from 10 down to 1 for the flashing phase, then drops by fadeStep past -255 while the
	 * screen fades back in.
	 */
	private int shakeTimer;

	/**
	 * Created by startBossFight and cleared when state 16 is left; only renderBossLayer uses it.
	 */
	private Paint paint;

	/**
	 * Alpha of the black overlay while the boss dies. It grows by fadeStep each render and is
	 * pinned at 255 once it gets there.
	 */
	int fadeAlpha;

	public int phase;

	private DuplicateGeneralDialog duplicateDialog;

	private PopupEffect inputHandler;

	/**
	 * Frames left before the tutorial start hint. It is 331 when tutorial flag 0 is unset, and
	 * renderHud counts it down.
	 */
	public int introDelay;

	private ResultScreen resultScreen;

	private ExperienceScreen experienceScreen;

	/**
	 * Soldier slots drawn by pickStartingUnits when state 11 is entered; an empty vector skips the
	 * loot screen.
	 */
	public Vector<Byte> unitChoices;

	private LootScreen lootScreen;

	public int[] unitCounts;

	private RoleUnlockPopup roleUnlockPopup;

	/**
	 * Added to gold on victory; initStageState zeroes it.
	 */
	public int tickCounter;

	public boolean battleActive;

	public byte wujinBossIndex;

	public byte heroIndex;

	public byte type;

	public byte stage;

	public byte build;

	private RecruitDialog recruitDialog;

	public MainCanvas canvas;

	public HashMap params;

	public int musicId;

	/**
	 * Index 0 holds the hero level and indexes 1 to 5 hold the levels of soldiers 0 to 4, all
	 * filled by initStageState.
	 */
	public int[] unitLevels;

	public EffectLayer effectLayer;

	private Button confirmButton;

	private Button cancelButton;

	private PopupDialog dialog;

	private SpeechBubble skillTip;

	/**
	 * Set together with pendingState by setPendingState. updateState clears it and applies the
	 * change once, so a later request in the same tick overwrites an earlier one.
	 */
	public boolean pendingChange;

	public byte pendingState;

	/**
	 * Step for the fades in renderBossLayer. With 4, a fade from 255 to 0 takes about 64 frames.
	 */
	private int fadeStep;

	/**
	 * Stays -1 when state 15 unlocked no soldier; otherwise it is 3, 4 or 5 for builds 0, 1 and 2.
	 */
	public byte selectedUnit;

	/**
	 * -1 right after initDialog. Afterwards it is 1 or 2 while the confirm or cancel button is
	 * hovered, and 0 otherwise.
	 */
	private byte dialogChoice;

	public int extraLevel;

	public static byte sceneMode;

	/**
	 * Indexed by hudLayer.targetSlot in requestBilling, so that slot must be 0 to 2.
	 */
	public final String[] productCodes = { 
   "PAYCODE_PLACEHOLDER_2",  "PAYCODE_PLACEHOLDER_3","PAYCODE_PLACEHOLDER_1"
    };

	/**
	 * loadStageConfig must run before initStageState, which reads the hero level from the Battle
	 * it builds. State 0 is only queued here and starts on the first updateState.
	 */
	public BattleStage(MainCanvas canvas, HashMap params)
	{
		stateId = (byte)-128;

		stage = 0;

		build = 0;

		wujinBossIndex = 0;

		heroIndex = 0;

		type = 0;

		introDelay = 0;

		fadeStep = 4;

		this.canvas = canvas;

		this.params = params;

		loadStageConfig();

		initStageState();

		setPendingState((byte)0);
	}

	/**
	 * Moves cameraPos by at most cameraSpeed without overshooting. With pos 0, target 20 and speed
	 * 8, successive calls give 8, 16 and 20; equal values leave it unchanged.
	 */
	private void stepTowardTarget()
	{
		int step;
		if (Math.abs(BattleStage.cameraPos - BattleStage.cameraTarget) > (int)cameraSpeed)
			step = (int)cameraSpeed;
		else
			step = Math.abs(BattleStage.cameraPos - BattleStage.cameraTarget);
		if (BattleStage.cameraPos > BattleStage.cameraTarget)
		{
			BattleStage.cameraPos -= step;
		}
		else if (BattleStage.cameraPos < BattleStage.cameraTarget)
		{
			BattleStage.cameraPos = step + BattleStage.cameraPos;
		}
	}

	/**
	 * Compares magnitudes only, so the sign of either value is ignored. With pos 16, target 20 and
	 * speed 8, the gap of 4 counts as near; equal values count as near for any nonzero speed.
	 */
	private boolean isNearTarget()
	{
		return Math.abs(Math.abs(BattleStage.cameraPos) - Math.abs(BattleStage.cameraTarget)) < Math.abs((int)cameraSpeed);
	}

	/**
	 * True while either skill effect exists and has not finished.
	 */
	private boolean hasPendingTasks()
	{
		boolean pending = false;
		if (heroSkill != null && !heroSkill.finished)
			pending = true;
		if (bossSkill != null && !bossSkill.finished)
			pending = true;
		return pending;
	}

	/**
	 * Maps HUD slot 0..4 to soldier type 1..5 and spawns it with its own sound; other values do
	 * nothing.
	 */
	private void spawnSlotUnit(byte slot)
	{
		switch (slot)
		{
		case 0:
			battleField.spawnUnit((byte)1);
			MainCanvas.getInstance().soundEffects.playIfReady(41);
			break;
		case 1:
			battleField.spawnUnit((byte)2);
			MainCanvas.getInstance().soundEffects.playIfReady(43);
			break;
		case 2:
			battleField.spawnUnit((byte)3);
			MainCanvas.getInstance().soundEffects.playIfReady(42);
			break;
		case 3:
			battleField.spawnUnit((byte)4);
			MainCanvas.getInstance().soundEffects.playIfReady(44);
			break;
		case 4:
			{
				battleField.spawnUnit((byte)5);
				MainCanvas.getInstance().soundEffects.playIfReady(45);
			}
			break;
		}
	}

	public void initHud()
	{
		HashMap config = new HashMap();
		pauseMenu = new BattlePauseMenu(canvas, config);
	}

	/**
	 * Keeps the map at the camera while paused, and returns to battle state 2 once the menu
	 * reports it is finished.
	 */
	public void updateHud()
	{
		mapRenderer.scroll(BattleStage.cameraPos);
		pauseMenu.scroll();
		if (pauseMenu.isFinished())
			setPendingState((byte)2);
	}

	public void releaseHud()
	{
		if (pauseMenu != null)
		{
			pauseMenu.release();
			pauseMenu = null;
		}
	}

	public void createReviveDialog()
	{
		reviveDialog = new ReviveDialog(this);
	}

	public void updateReviveDialog()
	{
		reviveDialog.update();
	}

	public void releaseReviveDialog()
	{
		if (reviveDialog != null)
		{
			reviveDialog.unload();
			reviveDialog = null;
		}
	}

	public void createDuplicateDialog()
	{
		duplicateDialog = new DuplicateGeneralDialog(this);
	}

	public void updateDuplicateDialog()
	{
		duplicateDialog.update();
	}

	public void releaseDuplicateDialog()
	{
		if (duplicateDialog != null)
		{
			duplicateDialog.unload();
			duplicateDialog = null;
		}
	}

	/**
	 * Builds the purchase prompt for state 20. Its two buttons are registered as touch clips, and
	 * releaseDialog removes them when the state is left.
	 */
	public void initDialog()
	{
		dialog = new PopupDialog();
		dialog.showTimed("", (byte)2, (byte)2);
		dialogChoice = (byte)-1;
		confirmButton = new Button(dialog.getPairLeftButton(), new WinStageListener(this));
		cancelButton = new Button(dialog.getPairRightButton(), new LoseStageListener(this));
		canvas.addTouchClip(confirmButton);
		canvas.addTouchClip(cancelButton);
	}

	/**
	 * Recomputed every tick of state 20; renderPurchaseDialog hands the result to dialog.draw.
	 */
	public void checkDialogChoice()
	{
		if (confirmButton.isHovered())
			dialogChoice = 1;
		else if (cancelButton.isHovered())
			dialogChoice = 2;
		else
			dialogChoice = 0;
		dialog.updateTimer();
	}

	public void releaseDialog()
	{
		if (dialog != null)
		{
			dialog.reset();
			dialog.release();
			dialog = null;
		}
		// Runs even when dialog is already null, so it relies on initDialog having created both
		// buttons.
		canvas.removeTouchClip(confirmButton);
		canvas.removeTouchClip(cancelButton);
		cancelButton = null;
		confirmButton = null;
	}

	/**
	 * Queues state 22, which shows the loading animation, then starts the payment for the product
	 * of the HUD's target slot; SmsResultListener receives the outcome.
	 */
	public void requestBilling()
	{

		setPendingState((byte)22);
		MainMIDlet.getInstance().pay(productCodes[hudLayer.targetSlot], new SmsResultListener(this));
	}

	/**
	 * Entered on state 6. The stage-clear check reads the star before setStageStar below writes
	 * it, so it counts only the first win on the last stage of build 11 at type 2.
	 */
	public void enterVictory()
	{

		GameConfig.debugMode = true;

		MainCanvas.getInstance().musicPlayer.stopPlayback();

		if (GameProgress.getStageClear() == 0 && build == 11 && stage == GameTables.stageBossIds[build].length - 1 && type == 2 && GameProgress.getStageStar(build, stage, type) == 0)
		{
			GameProgress.addStageClear(1);
		}

		if (GameProgress.getTowerClear() == 0 && build == 111)
			GameProgress.addTowerClear(1);

		// Only builds below 12 get per-stage stars and raise mission event 21.
		if (build < 12)
		{
			GameProgress.setStageStar(build, stage, type, 1);

		MissionPanel.triggerMissionEvent((byte)21);
		}
		GameProgress.updateProgress(build, stage, type);

		victoryLogo = new VictoryLogoAnimator(this);
		MainCanvas.getInstance().soundEffects.playIfReady(13);
		battleActive = true;

		MissionPanel.setSoldierCount(musicId);

		// Gold earned equals tickCounter.
		GameProgress.addGold(tickCounter);
		new Thread(new ResetTask(this)).start();

		AnalyticsHelper.finishLevel((int)build, (int)stage, (int)type);
		GameProgress.saveState();
	}

	public void updateVictory()
	{
		battleField.drawCooldowns();
		victoryLogo.reset();
	}

	public void leaveVictory()
	{
		if (victoryLogo != null)
		{
			victoryLogo.release();
			victoryLogo = null;
		}
	}

	/**
	 * Entered on state 7. It stops music, shows the result dialog and plays sound 14. It also
	 * moves the hero profile's start time 599,999 ms past now, then starts FinishTask on its own
	 * thread.
	 */
	public void enterDefeat()
	{
		GameConfig.debugMode = false;
		MainCanvas.getInstance().musicPlayer.stopPlayback();

		resultPanel = new ResultDialog(this);
		battleActive = true;

		MissionPanel.setSoldierCount(musicId);
		MainCanvas.getInstance().soundEffects.playIfReady(14);
		battleField.hero.profile.setStartTime(System.currentTimeMillis() + 599999L);
		new Thread(new FinishTask(this)).start();

		AnalyticsHelper.failLevel((int)build, (int)stage, (int)type);
	}

	public void updateDefeat()
	{
		battleField.drawCooldowns();
		resultPanel.onShow();
	}

	public void leaveDefeat()
	{
		if (resultPanel != null)
		{
			resultPanel.unload();
			resultPanel = null;
		}
	}

	public void onSceneStart()
	{
	}

	public void onSceneStop()
	{
	}

	public void onSceneReset()
	{
	}

	/**
	 * Entered on state 8, which onHeroDefeated queues. It finishes spawnTimerA and points the
	 * tutorial hand at (86, 630).
	 */
	public void showStartHint()
	{
		battleField.spawnTimerA.finish();
		canvas.teachHand.showAt(86, 630);
	}

	public void tickCamera()
	{
		stepTowardTarget();
		mapRenderer.scroll(BattleStage.cameraPos);
	}

	public void hideHud()
	{
		canvas.teachHand.hide();
	}

	/**
	 * Entered on state 18. The bubble and hand stay up until hideSkillPanel releases them when the
	 * state is left.
	 */
	public void showSkillTip()
	{
		battleField.spawnTimerC.finish();
		skillTip = new SpeechBubble(720, 526, 520, 58, "技能雷电可以对屏幕内所有敌方单位造成伤害！");
		canvas.teachHand.showAt(1194, 630);
	}

	/**
	 * Reads stage, build, type and heroIndex from params as decimal strings that must fit a byte;
	 * builds above 11 also need wujinbossindex. Builds up to 11 take the boss id from
	 * stageBossIds[build][stage].
	 */
	public void loadStageConfig()
	{
		battleActive = false;
		GameDataCache.clearAll();
		GameConfig.debugMode = false;
		// A missing key yields null, which Byte.parseByte rejects with NumberFormatException, so
		// all four keys are required.
		stage = Byte.parseByte((String)params.get("stage"));
		build = Byte.parseByte((String)params.get("build"));
		type = Byte.parseByte((String)params.get("type"));

		mapRenderer = new ScrollingBackground(build);
		heroIndex = Byte.parseByte((String)params.get("heroIndex"));
		if (build > 11)
		{
			wujinBossIndex = Byte.parseByte((String)params.get("wujinbossindex"));

			battleField = new Battle(canvas, heroIndex, wujinBossIndex, build, stage, type);
		}
		else
		{
			battleField = new Battle(canvas, heroIndex, GameTables.stageBossIds[build][stage], build, stage, type);
		}
		effectLayer = new EffectLayer();

		new NumberPainter("game/num1.png");
		HashMap config = new HashMap();
		// The HUD receives the hero and boss profile ids as decimal strings.
		config.put("heroIndex", new StringBuilder(String.valueOf(battleField.hero.profile.getId())).toString());
		config.put("bossIndex", new StringBuilder(String.valueOf(battleField.boss.profile.getId())).toString());
		hudLayer = new BattleHud(canvas, config);
		phase = 1;
		if (GameProgress.getTutorialFlag(0) == 0)
			introDelay = 331;
		AnalyticsHelper.startLevel((int)build, (int)stage, (int)type);
	}

	public void setPendingState(byte stateId)
	{
		pendingState = stateId;
		pendingChange = true;
	}

	/**
	 * Every key is dropped while the static SkillEffect.active flag is set. States 14, 19, 21 and
	 * 22 have no key handler, so keys are ignored there.
	 */
	public void handleKeyInput(int keyCode)
	{
		if (SkillEffect.active)
			return;
		switch (stateId)
		{
		case 0:
			onKeyPressed(keyCode);
			break;
		case 1:
			onPointerMoved(keyCode);
			break;
		case 2:
			handleMenuKey(keyCode);
			break;
		case 3:
			forwardKeyToInput(keyCode);
			break;
		case 4:
			forwardKeyToReviveDialog(keyCode);
			break;
		case 5:
			onKeyHoldNoop(keyCode);
			break;
		case 6:
			handleVictoryKey(keyCode);
			break;
		case 7:
			handleDefeatKey(keyCode);
			break;
		case 8:
			onTouchNoop(keyCode);
			break;
		case 9:
			forwardKeyToResultScreen(keyCode);
			break;
		case 10:
			forwardKeyToExperienceScreen(keyCode);
			break;
		case 11:
			forwardKeyToLootScreen(keyCode);
			break;
		case 12:
			forwardKeyToRecruitDialog(keyCode);
			break;
		case 13:
			onKeyRepeat(keyCode);
			break;
		case 15:
			forwardKeyToRoleUnlockPopup(keyCode);
			break;
		case 16:
			onKeyReleased(keyCode);
			break;
		case 17:
			forwardKeyToDuplicateDialog(keyCode);
			break;
		case 18:
			onTouchReleaseNoop(keyCode);
			break;
		case 20:
			onKeyLongPress(keyCode);
			break;
		}
	}

	/**
	 * States 2 and 21 draw alike. effectLayer is updated and drawn after every state, so effects
	 * appear on top.
	 */
	public void renderState(Graphics graphics)
	{
		switch (stateId)
		{
		case 0:
			renderMainLayer(graphics);
			break;
		case 1:
			renderOverlayEmpty(graphics);
			break;
		case 2:
		case 21:
			renderHud(graphics);
			break;
		case 3:
			renderHud(graphics);
			renderInput(graphics);
			break;
		case 4:
			renderReviveDialog(graphics);
			break;
		case 5:
			renderNoopBoss(graphics);
			break;
		case 6:
			renderVictory(graphics);
			break;
		case 7:
			renderDefeat(graphics);
			break;
		case 8:
			renderTopBar(graphics);
			break;
		case 9:
			renderResultScreen(graphics);
			break;
		case 10:
			renderExperienceScreen(graphics);
			break;
		case 11:
			renderLootScreen(graphics);
			break;
		case 12:
			renderRecruitDialog(graphics);
			break;
		case 13:
			renderBasicLayer(graphics);
			break;
		case 14:
			renderUnitLayer(graphics);
			break;
		case 15:
			renderRoleUnlockPopup(graphics);
			break;
		case 16:
			renderBossLayer(graphics);
			break;
		case 17:
			renderDuplicateDialog(graphics);
			break;
		case 18:
			renderBossBar(graphics);
			break;
		case 19:
			mapRenderer.draw(graphics);
			break;
		case 20:
			renderPurchaseDialog(graphics);
			break;
		case 22:
			renderDialogLayer(graphics);
			break;
		}
		effectLayer.updateAll(graphics);
	}

	/**
	 * Only the camera moves during state 18; the battle itself is not updated.
	 */
	public void updateSkillTip()
	{
		stepTowardTarget();

		mapRenderer.scroll(BattleStage.cameraPos);
	}

	public void hideSkillPanel()
	{
		canvas.teachHand.hide();
		skillTip.release();
		skillTip = null;
	}

	public void createResultScreen()
	{
		resultScreen = new ResultScreen(this);
	}

	public void updateResultScreen()
	{
		resultScreen.update();
	}

	public void releaseResultScreen()
	{
		if (resultScreen != null)
		{
			resultScreen.unload();
			resultScreen = null;
		}
	}

	public void createExperienceScreen()
	{
		experienceScreen = new ExperienceScreen(this);
	}

	public void updateExperienceScreen()
	{
		experienceScreen.update();
	}

	public void releaseExperienceScreen()
	{
		if (experienceScreen != null)
		{
			experienceScreen.unload();
			experienceScreen = null;
		}
	}

	public void createLootScreen()
	{
		lootScreen = new LootScreen(this);
	}

	public void updateLootScreen()
	{
		if (lootScreen != null)
			lootScreen.update();
	}

	public void releaseLootScreen()
	{
		if (lootScreen != null)
		{
			lootScreen.unload();
			lootScreen = null;
		}
	}

	public void createRoleUnlockPopup()
	{
		roleUnlockPopup = new RoleUnlockPopup(this);
	}

	public void updateRoleUnlockPopup()
	{
		if (roleUnlockPopup != null)
			roleUnlockPopup.update();
	}

	public void releaseRoleUnlockPopup()
	{
		if (roleUnlockPopup != null)
		{
			roleUnlockPopup.unload();
			roleUnlockPopup = null;
		}
	}

	public void createRecruitDialog()
	{
		recruitDialog = new RecruitDialog(this);
	}

	public void updateRecruitDialog()
	{
		if (recruitDialog != null)
			recruitDialog.onEnter();
	}

	public void releaseRecruitDialog()
	{
		if (recruitDialog != null)
		{
			recruitDialog.dispose();
			recruitDialog = null;
		}
	}

	/**
	 * Called when the intro countdown ends. It refills hero MP, finishes spawnTimerA, drops any
	 * running hero skill and clears SkillEffect.active, so keys reach the states again. It then
	 * queues the start-hint state 8.
	 */
	public void onHeroDefeated()
	{
		battleField.hero.setMp(battleField.hero.getMaxMp());
		battleField.spawnTimerA.finish();
		heroSkill = null;
		SkillEffect.active = false;
		setPendingState((byte)8);
	}

	/**
	 * Does the same skill cleanup without the MP refill, then queues the skill-tip state 18.
	 */
	public void requestSkillTip()
	{
		heroSkill = null;
		SkillEffect.active = false;
		setPendingState((byte)18);
	}

	/**
	 * Leaves stateId at -128, so a following changeState has nothing to leave.
	 */
	public void initStageState()
	{
		stateId = (byte)-128;

		cameraPos = 0;
		cameraTarget = 0;

		cameraSpeed = 8;

		unitLevels = new int[6];

		tickCounter = 0;

		musicId = 0;

		unitLevels[0] = battleField.hero.profile.getLevel();
		// Soldier index j - 1 fills slot j because slot 0 holds the hero.
		for (int j = 1; j < unitLevels.length; j++)
		{
			unitLevels[j] = GameProgress.getSoldierLevel(j - 1);
		}
		unitCounts = new int[6];
		for (int i = 0; i < unitCounts.length; i++)
			unitCounts[i] = 0;
	}

	/**
	 * The leave switch must read the old stateId before the field is overwritten. States with no
	 * case, such as 19, run no leave or enter step.
	 */
	public void changeState(byte stateId)
	{
		switch (this.stateId)
		{
		case 0:
			onStart();
			break;
		case 1:

			onEnterNoop();
			break;
		case 2:
		case 21:

			onLeaveNoop();
			break;
		case 3:
			releaseHud();
			break;
		case 4:
			releaseReviveDialog();
			break;
		case 5:
			onSceneReset();
			break;
		case 6:
			leaveVictory();
			break;
		case 7:
			leaveDefeat();
			break;
		case 8:
			hideHud();
			break;
		case 9:
			releaseResultScreen();
			break;

		case 10:

			releaseExperienceScreen();
			break;
		case 11:

			releaseLootScreen();
			break;
		case 12:

			releaseRecruitDialog();
			break;
		case 13:

		
			onPauseNoop();
			break;
		case 14:
			hideHudPanel();
			break;
		case 15:

			releaseRoleUnlockPopup();
			break;
		case 16:
			clearPaint();
			break;
		case 17:

			releaseDuplicateDialog();
			break;
		case 18:
			hideSkillPanel();
			break;
		case 20:
			releaseDialog();
			break;
		case 22:
			stopMusic();
			break;
		}
		this.stateId = stateId;
		switch (stateId)
		{
		case 0:

			initInputHandler();
			break;
		case 1:

			onResumeNoop();
			break;
		case 2:
		case 21:

			onExitNoop();
			break;
		case 3:

			initHud();
			break;

		case 4:

			createReviveDialog();
			break;
		case 5:

			onSceneStart();
			break;
		case 6:

			enterVictory();
			break;
		case 7:

			enterDefeat();
			break;
		case 8:

			showStartHint();
		
			break;
		case 9:

			createResultScreen();
			
			break;
		case 10:

			createExperienceScreen();
			
			break;
		case 11:

			// When pickStartingUnits finds no drop, the loot screen is skipped and state 15
			// follows directly.
			pickStartingUnits();
			if (unitChoices.isEmpty())
				setPendingState((byte)15);
			else
			{
				createLootScreen();
			}
			break;
		case 12:

			// Only type 0 or builds above 11 skip the recruit dialog and end the stage here,
			// handing control to the canvas.
			if (type == 0 || build > 11)
			{
				battleActive = true;

				Log.v("StageDebug", "BUILD = " + build);
				// Only build 111 with type 1 stays in this stage, in state 19, while the canvas
				// tutorial dialog shows. Otherwise the canvas moves to state 13 once tutorial flag
				// 0 is set, and to state 7 before that.
				if (build > 11 && type == 1 && build == 111)
				{
					setPendingState((byte)19);
					canvas.tutorialDialog.showBuild(build);
				}
				else
					if (GameProgress.getTutorialFlag(0) != 0)
						canvas.setPendingStateAsync((byte)13, null);
				else
					canvas.setPendingStateAsync((byte)7, null);
			}
			else
				createRecruitDialog();
			break;
		case 13:

			startBossIntro();
			break;
		case 14:

			showRecruitHint();
			break;
		case 15:

			selectedUnit = -1;
			// Only type 1 and above unlock soldiers, and only in builds 0 to 2, each setting every
			// still-locked soldier among the first 3, 4 or 5 to level 1. For example, build 1 with
			// soldier 3 at level 0 raises it to 1, sets selectedUnit to 4 and opens the unlock
			// popup. With nothing locked, state 12 follows.
			if (type >= 1)
			{
				switch (build)
				{
				case 0:
					for (int m = 0; m < 3; m++)
					{
						if (GameProgress.getSoldierLevel(m) == 0)
						{
							GameProgress.setSoldierLevel(m, 1);
							selectedUnit = 3;
						}
					}
					break;
				case 1:
					for (int k = 0; k < 4; k++)
					{
						if (GameProgress.getSoldierLevel(k) == 0)
						{
							GameProgress.setSoldierLevel(k, 1);
							selectedUnit = 4;
						}
					}
					break;
				case 2:
					for (int i = 0; i < 5; i++)
					{
						if (GameProgress.getSoldierLevel(i) == 0)
						{
							GameProgress.setSoldierLevel(i, 1);
							selectedUnit = 5;
						}
					}
					break;
				}
			}
			if (selectedUnit == -1)
				setPendingState((byte)12);
			else
			{
				createRoleUnlockPopup();
			}
			break;
		case 16:

			startBossFight();
			break;
		case 17:

			createDuplicateDialog();
			break;
		case 18:

			showSkillTip();
			break;
		case 20:

			initDialog();
			break;
		case 22:

			startMusic();
			break;
		}
	}

	public void onKeyPressed(int keyCode)
	{
	}

	/**
	 * The intro effect is drawn only after the hero has reached x 320 and until the effect
	 * finishes; updateEnterStage waits for the same finish before moving on.
	 */
	public void renderMainLayer(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		if (battleField.hero.getPosX() >= 320 && !battleField.hero.isRetreating() && !inputHandler.isFinished())
			inputHandler.draw(graphics);
	}

	/**
	 * Visits slots in index order and stops at four picks, so once four are taken the later slots
	 * are never tried. Each pick also adds one item of that index to GameProgress. Above build 11,
	 * slot 2 gets weight 1 and slot 3 weight 6.
	 */
	public void pickStartingUnits()
	{
		// per-slot drop chances, one higher above build 11
		byte[] arrayOfB = new byte[6];
		arrayOfB[0] = 1;
		arrayOfB[1] = 1;
		arrayOfB[3] = 5;
		arrayOfB[4] = 1;
		arrayOfB[5] = 1;
		if (build > 11)
		{
			for (int i = 0; i < arrayOfB.length; i++)
			{
				arrayOfB[i] = (byte)(arrayOfB[i] + 1);
			}
		}
		unitChoices = new Vector();
		for (byte i = 0; i < arrayOfB.length && unitChoices.size() < 4; i++)
		{
			if (GraphicsUtils.randomPercent() < arrayOfB[i])
			{
				unitChoices.addElement(new Byte(i));
				GameProgress.addItemCount(i, 1);
			}
		}
	}

	/**
	 * Spends energy on a soldier: slot 4 costs twice its base cost, every other slot five times its
	 * base cost (base 10 gives 20 or 50). A slot not ready or too little energy plays sound 16
	 * and spends nothing.
	 */
	public void trySpawnUnit(byte slot)
	{
		if (this.battleField.isReady(slot))
		{
			int cost = 5;
			// slot + 1 == 5 means slot index 4.
			switch (slot + 1)
			{
			case 5:
				cost = BattleUnit.costTable[slot] * 2;
				break;
			default:
				cost = BattleUnit.costTable[slot] * cost;
				break;
			}
			// Exact energy is enough: with energy 50 and cost 50 the unit spawns and energy drops
			// to 0.
			if (this.battleField.getEnergy() >= cost)
			{
				this.battleField.addEnergy(-cost);
				spawnSlotUnit(slot);
			}
			else
			{
				MainCanvas.getInstance().soundEffects.playIfReady(16);
			}
		}
		else
		{
			MainCanvas.getInstance().soundEffects.playIfReady(16);
		}
	}

	public void onKeyReleased(int keyCode)
	{
	}

	public void renderUnitLayer(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		hudLayer.draw(graphics);
		// Hands for soldier slots 1 to 4 sit 133 px apart from the slot-0 hand that
		// showRecruitHint places at x 270, so slot 1 is at 403 and slot 4 at 802. A slot gets a
		// hand only if its soldier level is above 0.
		for (int i = 1; i < 5; i++)
		{
			if (GameProgress.getSoldierLevel(i) > 0)
			{
				canvas.teachHand.drawAt(graphics, 270 + i * 133, 630);
			}
		}
	}

	/**
	 * A queued change is applied before the state's update, so a new state's enter step always
	 * runs before its first update.
	 */
	public void updateState()
	{
		if (pendingChange)
		{
			pendingChange = false;
			changeState(pendingState);
		}
		switch (stateId)
		{
		case 0:

			updateEnterStage();
			break;
		case 1:

			onDestroyNoop();
			break;
		case 2:
		case 21:

			updateRoutine();
			break;
		case 3:

			updateHud();
			break;
		case 4:

			updateReviveDialog();
			break;
		case 5:

			onSceneStop();
			break;
		case 6:

			updateVictory();
			break;
		case 7:

			updateDefeat();
			break;
		case 8:

			tickCamera();
			break;
		case 9:

			updateResultScreen();
			break;
		case 10:
			updateExperienceScreen();

			break;
		case 11:

			updateLootScreen();
			break;
		case 12:

			updateRecruitDialog();
			break;
		case 13:

			updateBossIntro();
			break;
		case 14:

			updateStageReset();
			break;
		case 15:

			updateRoleUnlockPopup();
			break;
		case 16:

			updateBossFight();
			break;
		case 17:

			updateDuplicateDialog();
			break;
		case 18:

			updateSkillTip();
			break;
		case 20:
			checkDialogChoice();
			break;
		}
	}

	public void renderDialogLayer(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		hudLayer.draw(graphics);
		canvas.loadingAnimation.paint(graphics);
	}

	public void onKeyRepeat(int keyCode)
	{
	}

	/**
	 * For states up to 20, runs the same leave steps as changeState without entering another
	 * state, then clears the HUD buttons and the camera.
	 */
	public void resetState()
	{
		switch (stateId)
		{
		case 0:
			onStart();
			break;
		case 1:
			onEnterNoop();
			break;
		case 2:
		case 21:
			onLeaveNoop();
			break;
		case 3:
			releaseHud();
			break;
		case 4:
			releaseReviveDialog();
			break;
		case 5:
			onSceneReset();
			break;
		case 6:
			leaveVictory();
			break;
		case 7:
			leaveDefeat();
			break;
		case 8:
			hideHud();
			break;
		case 9:
			releaseResultScreen();
			break;
		case 10:
			releaseExperienceScreen();
			break;
		case 11:
			releaseLootScreen();
			break; 
		case 12:
			releaseRecruitDialog();
			break;
		case 14:
			hideHudPanel();
			break;
		case 15:
			releaseRoleUnlockPopup();
			break;
		case 16:
			clearPaint();
			break;
		case 17:
			releaseDuplicateDialog();
			break;
		case 18:
			hideSkillPanel();
			break;
		case 20:
			releaseDialog();
			break;
		}
		// The HUD's buttons would otherwise stay in the touch list after the battle.
		hudLayer.unregisterButtons();
		cameraTarget = 0;

		cameraPos = 0;
	}

	public void onPointerMoved(int keyCode)
	{
	}

	/**
	 * Draws the boss death sequence and also advances it, so its counters change per render, not
	 * per update. Until the camera nears the boss it draws the normal battle. After that, the
	 * overlay darkens by fadeAlpha while the boss is unfinished, then the screen flashes for ten
	 * frames with a short vibration on the first. A black fade from alpha 255 follows, falling by
	 * fadeStep each frame. With fadeStep 4, shakeTimer runs 0, -4 through -252 (64 frames), then
	 * -256 passes -255 and bossIntroDone is set.
	 */
	public void renderBossLayer(Graphics graphics)
	{
		if (isNearTarget())
		{
			if (fadeTimer < 32)
			{
				mapRenderer.draw(graphics);

				paint.setColor(0);
				paint.setAlpha(fadeTimer * fadeStep);
				graphics.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, paint);
				battleField.boss.draw(graphics);
			}
			else if (!battleField.boss.isFinished())
			{
				paint.setColor(0);
				paint.setAlpha(fadeAlpha);
				graphics.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, paint);
				if (fadeAlpha >= 255)
				{
					fadeAlpha = 255;
				}
				else
				{
					fadeAlpha += fadeStep;
				}

				overlayEffect.draw(graphics);
				battleField.boss.draw(graphics);
			}
			else if (shakeTimer > 0)
			{
				if (shakeTimer == 10)
					GraphicsUtils.vibrateShort();
				// Even and odd ticks alternate between the two fill colours.
				GraphicsUtils.drawRectWithColor(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, (shakeTimer % 2 == 0) ? -1 : -16777216);

				battleField.boss.draw(graphics);
				shakeTimer--;
			}
			else if (shakeTimer < -255)
			{
				mapRenderer.draw(graphics);
				battleField.boss.draw(graphics);
				bossIntroDone = true;
			}
			else
			{
				mapRenderer.draw(graphics);

				paint.setColor(0);
				int i = shakeTimer + 255;
				if (i < 0)
					i = 0;
				paint.setAlpha(i);
				graphics.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, paint);
				battleField.boss.draw(graphics);
				shakeTimer -= fadeStep;
			}
		}
		else
		{
			mapRenderer.draw(graphics);
			battleField.render(graphics);
		}
	}

	/**
	 * Restores the hero in place: HP and MP go to max, effects are cleared, attack mode is 1,
	 * action is 0, and the dead and finished flags are cleared. Menu selection 2 uses it.
	 */
	public void resetBossStats()
	{
		battleField.hero.setHp(battleField.hero.getMaxHp());
		battleField.hero.setMp(battleField.hero.getMaxMp());
		battleField.hero.clearEffects();
		battleField.hero.attackMode = 1;
		battleField.hero.setAction((byte)0);
		battleField.hero.dead = false;
		battleField.hero.finished = false;
	}

	/**
	 * Key 4 opens the pause menu (state 3), keys 8 and 9 jump to victory and defeat, and 16 is
	 * ignored. Key 23 tries to spawn the HUD's selected slot, and any other key goes to the HUD.
	 */
	public void handleMenuKey(int keyCode)
	{
		switch (keyCode)
		{
		case 4:
			setPendingState((byte)3);
			break;
		case 8:
			setPendingState((byte)6);
			break;
		case 9:
			setPendingState((byte)7);
			break;
		case 16:
			break;
		case 23:
			trySpawnUnit(hudLayer.getSelectedSlot());
			break;
		default:
			hudLayer.onKey(keyCode);
			break;
		}
	}

	public void renderBasicLayer(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
	}

	public void initInputHandler()
	{
		inputHandler = new PopupEffect();
	}

	public void forwardKeyToInput(int keyCode)
	{
		pauseMenu.onKey(keyCode);
	}

	public void renderOverlayEmpty(Graphics graphics)
	{
	}

	/**
	 * Three advance() calls per tick hurry the hero to x 320. On the tick it crosses, the action
	 * is reset to 0 around refresh(). After that, the state waits until the hero is not retreating
	 * and the intro effect has finished, then queues state 14.
	 */
	public void updateEnterStage()
	{
		battleField.hero.update();
		stepTowardTarget();
		mapRenderer.scroll(BattleStage.cameraPos);
		if (battleField.hero.getPosX() < 320)
		{
			battleField.hero.advance();
			battleField.hero.advance();
			battleField.hero.advance();

			battleField.hero.setAction((byte)1);
			if (battleField.hero.getPosX() >= 320)
			{
				battleField.hero.setAction((byte)0);
				battleField.hero.refresh();
				battleField.hero.setAction((byte)0);
			}
		}
		else if (!battleField.hero.isRetreating() && inputHandler.isFinished())
			setPendingState((byte)14);
	}

	/**
	 * The intro countdown runs here, once per render in states 2, 3 and 21. Starting from 331 it
	 * reaches 1 after 330 renders, and fires on the 331st.
	 */
	public void renderHud(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		hudLayer.draw(graphics);
		if (heroSkill != null)
			heroSkill.draw(graphics);
		if (bossSkill != null)
			bossSkill.draw(graphics);

		// intro countdown; when it runs out the hero is restored
		if (introDelay > 0)
		{
			if (introDelay == 1)
			{
				introDelay = 0;

				onHeroDefeated();
			}
			else
			{
				introDelay--;
			}
		}
	}

	public void forwardKeyToReviveDialog(int keyCode)
	{
		reviveDialog.onTick(keyCode);
	}

	public void onStart()
	{

	}

	public void renderInput(Graphics graphics)
	{
		pauseMenu.draw(graphics);
	}

	public void forwardKeyToDuplicateDialog(int keyCode)
	{
		duplicateDialog.onTick(keyCode);
	}

	public void showRecruitHint()
	{
		ToastHelper.showToast("请点击按钮出兵");

		canvas.teachHand.showAt(270, 630);
	}

	public void onKeyLongPress(int keyCode)
	{
	}

	public void renderReviveDialog(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		reviveDialog.draw(graphics);
	}

	public void updateStageReset()
	{
		battleField.hero.update();
		stepTowardTarget();
		mapRenderer.scroll(BattleStage.cameraPos);
	}

	/**
	 * Options 0 and 1 act through canvas.battleStage rather than this instance's fields. Each
	 * option sends its analytics only while DebugLog.paused is false, and other values do nothing.
	 */
	public void handleMenuSelection(int paramInt)
	{
		switch (paramInt)
		{
		case 0:
			canvas.battleStage.battleField.spawnTimerB.restart();
			canvas.battleStage.battleField.useSkillB();
			if (!DebugLog.paused)
			{
				AnalyticsHelper.onEvent("s1");
				AnalyticsHelper.payOnce(0);
				AnalyticsHelper.useItemOnce(0);
			}

			break;
		case 1:
			canvas.battleStage.battleField.spawnTimerC.restart();
			MissionPanel.triggerMissionEvent((byte)17);
			canvas.battleStage.battleField.surrender();
			if (!DebugLog.paused)
			{
				AnalyticsHelper.onEvent("s2");
				AnalyticsHelper.payOnce(1);
				AnalyticsHelper.useItemOnce(1);
			}
			break;
		case 2:
			resetBossStats();
			if (!DebugLog.paused)
			{
				AnalyticsHelper.onEvent("s7");
				AnalyticsHelper.payOnce(7);
				AnalyticsHelper.useItemOnce(7);
			}

			break;
		}
	}

	public void renderDuplicateDialog(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		duplicateDialog.draw(graphics);
	}

	public void hideHudPanel()
	{
		canvas.teachHand.hide();
	}

	/**
	 * Values 0 and 1 return to battle state 2 and value 2 goes to defeat state 7. Other values
	 * only show the toast and leave the current state as it is.
	 */
	public void showPurchaseFailed(int n4)
	{
		ToastHelper.showToast("订购失败!");
		switch (n4)
		{
		case 0:
		case 1:
			setPendingState((byte)2);
			break;
		case 2:
			setPendingState((byte)7);
			break;
		}
	}

	public void renderPurchaseDialog(Graphics g)
	{
		mapRenderer.draw(g);
		battleField.render(g);
		if (dialog != null)
			dialog.draw(g, dialogChoice);
		GraphicsUtils.drawOutlinedText(g, " 付费技能道具不足，", 440, 280, 0xffffffff,
				44, false, 0);
		GraphicsUtils.drawOutlinedText(g, " 是否购买？", 440, 350, 0xff00ffff, 44,
				false, 0);

	}

	/**
	 * Entered on state 22. It loads the loading-animation frames that renderDialogLayer paints,
	 * and stopMusic unloads them when the state is left.
	 */
	public void startMusic()
	{
		canvas.loadingAnimation.loadFrames();
	}

	/**
	 * Keys 4 and 23 leave victory only once the logo animation has finished, moving to the result
	 * screen (state 9).
	 */
	public void handleVictoryKey(int keyCode)
	{
		switch (keyCode)
		{
		case 4:
		case 23:
			if (victoryLogo.isFinished())
				setPendingState((byte)9);
			break;

		}
	}

	public void renderVictory(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		victoryLogo.draw(graphics);
	}

	public void stopMusic()
	{
		canvas.loadingAnimation.unloadFrames();
	}

	/**
	 * Keys 4 and 23 hand control to canvas state 7 without changing this stage's own state.
	 */
	public void handleDefeatKey(int keyCode)
	{
		switch (keyCode)
		{
		case 4:
		case 23:
			battleActive = true;
			canvas.setPendingStateAsync((byte)7, null);
			break;

		}
	}

	public void renderDefeat(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		resultPanel.draw(graphics);
	}

	/**
	 * Entered on state 16. It resets both fighters as startBossIntro does and aims the camera at
	 * the boss. It then arms the death sequence with fadeTimer 32, shakeTimer 10 and fadeAlpha 0,
	 * and creates the Paint and overlay that renderBossLayer needs.
	 */
	public void startBossFight()
	{
		
		battleField.boss.resetBossStats();

		battleField.hero.resetBossStats();

		battleField.boss.spoken=false;

		battleField.refreshLists();

		battleField.clearMarks();

		battleField.applyAll((byte)0);

		battleField.hero.attackMode = 1;
		
		battleField.boss.attackMode = 1;
		
		// Centres the boss: a boss at x 1500 on a 1280-wide screen gives target 860.
		cameraTarget = battleField.boss.getPosX() - GameConfig.screenWidth / 2;
		
		bossIntroDone = false;
		
		fadeTimer = 32;
		
		shakeTimer = 10;
		
		fadeAlpha = 0;
		
		paint = new Paint();

		MainCanvas.getInstance().musicPlayer.stopPlayback();
		
		canvas.soundEffects.playIfReady(48);

		overlayEffect = new CornerFadeBackground();

		DebugLog.logMessage("showBossDie_init()");
	}

	public void onKeyHoldNoop(int keyCode)
	{
	}

	public void renderNoopBoss(Graphics graphics)
	{
	}

	/**
	 * Once the camera is near the boss, forces the boss into action 3 (unless its sprite group is
	 * 9). It keeps the boss HP at Integer.MIN_VALUE and updates the boss every fourth tick until
	 * it finishes; renderBossLayer then plays the flash and fade. When bossIntroDone is set and
	 * the camera settles, victory state 6 is queued. The camera moves three steps per tick.
	 */
	public void updateBossFight()
	{
		if (bossIntroDone)
		{
			if (isNearTarget())
				setPendingState((byte)6);
		}
		else if (isNearTarget())
		{
			if (fadeTimer >= 32 && !battleField.boss.isFinished())
			{
				if (battleField.boss.sprite.group != 9)
					battleField.boss.setAction((byte)3);
				battleField.boss.setHp(-2147483648);
				if (fadeTimer % 4 == 0)
				{
					battleField.boss.update();
				}
			}
			fadeTimer++;
		}
		else
		{
			fadeTimer = 32;
		}
		if (battleField.boss.sprite.group == 8 && battleField.boss.sprite.hasMoreFrames())
			battleField.boss.setAction((byte)4);
		stepTowardTarget();
		stepTowardTarget();
		stepTowardTarget();
		battleField.drawHud();
		mapRenderer.scroll(BattleStage.cameraPos);
	}

	public void onTouchNoop(int keyCode)
	{
	}

	/**
	 * Dims the battle with fillRectAlpha before drawing the HUD, so the HUD is drawn over the
	 * dimmed scene.
	 */
	public void renderTopBar(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		GraphicsUtils.fillRectAlpha(graphics, 0, 160);
		hudLayer.draw(graphics);
	}

	public void clearPaint()
	{
		paint = null;
	}

	public void onTouchReleaseNoop(int keyCode)
	{
	}

	/**
	 * Needs skillTip, which showSkillTip creates on entering state 18.
	 */
	public void renderBossBar(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		GraphicsUtils.fillRectAlpha(graphics, 0, 160);
		hudLayer.draw(graphics);
		skillTip.draw(graphics);
	}

	/**
	 * Entered on state 13. It applies the same fighter reset as startBossFight and sends the
	 * camera toward the boss; updateBossIntro runs the rest.
	 */
	public void startBossIntro()
	{
		battleField.boss.resetBossStats();

		battleField.hero.resetBossStats();
		
		battleField.boss.spoken=false;
		
		battleField.refreshLists();

		battleField.clearMarks();

		battleField.applyAll((byte)0);

		battleField.hero.attackMode = 1;
		
		battleField.boss.attackMode = 1;
		
		cameraTarget = battleField.boss.getPosX() - GameConfig.screenWidth / 2;
		
		bossIntroDone = false;
		
		DebugLog.logMessage("showBoss_init()");
	}

	public void forwardKeyToResultScreen(int keyCode)
	{
		resultScreen.onTick(keyCode);
	}

	public void renderResultScreen(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		resultScreen.draw(graphics);
	}

	/**
	 * The camera takes four steps per tick while the intro runs and three once it is done; with
	 * cameraSpeed 8 that is 32 and 24 px per tick. When the camera reaches the boss and the boss
	 * is not retreating, refresh() is called each tick until boss.spoken is set. The camera is
	 * then sent back to 320 px left of the hero, and battle state 2 is queued when it arrives.
	 */
	public void updateBossIntro()
	{
		battleField.boss.update();
		if (bossIntroDone)
		{
			if (isNearTarget())
				setPendingState((byte)2);
			
		}
		else
		{
			if (isNearTarget())
				if (!battleField.boss.isRetreating())
			{
				if (battleField.boss.spoken)
				{
					bossIntroDone = true;
					cameraTarget = battleField.hero.getPosX() - 320;
					
				}
				else
					battleField.boss.refresh();
			}
			stepTowardTarget();
		}
		stepTowardTarget();
		stepTowardTarget();
		stepTowardTarget();
		mapRenderer.scroll(BattleStage.cameraPos);
		battleField.drawCooldowns();
	}

	public void forwardKeyToExperienceScreen(int keyCode)
	{
		experienceScreen.onTick(keyCode);
	}

	public void renderExperienceScreen(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		experienceScreen.draw(graphics);
	}

	public void onPauseNoop()
	{
	}

	public void forwardKeyToLootScreen(int keyCode)
	{
		lootScreen.onTick(keyCode);
	}

	public void renderLootScreen(Graphics g)
	{
		mapRenderer.draw(g);
		battleField.render(g);
		if (lootScreen != null)
			lootScreen.draw(g);
	}

	public void onResumeNoop()
	{
	}

	public void forwardKeyToRoleUnlockPopup(int keyCode)
	{
		roleUnlockPopup.onTick(keyCode);
	}

	public void renderRoleUnlockPopup(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		if (roleUnlockPopup != null)
			roleUnlockPopup.draw(graphics);
	}

	public void onDestroyNoop()
	{
	}

	public void forwardKeyToRecruitDialog(int keyCode)
	{
		recruitDialog.onBack(keyCode);
	}

	public void renderRecruitDialog(Graphics graphics)
	{
		mapRenderer.draw(graphics);
		battleField.render(graphics);
		if (recruitDialog != null)
			recruitDialog.draw(graphics);
	}

	public void onEnterNoop()
	{
	}

	public void onExitNoop()
	{
	}

	/**
	 * Battle, camera and HUD advance only when no skill effect is playing. Skill effects advance
	 * every tick and are dropped as soon as they report finished, so the battle resumes on the
	 * next tick.
	 */
	public void updateRoutine()
	{
		if (!hasPendingTasks())
		{
			battleField.update();
			stepTowardTarget();
			mapRenderer.scroll(BattleStage.cameraPos);

			hudLayer.applyPending();
		}

		if (heroSkill != null)
		{
			heroSkill.update();
			if (heroSkill.finished)
				heroSkill = null;
		}
		if (bossSkill != null)
		{
			bossSkill.update();
			if (bossSkill.finished)
				bossSkill = null;
		}
	}

	public void onLeaveNoop()
	{
	}
}
