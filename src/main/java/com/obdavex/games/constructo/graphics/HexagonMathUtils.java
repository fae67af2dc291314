/*
 * Converts between pixels and column/row cells of a hexagon grid and finds a cell's six
 * neighbours. Columns are 3/4 of a hexagon width apart, and odd columns sit half a row higher.
 * Every method returning a Point hands back the same shared object, so copy a result before the
 * next call.
 */
package com.obdavex.games.constructo.graphics;

import android.graphics.Point;

public class HexagonMathUtils {

	private float width;
	private float height;
	private Point point;
	/**
	 * Offsets for directions 0 to 5; the first index is 0 for even columns and 1 for odd ones.
	 */
	private int[][][] neighbors;
	
	private static HexagonMathUtils instance=null;
	
	public HexagonMathUtils(){
		neighbors = new int[][][]  {
			{ {1, 1},  {1, 0},  {0, -1}, {-1, 0},  {-1, 1}, { 0, 1 }},
			{ {1, 0},  {1, -1}, {0, -1}, {-1, -1}, {-1, 0}, { 0, 1 }}
	    };
	    point=new Point();
	}
	
	public static HexagonMathUtils instance(){
		if (instance==null) instance=new HexagonMathUtils();
		return instance;
	}
	
	public static HexagonMathUtils instance(int width){
		if (instance==null) instance=new HexagonMathUtils();
		instance.setWithHexagon(width);
		return instance;
	}
	
	public Point getNeigthBors(int col, int row, int dir){
	    boolean odd;
	    if ( (dir < 0) || (dir > 5) ) return null;
	    odd = (col & 1) != 0;
	    point.x = neighbors[odd?1:0][dir][0] + col;
	    point.y = neighbors[odd?1:0][dir][1] + row;
	    return point;
	}
	
	public void setWithHexagon(int xWith){
		width=xWith;
		// Row height is sqrt(3)/2 of the width: width 40 gives about 34.64.
		height=(float) Math.sqrt(3.0)/2f*xWith;
	}
	
	public Point hexToPixel(int col, int row){
	    point.x=(int)(col * ((3.0F/4.0F) * width));
	    point.y=(int)(row*height);

	    // With width 40, cell (3,2) gives x=90 and y=69-17=52.
	    if (col%2==1) point.y-=(int)(height*0.5f);
	    return point;
	}
	
	public Point pixelToHex(int x, int y){
		int col=(int)Math.floor(x / (0.75f * width));
		float y2=y + col%2*height / 2f;
		int row=(int)Math.floor(y2 / height);
		int dx=(int)(x - col* (0.75f * width));
		int dy=(int)(y2 - row*height);
		// Points in the left triangle outside this cell's hexagon belong to the previous column.
		if (dx<=((int)(width/2f))*Math.abs((height/2f-dy)/height)){
			if (dy>height/2f){
				row=row-col%2+1;
			} else {
				row=row-col%2;
			}
			col=col-1;
		}		
		point.x=col;
		point.y=row;
		return point;
	}
	
	public float getHeightHexagon(){
		return height;
	}
	
}
