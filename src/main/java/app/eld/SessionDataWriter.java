/*
 * Callback whose accept casts the stored object to SessionData and the argument to String, then
 * passes both to a_2.b0.
 */
package app.eld;

import sdk.pendo.io.a_2;
import sdk.pendo.io.j5.e_2;
import sdk.pendo.io.models.SessionData;

public final class SessionDataWriter implements e_2 {
   public final Object sessionData;

   public SessionDataWriter(Object sessionData) {
      this.sessionData = sessionData;
   }

   @Override
   public final void accept(Object obj) {
      a_2.b0((SessionData) this.sessionData, (String) obj);
   }
}
