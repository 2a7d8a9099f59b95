/*
 * Moves a touchable sprite through a four-state cycle: 3 means parked at home (1225,525), 1 means
 * flying to a random target, 0 means waiting there on a timer, and 2 means flying back home. A
 * press while parked and with screen state 0 starts the cycle, and each update moves the touch
 * area along with the sprite. Both flights step 14 pixels per update and snap to the end point
 * once either axis is within one step.
 */
package iptv.role;

import app.battle2.CityScreen;
import app.draw.Graphics;

import iptv.core.GameConfig;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;

public class RoleMover
{
  public CityScreen game;
  SpriteActor sprite;
  Button controller;
  byte state;
  int posX;
  int posY;
  int targetX;
  int targetY;
  /**
   * reset(100) gives a wait of 200 timer updates, and restart rearms it on each arrival.
   */
  CountdownTimer timer;
  final int minX = 50;
  final int maxX = 100;
  final int minY = 200;
  final int maxY = 300;
  /**
   * The flight code uses a fixed step of 14.
   */
  final int speed = 8;
  final int homeX = 1225;
  final int homeY = 525;
  final byte stateIdle = 0;
  final byte stateMove = 1;
  final byte stateReturn = 2;

  private void moveOffscreen()
  {
    int offScreenX = -120;
    int offScreenY = 250;
    this.posX = offScreenX;
    this.posY = offScreenY;
  }

  private void syncTouchArea()
  {
    controller.setBounds(sprite.getBounds());
  }

  public void update()
  {
    switch (state) {
    case 0:
      if (timer.finished) {
        // Return flight uses the opposite group from the one tryStartMove chose for the outward
        // flight.
        state = stateReturn;
        if (targetX > homeX) {
          sprite.setGroup(2);
        } else {
          sprite.setGroup(1);
        }
      }
      break;
    case 1:
      // step 14 pixels toward the target, snapping once it is within one step
      double distance = Math.sqrt((targetX - posX) * (targetX - posX) + (targetY - posY) * (targetY - posY));

      // The int product is divided by a double and truncated toward zero. For example, from
      // (1225,525) to (1385,405) the distance is 200, so the step is (11,-8).
      int offsetX = (int) ((targetX - posX) * 14 / distance);
      int offsetY = (int) ((targetY - posY) * 14 / distance);
      // Both axes must still be farther than one step. If either is not, the sprite snaps to the
      // target.
      if ((Math.abs(targetX - posX) > Math.abs(offsetX)) && (Math.abs(targetY - posY) > Math.abs(offsetY)))
      {
        posX += offsetX;
        posY += offsetY;
      } else {
        posX = targetX;
        posY = targetY;
        state = 0;

        // State 0 waits until this timer sets finished again.
        timer.restart();
      }
      break;
    case 2:
      // step 14 pixels back toward the home position
      double homeDistance = Math.sqrt((homeX - posX) * (homeX - posX) + (homeY - posY) * (homeY - posY));

      int homeOffsetX = (int) ((homeX - posX) * 14 / homeDistance);
      int homeOffsetY = (int) ((homeY - posY) * 14 / homeDistance);
      if ((Math.abs(homeX - posX) > Math.abs(homeOffsetX)) && (Math.abs(homeY - posY) > Math.abs(homeOffsetY)))
      {
        posX += homeOffsetX;
        posY += homeOffsetY;
      } else {
        posX = homeX;
        posY = homeY;
        sprite.setGroup(0);
        state = 3;
      }
      break;
    // Pins the sprite at home each update, which also undoes the off-screen position set by the
    // constructor on the first update.
    case 3:
      posX = homeX;
      posY = homeY;
    }

    syncTouchArea();
  }

  public void draw(Graphics g, int scrollX)
  {
    sprite.paintAt(g, posX - scrollX, posY);
  }

  protected boolean tryStartMove()
  {
    boolean accepted = true;
    if ((game.screenState == 0) && (state == 3)) {
      // The target is taken from GraphicsUtils.randomInt(0, 2*screenWidth) in level coordinates,
      // and y -100 lies above the screen.
      targetX = GraphicsUtils.randomInt(0, GameConfig.screenWidth * 2);
      targetY = -100;
      if (targetX > homeX)
        sprite.setGroup(1);
      else {
        sprite.setGroup(2);
      }
      state = stateMove;
      // Trigger 10 plays when a flight starts.
      MainCanvas.getInstance().soundEffects.trigger(10);
    } else {
      accepted = false;
    }
    return accepted;
  }

  public RoleMover(CityScreen owner)
  {
    sprite = new SpriteActor("city/yingwu.role", 9);
    state = 3;
    posX = homeX;
    posY = homeY;

    // The touch area starts at the sprite bounds and is refreshed by syncTouchArea on each update.
    controller = new Button(sprite.getBounds(), new RoleMoverHandler(this));

    timer = TimerPool.create();

    timer.reset(100);

    // This overrides the home position just set, until the first update in state 3 restores it.
    moveOffscreen();
    timer.resume();
    this.game = owner;

    // Adds the button to the canvas; dispose removes it through removeTouchClip.
    addTouchClip();
  }

  public void dispose()
  {
    // cancel only flags the timer so that TimerPool drops it. removeTouchClip must run while game
    // is still set.
    timer.cancel();

    timer = null;

    removeTouchClip();

    this.game = null;
    this.controller = null;

    this.sprite.release();
    this.sprite = null;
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
