/*
 * Each get returns a new EntryConsumerFactory bound to the stored ProcessorHolder, typed only as
 * Object.
 */
package app.rods;

import java.util.function.Supplier;

public final class FirstSupplier implements Supplier<Object> {
   public final ProcessorHolder holder;

   public FirstSupplier(ProcessorHolder holder) {
      this.holder = holder;
   }

   @Override
   public Object get() {
      return this.holder.new EntryConsumerFactory();
   }
}
