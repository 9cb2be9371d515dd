/*
 * Pairs each TileInfo class with the TileView class that draws it. TileAdapter checks items
 * against infoClass in declaration order and calls createView to build a new view by reflection.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public enum TileType {
	APP(AppTileInfo.class, AppTileView.class), 
	TAG(TagTileInfo.class, TagTileView.class);
	
	private Class infoClass;
	private Class viewClass;
	
	private TileType(Class infoClazz, Class viewClazz) {
		infoClass = infoClazz;
		viewClass = viewClazz;
	}
	
	public Class getInfoClass() {
		return infoClass;
	}
	
	public Class getViewClass() {
		return viewClass;
	}
	
	/**
	 * Needs a constructor that takes exactly one Context. getDeclaredConstructor also finds
	 * non-public ones, but newInstance then fails with IllegalAccessException if it can't be
	 * reached. Each reflective failure is rethrown as a RuntimeException naming the view class.
	 */
	public TileView createView(Context context) {
		try{
			return (TileView) viewClass.getDeclaredConstructor(Context.class).newInstance(context);
		} catch(NoSuchMethodException nsme) {
			throw new RuntimeException(viewClass.getName() + " must have a constructor that takes only a Context arg.", nsme);
		} catch(InstantiationException ie) {
			throw new RuntimeException(viewClass.getName() + " could not be instantiated.", ie);
		}catch(IllegalAccessException iae) {
			throw new RuntimeException(viewClass.getName() + " constructor not accessible.", iae);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(viewClass.getName() + "'s constructor threw an Exception.", e);
		}
	}
}
