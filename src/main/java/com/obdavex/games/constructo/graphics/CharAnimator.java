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

/**
 * Shows a text banner drawn from a bitmap atlas in seven phases: background in, letters in, pause,
 * letters out, background out.
 */
public class CharAnimator implements Animatable {

  private boolean isActive = false;
  private int statusAnimation = 0;
  private float scaleFont = 1;

  private Paint paint;
  private Paint paintBackground;

  /**
   * Fixed capacity of 100 characters; longer texts overflow these arrays in initialize.
   */
  private AnimationPosition[] arrayAnimation = new AnimationPosition[100];
  private char[] arrayChar = new char[100];
  private int centerScreenX;
  private AnimationTime animationTime = new AnimationTime();
  private AnimationPosition[] animateBackgroundOn;
  private AnimationPosition[] animateBackgroundOff;
  private RectF rectBackground;
  private int centerScreenY;
  private int endX;
  private int endY;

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
      InputStream image = Core.context.getAssets().open("atlas.png");
      atlasSprite = BitmapFactory.decodeStream(image);
      image.close();

      reader = new BufferedReader(
              new InputStreamReader(Core.context.getAssets().open("atlas.pak")));
      String mLine;
      while ((mLine = reader.readLine()) != null) {
        String[] aux = mLine.split(",");
        // Each atlas.pak line is key,left,top,width,height; other lines are skipped. Width and
        // height are turned into right and bottom edges.
        if (aux.length == 5) {
          String key = aux[0];
          Rect rectBack = new Rect(Integer.parseInt(aux[1]),
                  Integer.parseInt(aux[2]),
                  Integer.parseInt(aux[1]) + Integer.parseInt(aux[3]),
                  Integer.parseInt(aux[2]) + Integer.parseInt(aux[4]));
          atlasMap.put(key, rectBack);
        }
      }
    } catch (IOException e) {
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

  public void getTextBounds(float scaleFont, String ocurrenciasText, Rect rectText) {
    rectText.set(0, 0, 0, 0);
    char[] chars = ocurrenciasText.toCharArray();
    for (char aux : chars) {
      String key = String.valueOf(aux);
      if (key.equals(" ")) {
        // A space has no glyph of its own, so it takes the width of "A".
        key = "A";
      }

      Rect rectBack = atlasMap.get(key);
      if (rectBack != null) {
        rectText.right += (int) ((rectBack.right - rectBack.left) * scaleFont);
        rectText.bottom = Math.max(rectText.bottom, (int) ((rectBack.bottom - rectBack.top) * scaleFont));
      }
    }
  }

  private void getTextWidths(String ocurrenciasText, float[] tile2, float paintScale) {
    char[] chars = ocurrenciasText.toCharArray();
    int idx = 0;
    for (char aux : chars) {
      String key = String.valueOf(aux);
      if (key.equals(" ")) {
        key = "A";
      }

      Rect rectBack = atlasMap.get(key);
      if (rectBack != null) {
        tile2[idx] = (int) ((rectBack.right - rectBack.left) * paintScale);
      }
      idx++;
    }
  }

  @SuppressLint("NewApi")
  public void initialize(String ocurrenciasText, int x, int y, int finalX, int finalY, float time, float scale, int screenWidth, int height) {
    isActive = true;
    statusAnimation = 0;
    scaleFont = scale;
    // Letters leave toward x = screenWidth - x, which mirrors the start position across the
    // screen.
    endX = x * -1 + screenWidth;
    endY = y;
    animationTime.setTime(2);

    // Stale animations from an earlier text are dropped so draw and update ignore those slots.
    for (int i = 0; i < arrayAnimation.length; i++) {
      if (arrayAnimation[i] != null) {
        arrayAnimation[i] = null;
      }
    }

    int idx = 0;
    int oldDX = 0;
    float globalDelay = 0;

    // Widths are indexed by character position, including spaces, so the running offset stays in
    // step with the text.
    float[] tile2 = new float[ocurrenciasText.length()];
    getTextWidths(ocurrenciasText, tile2, scale);

    char[] chars = ocurrenciasText.toCharArray();
    for (char aux : chars) {
      // Spaces get no animation, but the slot index, delay and offset still advance, leaving a
      // gap.
      if (aux != ' ') {
        arrayChar[idx] = aux;

        AnimationPosition animationPosition = arrayAnimation[idx];
        if (animationPosition == null) {
          animationPosition = new AnimationPosition();
          arrayAnimation[idx] = animationPosition;
        }

        animationPosition.setPosition(x, y);
        animationPosition.setScale(1F);
        // Each letter ends at finalX plus the summed widths of the characters before it. Delays
        // stagger by 0.1 s per character.
        animationPosition.initializeAnimation(finalX + oldDX, finalY, 1F, time);
        animationPosition.setDelay(globalDelay);
      }

      globalDelay += 0.1f;
      oldDX += (int) tile2[idx];

      idx++;

    }

    centerScreenX = screenWidth / 2;
    centerScreenY = finalY + height;

    animateBackgroundOn[0].setPosition(0, 10);
    // pBackground.x and y are half-sizes of the box around the center. It first widens to 95% of
    // half the screen, then grows to height*2 tall, and in reverse on exit.
    animateBackgroundOn[0].initializeAnimation((int) (centerScreenX * 0.95F), 10, 1F, 0.5f);
    animateBackgroundOn[1].setPosition((int) (centerScreenX * 0.95F), 10);
    animateBackgroundOn[1].initializeAnimation((int) (centerScreenX * 0.95F), height * 2, 1F, 0.5f);

    animateBackgroundOff[0].setPosition((int) (centerScreenX * 0.95F), height * 2);
    animateBackgroundOff[0].initializeAnimation((int) (centerScreenX * 0.95F), 10, 1F, 0.5f);
    animateBackgroundOff[1].setPosition((int) (centerScreenX * 0.95F), 10);
    animateBackgroundOff[1].initializeAnimation(0, 10, 1F, 0.5f);

  }

  public void draw(Canvas canvas) {

    AnimationPosition auxPosition = null;
    ScalePoint pBackground = null;
    if (statusAnimation == 0) {
      auxPosition = animateBackgroundOn[0];
      pBackground = auxPosition.getPosicion();
    } else if (statusAnimation > 0 && statusAnimation < 5) {
      auxPosition = animateBackgroundOn[1];
      pBackground = auxPosition.getPosicion();
    } else if (statusAnimation == 5) {
      auxPosition = animateBackgroundOff[0];
      pBackground = auxPosition.getPosicion();
    } else if (statusAnimation == 6) {
      auxPosition = animateBackgroundOff[1];
      pBackground = auxPosition.getPosicion();
    }


    if (pBackground != null) {
      rectBackground.set(centerScreenX - pBackground.x, centerScreenY - pBackground.y, centerScreenX + pBackground.x, centerScreenY + pBackground.y);
      // Corner radius comes from the rect's left edge, so it changes as the box grows.
      canvas.drawRoundRect(rectBackground, rectBackground.left * 0.5F, rectBackground.left * 0.5F, paintBackground);
    }

    // Letters are drawn only in phases 2 to 4.
    if (statusAnimation < 2 || statusAnimation >= 5) return;

    for (int i = 0; i < arrayAnimation.length; i++) {
      AnimationPosition aux = arrayAnimation[i];
      String key = String.valueOf(arrayChar[i]);
      Rect rectBack = atlasMap.get(key);
      // A slot of a skipped space or a character missing from the atlas is not drawn.
      if (aux != null && rectBack != null) {
        ScalePoint p = aux.getPosicion();
        rectDst.left = (int) p.x;
        rectDst.top = (int) p.y;
        rectDst.right = rectDst.left + (int) ((rectBack.right - rectBack.left) * scaleFont);
        rectDst.bottom = rectDst.top + (int) ((rectBack.bottom - rectBack.top) * scaleFont);
        canvas.drawBitmap(atlasSprite, rectBack, rectDst, paint);
      }
    }

  }

  @Override
  public boolean update(float dt) {
    if (!isActive) return isActive;
    boolean animating = false;

    // Fases: 0-1 entra el fondo, 2 entran las letras, 3 pausa, 4 salen las letras, 5-6 sale el fondo
    AnimationPosition auxPosition;
    if (statusAnimation == 0) {
      auxPosition = animateBackgroundOn[0];
      animating = auxPosition.update(dt);
    } else if (statusAnimation == 1) {
      auxPosition = animateBackgroundOn[1];
      animating = auxPosition.update(dt);
    } else if (statusAnimation == 5) {
      auxPosition = animateBackgroundOff[0];
      animating = auxPosition.update(dt);
    } else if (statusAnimation == 6) {
      auxPosition = animateBackgroundOff[1];
      animating = auxPosition.update(dt);
    } else if (statusAnimation == 2 || statusAnimation == 4) {
      for (int i = 0; i < arrayAnimation.length; i++) {
        AnimationPosition aux = arrayAnimation[i];
        if (aux != null && aux.isActive()) {
          animating |= aux.update(dt);
        }
      }
    } else if (statusAnimation == 3) {
      animating=animationTime.update(dt);
    }
    // When a phase finishes it moves to the next one. Entering the pause also re-aims every letter
    // at the exit point, so phase 4 starts without further setup.
    if (!animating && statusAnimation < 7) {
      statusAnimation++;
      if (statusAnimation == 3) {
        float delay = 0;
        for (int i = 0; i < arrayAnimation.length; i++) {
          AnimationPosition aux = arrayAnimation[i];
          if (aux != null) {
            // Starting from wherever each letter stopped, letters leave in 0.5 s, staggered 0.05 s
            // per slot.
            aux.initializeAnimation(endX, endY, 1F, 0.5F);
            aux.setDelay(delay);
          }
          delay += 0.05F;
        }
      }
    }

    isActive = true;
    if (statusAnimation >= 7) isActive = false;

    return isActive;
  }

  @Override
  public boolean isActive() {

    return isActive;
  }
}
