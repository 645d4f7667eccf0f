/*
 * Each get returns a new DataConsumerFactory bound to the stored ProcessorHolder, typed only as
 * Object.
 */
package app.rods;

import java.util.function.Supplier;

public final class SecondSupplier implements Supplier<Object> {
   public final ProcessorHolder holder;

   public SecondSupplier(ProcessorHolder holder) {
      this.holder = holder;
   }

   @Override
   public Object get() {
      return this.holder.new DataConsumerFactory();
   }
}
