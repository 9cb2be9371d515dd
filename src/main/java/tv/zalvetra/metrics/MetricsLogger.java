/*
 * Records a named event by inserting one row into the metrics content provider, flattening
 * alternating key and value arguments into a single data string. Insert failures are logged and
 * swallowed. An odd argument count throws before the insert, outside the try block.
 */
package tv.zalvetra.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class MetricsLogger {
	private static Uri metricsUri = Uri.parse("content://tv.zalvetra.metrics/event/");
	private static String logTag = "MetricsUtil";
	
    public static void logMetric(Context context, String event, String...args){
        ContentValues values = buildValues(event, args);
        
        try{
        	context.getContentResolver().insert(metricsUri, values);
        }catch(Exception e){
        	// Any exception from the insert is only logged, so the caller never learns the event
        	// was lost.
        	Log.e(logTag, "Error logging metric: " + e.getMessage());
        }
    }
   
    private static ContentValues buildValues(String event,String... args){
    	// With three arguments the last key has no value, so this throws to the caller.
    	if( (args.length % 2) == 1 ){
    		throw new RuntimeException("Invalid number of metrics args");
    	}
    	StringBuilder sb = new StringBuilder();
    	// Pairs are joined as key=value with single spaces: "a", "1", "b", "2" gives "a=1 b=2",
    	// and no arguments give an empty string.
    	for(int i = 0; i < args.length; i+=2){
    		if(i != 0){
    			sb.append(" ");
    		}
    		sb.append(args[i]);
    		sb.append("=");
    		sb.append(args[i+1]);
    	}
    	
    	ContentValues values = new ContentValues();
    	values.put("name", event);
    	values.put("data", sb.toString());
    	return values;
    }
    
}
