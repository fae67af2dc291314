/*
 * Plays a text banner on an Android canvas: a dark rounded rectangle opens around a point, the
 * text's glyphs fly in from an atlas bitmap one after another, wait, fly out, and the rectangle
 * closes again. initialize sets up one AnimationPosition per non-space character plus four for the
 * background. update advances a phase counter from 0 to 7 each time the current phase's animations
 * finish. draw reads the current positions for that phase. initialize must run before update or
 * draw give a meaningful result.
 */
package com.obdavex.games.constructo.graphics;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.interfaces.Animatable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CharAnimator implements Animatable {

  private boolean isActive = false;
  private int statusAnimation = 0;
  private float scaleFont = 1;

  private Paint paint;
  private Paint paintBackground;

  /**
   * Sized for 100 characters: initialize indexes these arrays by character position, so the text
   * must be at most 100 characters long; slots at spaces stay null and are skipped.
   */
  private AnimationPosition[] arrayAnimation = new AnimationPosition[100];
  private char[] arrayChar = new char[100];
  private int centerScreenX;
  private AnimationTime animationTime = new AnimationTime();
  private AnimationPosition[] animateBackgroundOn;
  private AnimationPosition[] animateBackgroundOff;
  private RectF rectBackground;
  private int centerScreenY;
  /**
   * endX and endY are where every letter is sent in phase 4.
   */
  private int endX;
  private int endY;

  /**
   * atlasMap maps a one-character string to its source rectangle in atlasSprite; rectDst is reused
   * for every glyph drawn.
   */
  private Map<String, Rect> atlasMap;
  private Rect rectDst;
  private Bitmap atlasSprite;

  public CharAnimator() {
    isActive = false;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    paintBackground = new Paint();
    paintBackground.setColor(Color.BLACK);
    paintBackground.setAlpha(200);
    rectBackground = new RectF();
    animateBackgroundOn = new AnimationPosition[]{new AnimationPosition(), new AnimationPosition()};
    animateBackgroundOff = new AnimationPosition[]{new AnimationPosition(), new AnimationPosition()};


    BufferedReader reader = null;
    try {
      atlasMap = new HashMap<String, Rect>();
      rectDst = new Rect();
      // Both assets are read through the static Core.context, which must already be set when this
      // constructor runs.
      InputStream image = Core.context.getAssets().open("atlas.png");
      atlasSprite = BitmapFactory.decodeStream(image);
      image.close();

      reader = new BufferedReader(
              new InputStreamReader(Core.context.getAssets().open("atlas.pak")));
      String line;
      while ((line = reader.readLine()) != null) {
        // Each atlas.pak line is key,x,y,width,height, and lines with any other field count are
        // skipped; "B,10,20,8,12" stores the rect (10,20)-(18,32).
        String[] fields = line.split(",");
        if (fields.length == 5) {
          String key = fields[0];
          Rect rectAtlas = new Rect(Integer.parseInt(fields[1]),
                  Integer.parseInt(fields[2]),
                  Integer.parseInt(fields[1]) + Integer.parseInt(fields[3]),
                  Integer.parseInt(fields[2]) + Integer.parseInt(fields[4]));
          atlasMap.put(key, rectAtlas);
        }
      }
    } catch (IOException e) {
      // The error is only logged: atlasMap keeps whatever entries were read before it, and
      // characters without an entry are skipped by measuring and drawing.
      Core.logger.error("Error al abrir el atlas", e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          // Ignorar este error, o te lo comes
        }
      }
    }
  }

  /**
   * Sets rectText to a box from (0,0) whose right edge is the sum of scaled glyph widths and whose
   * bottom is the tallest scaled glyph. A space is measured as "A", and characters missing from
   * the atlas add nothing. Each width is truncated to int before it is summed.
   */
  public void getTextBounds(float scaleFont, String text, Rect rectText) {
    rectText.set(0, 0, 0, 0);
    char[] chars = text.toCharArray();
    for (char c : chars) {
      String key = String.valueOf(c);
      if (key.equals(" ")) {
        key = "A";
      }

      Rect rectAtlas = atlasMap.get(key);
      if (rectAtlas != null) {
        rectText.right += (int) ((rectAtlas.right - rectAtlas.left) * scaleFont);
        rectText.bottom = Math.max(rectText.bottom, (int) ((rectAtlas.bottom - rectAtlas.top) * scaleFont));
      }
    }
  }

  /**
   * Fills charWidths by character index, so the array needs at least text.length() slots. A
   * character without an atlas entry leaves its slot untouched, which is 0 for a fresh array, and
   * gives a zero advance.
   */
  private void getTextWidths(String text, float[] charWidths, float paintScale) {
    char[] chars = text.toCharArray();
    int idx = 0;
    for (char c : chars) {
      String key = String.valueOf(c);
      if (key.equals(" ")) {
        key = "A";
      }

      Rect rectAtlas = atlasMap.get(key);
      if (rectAtlas != null) {
        charWidths[idx] = (int) ((rectAtlas.right - rectAtlas.left) * paintScale);
      }
      idx++;
    }
  }

  @SuppressLint("NewApi")
  public void initialize(String text, int x, int y, int finalX, int finalY, float time, float scale, int screenWidth, int height) {
    isActive = true;
    statusAnimation = 0;
    scaleFont = scale;
    // The exit target mirrors the start x across the screen width: x=100 on a 1000-wide screen
    // gives endX=900.
    endX = x * -1 + screenWidth;
    endY = y;
    // The phase 3 pause is always 2 seconds, whatever time is passed.
    animationTime.setTime(2);

    // Clearing every slot keeps letters from a longer earlier text from being drawn or updated;
    // each non-space letter then gets a fresh AnimationPosition.
    for (int i = 0; i < arrayAnimation.length; i++) {
      if (arrayAnimation[i] != null) {
        arrayAnimation[i] = null;
      }
    }

    int idx = 0;
    int offsetX = 0;
    float globalDelay = 0;

    float[] charWidths = new float[text.length()];
    getTextWidths(text, charWidths, scale);

    char[] chars = text.toCharArray();
    // Each letter slides from (x,y) to finalX plus the widths of the characters before it, over
    // time seconds, starting 0.1 s after the previous character. Spaces get no animation but still
    // add their delay and the width of "A". For "AB" with A 20 px wide, A goes to finalX after 0 s
    // and B to finalX+20 after 0.1 s.
    for (char c : chars) {
      if (c != ' ') {
        arrayChar[idx] = c;

        AnimationPosition animationPosition = arrayAnimation[idx];
        if (animationPosition == null) {
          animationPosition = new AnimationPosition();
          arrayAnimation[idx] = animationPosition;
        }

        animationPosition.setPosition(x, y);
        animationPosition.setScale(1F);
        animationPosition.initializeAnimation(finalX + offsetX, finalY, 1F, time);
        animationPosition.setDelay(globalDelay);
      }

      globalDelay += 0.1f;
      offsetX += (int) charWidths[idx];

      idx++;

    }

    centerScreenX = screenWidth / 2;
    centerScreenY = finalY + height;

    // The background points hold half-extents of the rectangle. Phase 0 widens it from 0 to 95% of
    // half the screen at a half-height of 10. Phase 1 grows the half-height to 2*height, and the
    // off pair undoes both, each step in 0.5 s. With screenWidth 1000 the open rectangle spans x
    // 25 to 975.
    animateBackgroundOn[0].setPosition(0, 10);
    animateBackgroundOn[0].initializeAnimation((int) (centerScreenX * 0.95F), 10, 1F, 0.5f);
    animateBackgroundOn[1].setPosition((int) (centerScreenX * 0.95F), 10);
    animateBackgroundOn[1].initializeAnimation((int) (centerScreenX * 0.95F), height * 2, 1F, 0.5f);

    animateBackgroundOff[0].setPosition((int) (centerScreenX * 0.95F), height * 2);
    animateBackgroundOff[0].initializeAnimation((int) (centerScreenX * 0.95F), 10, 1F, 0.5f);
    animateBackgroundOff[1].setPosition((int) (centerScreenX * 0.95F), 10);
    animateBackgroundOff[1].initializeAnimation(0, 10, 1F, 0.5f);

  }

  public void draw(Canvas canvas) {

    AnimationPosition backgroundAnimation = null;
    ScalePoint pBackground = null;
    // Phases 1 to 4 share animateBackgroundOn[1], which holds its final size after phase 1, so the
    // rectangle stays open while the letters move; phase 7 draws no background.
    if (statusAnimation == 0) {
      backgroundAnimation = animateBackgroundOn[0];
      pBackground = backgroundAnimation.getPosicion();
    } else if (statusAnimation > 0 && statusAnimation < 5) {
      backgroundAnimation = animateBackgroundOn[1];
      pBackground = backgroundAnimation.getPosicion();
    } else if (statusAnimation == 5) {
      backgroundAnimation = animateBackgroundOff[0];
      pBackground = backgroundAnimation.getPosicion();
    } else if (statusAnimation == 6) {
      backgroundAnimation = animateBackgroundOff[1];
      pBackground = backgroundAnimation.getPosicion();
    }


    if (pBackground != null) {
      rectBackground.set(centerScreenX - pBackground.x, centerScreenY - pBackground.y, centerScreenX + pBackground.x, centerScreenY + pBackground.y);
      // Both corner radii are half the left edge, so they shrink as the rectangle widens: a left
      // edge of 25 gives 12.5.
      canvas.drawRoundRect(rectBackground, rectBackground.left * 0.5F, rectBackground.left * 0.5F, paintBackground);
    }

    // Letters are drawn only in phases 2, 3 and 4.
    if (statusAnimation < 2 || statusAnimation >= 5) return;

    for (int i = 0; i < arrayAnimation.length; i++) {
      AnimationPosition letter = arrayAnimation[i];
      String key = String.valueOf(arrayChar[i]);
      Rect rectAtlas = atlasMap.get(key);
      if (letter != null && rectAtlas != null) {
        ScalePoint p = letter.getPosicion();
        // Each glyph is drawn with its top-left at the letter's current position and its atlas
        // size times scaleFont; the AnimationPosition scale is not read here.
        rectDst.left = (int) p.x;
        rectDst.top = (int) p.y;
        rectDst.right = rectDst.left + (int) ((rectAtlas.right - rectAtlas.left) * scaleFont);
        rectDst.bottom = rectDst.top + (int) ((rectAtlas.bottom - rectAtlas.top) * scaleFont);
        canvas.drawBitmap(atlasSprite, rectAtlas, rectDst, paint);
      }
    }

  }

  @Override
  public boolean update(float dt) {
    // Before initialize or after the last phase, update changes nothing and returns false.
    if (!isActive) return isActive;
    boolean animating = false;

    // Fases: 0-1 entra el fondo, 2 entran las letras, 3 pausa, 4 salen las letras, 5-6 sale el fondo
    AnimationPosition backgroundAnimation;
    if (statusAnimation == 0) {
      backgroundAnimation = animateBackgroundOn[0];
      animating = backgroundAnimation.update(dt);
    } else if (statusAnimation == 1) {
      backgroundAnimation = animateBackgroundOn[1];
      animating = backgroundAnimation.update(dt);
    } else if (statusAnimation == 5) {
      backgroundAnimation = animateBackgroundOff[0];
      animating = backgroundAnimation.update(dt);
    } else if (statusAnimation == 6) {
      backgroundAnimation = animateBackgroundOff[1];
      animating = backgroundAnimation.update(dt);
    } else if (statusAnimation == 2 || statusAnimation == 4) {
      for (int i = 0; i < arrayAnimation.length; i++) {
        AnimationPosition letter = arrayAnimation[i];
        if (letter != null && letter.isActive()) {
          // Letters still waiting out their delay count as active, so their delays elapse only in
          // this phase; it ends when every letter has reached its target.
          animating |= letter.update(dt);
        }
      }
    } else if (statusAnimation == 3) {
      animating=animationTime.update(dt);
    }
    // A phase advances on the frame its animations report done, and the next phase first moves on
    // the following frame. A phase with nothing to animate, such as phase 2 for a text of only
    // spaces, passes in one frame.
    if (!animating && statusAnimation < 7) {
      statusAnimation++;
      // On entering the pause, every letter is re-aimed from where it stopped to (endX, endY) over
      // 0.5 s, with 0.05 s of extra delay per slot index. These only run in phase 4, because phase
      // 3 updates only animationTime.
      if (statusAnimation == 3) {
        float delay = 0;
        for (int i = 0; i < arrayAnimation.length; i++) {
          AnimationPosition letter = arrayAnimation[i];
          if (letter != null) {
            letter.initializeAnimation(endX, endY, 1F, 0.5F);
            letter.setDelay(delay);
          }
          delay += 0.05F;
        }
      }
    }

    isActive = true;
    // Finishing phase 6 brings the counter to 7, which ends the animation.
    if (statusAnimation >= 7) isActive = false;

    return isActive;
  }

  @Override
  public boolean isActive() {

    return isActive;
  }
}
