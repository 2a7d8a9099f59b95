/*
 * Runs a wandering pet on the city screen as a three-state machine. In state 0 it waits for a
 * timer, in state 1 it flies right with a vertical bounce, and in state 2 it plays a skill
 * animation after being touched. A touch in state 1 leads to state 2, which drops a popup, and the
 * skill ending returns it off screen to state 0. The constructor registers a pooled timer and a
 * touch button with the owner canvas. dispose cancels the timer and removes the button.
 */
package iptv.role;

import app.battle2.CityScreen;
import app.draw.Graphics;

import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;

public class PetRole
{
  CityScreen game;
  SpriteActor petSprite;
  SpriteActor skillSprite;
  Button controller;
  int targetX;
  int posX;
  int posY;
  /**
   * 0 means waiting, 1 means flying, and 2 means playing the skill.
   */
  byte state;
  /**
   * start(200) sets a duration of 400 timer updates.
   */
  CountdownTimer timer;
  final int minY = 200;
  final int restX = 200;
  final int maxY = 300;
  final int stepX = 8;
  int velocityY = 5;

  private void resetPosition()
  {
    int startX = -120;
    int startY = 250;
    this.posX = startX;
    this.posY = startY;
  }

  /**
   * The check runs after the move, so y overshoots before turning. Rising from 250 by 5, y reaches
   * 305, the sign flips, and the next step gives 300.
   */
  private void bounce()
  {
    posX += stepX;
    posY += velocityY;

    if ((posY < minY) || (posY > maxY)) {
      velocityY = (-velocityY);
    }
  }

  private void hideTouchArea()
  {
    controller.setBounds(-1, -1, 0, 0);
  }

  private void syncTouchArea()
  {
    controller.setBounds(petSprite.getBounds());
  }

  public void update()
  {
    switch (state) {
    case 0:
      // When the timer finishes, the pet starts flying if GraphicsUtils.randomPercent() is below
      // 50. Otherwise the timer is rearmed for another wait.
      if (timer.finished) {
        if (GraphicsUtils.randomPercent() < 50)
          state = 1;
        else
          timer.start(200);
      }
      break;
    case 1:
      // The reset comes before bounce in the same update, so the pet ends that update at x -112
      // rather than -120.
      if (posX > targetX) {
        resetPosition();
        timer.start(200);
        state = 0;
      }
      bounce();
      // The touch area follows the sprite only while the pet is flying.
      syncTouchArea();
      break;
    case 2:
      if (skillSprite.finished) {
        timer.start(200);
        state = 0;
        skillSprite.reset();
        resetPosition();
      }
      break;
    }
  }

  public void draw(Graphics g, int scrollX)
  {
    switch (state) {
    case 1:
      petSprite.paintAt(g, posX - scrollX, posY);
      break;
    case 2:
      skillSprite.paintAt(g, posX - scrollX, posY);
    }
  }

  protected void dropGold()
  {
    // Trigger 6 is played through MainCanvas soundEffects.
    MainCanvas.getInstance().soundEffects.trigger(6);

    // Subtracting the static CityScreen.scrollX gives screen coordinates, just as draw subtracts
    // its scrollX argument.
    game.addPopup(posX - CityScreen.scrollX, posY);
  }

  public PetRole(CityScreen owner, int targetX)
  {
    this.petSprite = new SpriteActor("city/jingling.role", 9);
    this.skillSprite = new SpriteActor("skill/j7_1.role", 4);

    ResourceCache.enqueue("gui/ui_54.png");
    ResourceCache.enqueue("font/zi_27.png");

    this.controller = new Button(this.petSprite.getBounds(), new PetRoleHandler(this));

    this.targetX = targetX;

    this.timer = TimerPool.create();

    // reset leaves finished true, so the first update in state 0 rolls at once.
    this.timer.reset(200);

    resetPosition();
    this.timer.resume();
    this.game = owner;

    // This needs game to be set first, because addTouchClip goes through game.canvas.
    addTouchClip();
  }

  public void dispose()
  {
    // cancel only flags the timer. TimerPool.updateAll removes it on its next pass.
    this.timer.cancel();

    this.timer = null;

    // This must come before game is nulled, because it goes through game.canvas.
    removeTouchClip();

    this.game = null;
    this.controller = null;

    this.petSprite.release();
    this.petSprite = null;

    this.skillSprite.release();
    this.skillSprite = null;
  }

  public boolean tryEngage()
  {
    boolean accepted = true;
    // Only a flying pet responds, and only while the screen state is 0.
    if ((game.screenState == 0) && (state == 1)) {
      hideTouchArea();
      state = 2;
      dropGold();
    } else {
      accepted = false;
    }
    return accepted;
  }

  public boolean isEnabled()
  {
    return game.screenState == 0;
  }

  public void removeTouchClip()
  {
    game.canvas.removeTouchClip(this.controller);
  }

  public void addTouchClip()
  {
    game.canvas.addTouchClip(this.controller);
  }
}
