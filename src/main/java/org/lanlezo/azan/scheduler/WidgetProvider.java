package org.lanlezo.azan.scheduler;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Each lifecycle callback forwards a broadcast to WidgetUpdater, which refreshes every widget on
 * screen.
 */
public class WidgetProvider extends AppWidgetProvider
{
	/**
	 * Send update broadcast to widget which will update all widgets on screen 
	 */
	private void sendUpdateBroadcast(Context context) 
	{
		Intent intent = new Intent(context, WidgetUpdater.class);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Called when the App Widget is to be updated.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// The work is handed off rather than done in place; appWidgetIds is ignored, because every
		// widget is redrawn.
		sendUpdateBroadcast(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * This is called every time an App Widget is deleted from the App Widget host. 
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		// This also sends the refresh broadcast when a widget is deleted, so the remaining widgets
		// are redrawn.
		sendUpdateBroadcast(context);
		super.onDeleted(context, appWidgetIds);
	}
	
	/**
	 * This is called when an instance the App Widget is created for the first time. 
	 */
	@Override
	public void onEnabled(Context context) 
	{
		sendUpdateBroadcast(context);
		super.onEnabled(context);
	}
}
