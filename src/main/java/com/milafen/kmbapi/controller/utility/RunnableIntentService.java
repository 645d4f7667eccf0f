/*
 * Runs intents on the IntentService worker thread and acts on just one action string. A null
 * intent or any other action does nothing.
 */
package com.milafen.kmbapi.controller.utility;

import android.app.IntentService;
import android.content.Intent;

public class RunnableIntentService extends IntentService
{
  public RunnableIntentService()
  {
       // IntentService uses this string as its worker thread's name.
       super("RunnableIntentService");
  }

   /**
    * Handles the runnable action; it always ends in a NullPointerException.
    */
   @Override
   public final void onHandleIntent(Intent intent)
   {  
       if (intent != null) 
       {
           final String action = intent.getAction();
           if ("com.milafen.kmbapi.controller.EOBR.action.RUNNABLE".equals(action)) 
           {
              try 
              {
	              throw null;
              } catch (Throwable t) { 
            	  // This compiles without a throws clause because only the unchecked
            	  // NullPointerException from the try block can reach this rethrow.
            	  throw t;  
              } 
         }
      }
   }
}
