/*
 * Animates clearing effects for board cells. add queues a point with a position and a bitmap type.
 * paint draws every queued point once per call, in the style picked by the clear code, and move
 * drops points whose effect has finished. Painting advances each point's translating counter, so
 * move must follow paint on each frame for points to expire. All three methods lock the same
 * instance because they share the vector.
 */
package com.welrerel.jq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Bomb {
  public static final int CLEAR_BIGBOMB = 3;

  public static final int CLEAR_BOMB = 2;

  private int maxExpFrame = 4;

  private int expFrame;

  Bitmap[] bitmap;

  Bitmap[] explode;

  int width;

  int height;

  Vector<Point> vector = new Vector<Point>();

  public Bomb(Bitmap[] mb, Bitmap[] eb, int w, int h) {
    bitmap = mb;
    explode = eb;
    width = w;
    height = h;
  }

  public synchronized void add(int x, int y, int type) {
    vector.addElement(new Point(x, y, type));
  }

  public synchronized void move() {
    for (int i = 0; i <vector.size(); i++ ) {	
	  // A point expires once translating reaches a fifth of its bitmap's width. For a 40-pixel
	  // bitmap that is 8, reached after four shrinking frames (2, 4, 6, 8) or three exploding ones
	  // (0, 3, 6, leaving 9). Stepping i back keeps the element after a removed one from being
	  // skipped.
	  if ( vector.get(i).translating >= bitmap[vector.get(i).type].getWidth()/5 )
	    vector.remove(i--);
	}
    vector.trimToSize();
  }

  public synchronized void paintExp(Canvas canvas, Paint paint) {
    canvas.save();
    canvas.clipRect(0, 0, width, height);
    for (int i = 0; i <vector.size(); i++ ) {
	  Point p = vector.get(i);
	  // The explosion frame changes every three pixels of growth: translating 0, 3, 6, 9 and 12
	  // pick frames 0, 1, 2, 3 and 0, while the rectangle widens by translating on every side.
	  canvas.drawBitmap(explode[p.translating/3%4], null, new Rect (p.x -p.translating, p.y -p.translating, 
		p.x +bitmap[p.type].getWidth() +p.translating, p.y +bitmap[p.type].getHeight() +p.translating), paint);
	  vector.get(i).translating += 3; 
	}
    canvas.restore();
  }

  public synchronized void paintNormal(Canvas canvas, Paint paint) {
    canvas.save();
    canvas.clipRect(0, 0, width, height);
    for (int i = 0; i <vector.size(); i++ ) { 
      Point p = vector.get(i);
      // The counter rises before drawing, so even the first frame is inset by 2 pixels per side.
      vector.get(i).translating += 2;
      canvas.drawBitmap(bitmap[p.type], null, new Rect (p.x +p.translating, p.y +p.translating
        , p.x +bitmap[p.type].getWidth() -p.translating, p.y +bitmap[p.type].getHeight() -p.translating), paint);
    }
    canvas.restore();
  }

  public void paint(Canvas canvas, Paint paint, int clear) {
    if (clear == CLEAR_BOMB ) {
      paintNormal(canvas, paint);
    } else if (clear == CLEAR_BIGBOMB ) {
      paintExp(canvas, paint);
    }
  }
  
  class Point {
  	int x;
  	int y;
  	int translating;
	int type;
  	
  	Point(int x, int y, int type) {
  		this.x = x;
  		this.y = y;
		this.type = type;
  	}
  }
}
