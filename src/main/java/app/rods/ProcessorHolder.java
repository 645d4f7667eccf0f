package app.rods;

import app.eld.mandate.RodsController;
import callbacks.ValueListener;

import java.util.function.Supplier;

import com.milafen.kmb.RodsEntry;

/**
 * Groups two suppliers, and each makes a fresh listener factory on every get: one for RodsEntry
 * values and one for RodsController values. A factory's create casts its argument and returns a
 * new listener whose onValue only casts the value it receives. A wrong type therefore surfaces as
 * ClassCastException, and nothing else happens.
 */
public final class ProcessorHolder {

   /**
    * Inside this class these names refer to the nested FirstSupplier and SecondSupplier, not to
    * the top-level classes of the same name in this package.
    */
   public FirstSupplier firstSupplier = new FirstSupplier(this);
   public SecondSupplier secondSupplier = new SecondSupplier(this);

   public final class FirstSupplier implements Supplier<ValueListener.ValueListenerFactory> {
      public final ProcessorHolder holder;

      public FirstSupplier(ProcessorHolder holder) {
         this.holder = holder;
      }

      @Override
      public ValueListener.ValueListenerFactory get() {
         return holder.new EntryConsumerFactory();
      }
   }

   public final class SecondSupplier implements Supplier<ValueListener.ValueListenerFactory> {
      public final ProcessorHolder holder;

      public SecondSupplier(ProcessorHolder holder) {
         this.holder = holder;
      }

      @Override
      public ValueListener.ValueListenerFactory get() {
         return holder.new DataConsumerFactory();
      }
   }

   public final class DataConsumer implements ValueListener {
      @Override
      public void onValue(Object value) {
         RodsController controller = (RodsController)value;
      }
   }

   public final class DataConsumerFactory implements ValueListener.ValueListenerFactory {
      @Override
      public ValueListener create(Object entry) {
         RodsController controller = (RodsController)entry;
         // Calling getClass on the cast value throws NullPointerException for null, so create
         // rejects null while the listener's onValue accepts it.
         controller.getClass();
         return new DataConsumer();
      }
   }

   public final class EntryConsumer implements ValueListener {
      @Override
      public void onValue(Object value) {
         RodsEntry control = (RodsEntry)value;
      }
   }

   public final class EntryConsumerFactory implements ValueListener.ValueListenerFactory {
      @Override
      public ValueListener create(Object data) {
         RodsEntry entry = (RodsEntry)data;
         entry.getClass();
         return new EntryConsumer();
      }
   }
}
