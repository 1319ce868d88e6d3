/*
 * Builds one rainfall map bitmap from a grid of tiles. For every tile it starts three asynchronous
 * downloads (map, rainfall and edge layers), and once all layers of all tiles are present it draws
 * them onto one canvas and passes the result to the caller's handler. Every per-image handler
 * shares the same tile grid, fills in its own slot under a static lock, and then checks whether
 * the grid is complete. Failures from any download go through one wrapper per create call, so the
 * caller's onFailure runs at most once per map. Any failed layer leaves its slot empty, so no
 * composite is delivered.
 */
package info.evravo.android.amedes.common.model.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import info.evravo.amedes.common.model.entity.ImageTileDef;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.chocochip.model.net.AsyncHttpImageRequester;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CreateRainfallMapImageModel {
	/**
	 * Static, so responses for separate create calls are serialised on it as well.
	 */
	private static final Object SYNC = new Object(); // Send onFailure() once.
	/**
	 * Keeps the middle 80% of the stitched height and trims equal bands from the top and bottom.
	 */
	private static final float VERTICAL_CLIP_RATIO = 0.8f;
	
	public static void create(RainfallAreaImageUrl area, IHttpImageResponseHandler responseHandler){
		List<List<Tile>> tileMap = new ArrayList<List<Tile>>();
		
		// Prepare tiles.
		for(List<ImageTileDef> defs : area.getImageTileDefs()) {
			List<Tile> tiles = new ArrayList<Tile>();
			tileMap.add(tiles);
			for(ImageTileDef def : defs) {
				tiles.add(new Tile(def));
			}
		}
		
		HandlerWrapper handler = new HandlerWrapper(responseHandler);
		
		// Create images.
		for(List<Tile> row : tileMap) {
			for(Tile tile : row) {
				// Three requests per tile, e.g. a 3x3 grid starts 27 downloads.
				AsyncHttpImageRequester.get(tile.def.getMapUrl(), new OneImageResponseHandler(tileMap, TileTypeEnum.MAP, tile, handler));
				AsyncHttpImageRequester.get(tile.def.getRainfallUrl(), new OneImageResponseHandler(tileMap, TileTypeEnum.RAINFALL, tile, handler));
				AsyncHttpImageRequester.get(tile.def.getEdgeUrl(), new OneImageResponseHandler(tileMap, TileTypeEnum.EDGE, tile, handler));
			}
		}
	}
	
	private enum TileTypeEnum {
		MAP,
		RAINFALL,
		EDGE
	}
	
	private static class HandlerWrapper {
		private IHttpImageResponseHandler handler;
		/**
		 * Per wrapper, so the once-only rule applies per create call.
		 */
		private boolean onFailureCalled = false;
		public HandlerWrapper(IHttpImageResponseHandler handler){
			this.handler = handler;
		}
		
		public void onSuccess(Bitmap mapImage){
			handler.onSuccess(mapImage);
		}
		
		public void onFailure(HttpURLConnection urlConnection, Throwable error){
			synchronized(SYNC){
				if(!onFailureCalled) handler.onFailure(urlConnection, error);
				onFailureCalled = true;
			}
		}
	}
	
	private static class OneImageResponseHandler implements IHttpImageResponseHandler {
		private List<List<Tile>> tiles;
		private TileTypeEnum type;
		private Tile tile;
		private HandlerWrapper handler;
		
		public OneImageResponseHandler(List<List<Tile>> tiles, TileTypeEnum type, Tile tile, HandlerWrapper handler){
			this.tiles = tiles;
			this.type = type;
			this.tile = tile;
			this.handler = handler;
		}
		
		@Override
		public void onSuccess(Bitmap image) {
			// Writing the slot and scanning the grid as one step under the lock means that only
			// the response filling the last empty slot sees the grid complete and composes.
			synchronized (SYNC) {
				switch(type){
				case MAP:
					tile.map = image;
					break;
				case RAINFALL:
					tile.rainfall = image;
					break;
				case EDGE:
					tile.edge = image;
					break;
				}
				
				// waiting for other image responses
				for(List<Tile> row : tiles) {
					for(Tile t : row) {
						// Returns until every tile has all three layers.
						if(!t.ready()) return;
					}
				}
				
				int originalImageHeight = tiles.size() * 256;
				int clippedImageHeight = (int)(originalImageHeight * VERTICAL_CLIP_RATIO);
				// Example: 3 rows give 768 px, clipped to 614 px (768 × 0.8 = 614.4, truncated),
				// and yOffset -77, so 77 px fall off the top and the rest off the bottom.
				float yOffset = -((originalImageHeight - clippedImageHeight)/2f);
				Bitmap composedImage = Bitmap.createBitmap(tiles.get(0).size() * 256, clippedImageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(composedImage);
				Paint paint = new Paint();
				
				for(int y=0; y < tiles.size(); y++) {
					for(int x=0; x < tiles.get(y).size(); x++) {
						Tile t = tiles.get(y).get(x);
						// Layers are drawn map, then rainfall, then edge, so later layers sit on
						// top.
						canvas.drawBitmap(t.map, x * 256f, y * 256f + yOffset, paint);
						canvas.drawBitmap(t.rainfall, x * 256f, y * 256f + yOffset, paint);
						canvas.drawBitmap(t.edge, x * 256f, y * 256f + yOffset, paint);
						// Tile bitmaps are recycled right after drawing and cannot be used again.
						t.destroy();
					}
				}

				handler.onSuccess(composedImage);
			}
		}

		@Override
		public void onFailure(HttpURLConnection urlConnection, Throwable error) {
			handler.onFailure(urlConnection, error);
		}
		
	}
	
	private static class Tile {
		public Bitmap map;
		public Bitmap edge;
		public Bitmap rainfall;
		public ImageTileDef def;
		
		public Tile(ImageTileDef def) {
			this.def = def;
		}

		public boolean ready() {
			return  map != null &&
					rainfall != null &&
					edge != null;
		}
		
		public void destroy(){
			if(map != null) map.recycle();
			if(rainfall != null) rainfall.recycle();
			if(edge != null) edge.recycle();
		}
	}
}
