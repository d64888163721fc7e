/*
 * Builds smooth value noise. A grid of random values in [0, 1) is resampled at several node
 * spacings by bilinear interpolation, and the layers are averaged with decaying weights. Arrays
 * are indexed [x][y] and must be non-empty.
 */
package app.util;

import com.badlogic.gdx.math.MathUtils;

public class ValueNoise {
	public static float[][] randomGrid(int width, int height){
		float[][]grid=new float[width][height];
		for(int y=0;y<height;y++){
			for(int x=0;x<width;x++){
				grid[x][y]=MathUtils.random();
			}
		}
		return grid;
	}
	public static float[][] interpolateGrid(float[][] g,int octave){
		int width=g.length;
		int height=g[0].length;
		float[][] image = new float[width][height];

		// Nodes sit every 2^octave cells and wrap by modulo at the edges. Example: octave 2 and
		// row 6 give row0 4, row1 8 % width and v 0.5. Octave 0 copies the grid unchanged.
		int period=1<<octave;
		float freq = 1.0f / period;
		for (int row=0; row<width; row++) {
			int row0 = (row / period) * period, row1 = (row0 + period) % width;
			float v = (row-row0)*freq;
			for (int column=0; column<height; column++) {
				int col0 = (column / period) * period, col1 = (col0 + period) % height;
				float u = (column - col0) * freq;
				// interpolate between four closest nodes
				float i1 = lerp(g[row0][col0], g[row1][col0], v);
				float i2 = lerp(g[row0][col1], g[row1][col1], v);
				float w = lerp(i1, i2, u);
				image[row][column]=w;
			}
		}
		return image;
	}
	public static float[][] blendOctaves(float[][]grid,int octaves){
		int width=grid.length;
		int height=grid[0].length;
		float[][][]octavesG=new float[octaves][][];
		for(int i=0;i<octaves;i++){
			octavesG[i]=interpolateGrid(grid, i);
		}
		float[][]blendGrid=new float[width][height];
		float persistance=0.7f;
		float amplitude=1f;
		float totalAmps=0;
		// The highest octave gets weight 0.7, the next 0.49, and so on. Dividing by totalAmps
		// keeps values in [0, 1). With octaves 0 the divisor is 0 and every cell becomes NaN.
		for(int i=octaves-1;i>=0;i--){
			amplitude*=persistance;
			totalAmps+=amplitude;
			for(int y=0;y<height;y++){
				for(int x=0;x<width;x++){
					blendGrid[x][y]+=octavesG[i][x][y]*amplitude;
				}
			}
		}

		for(int y=0;y<height;y++){
			for(int x=0;x<width;x++){
				blendGrid[x][y]/=totalAmps;
			}
		}
		return blendGrid;
	}
	public static float[][] generateNoise(int width,int height,int octaves){
		float[][]grid=randomGrid(width,height);
		grid=blendOctaves(grid, octaves);
		return grid;
	}
	public static float lerp(float v1,float v2,float f){
		return v1*(1-f)+f*v2;
	}
}
