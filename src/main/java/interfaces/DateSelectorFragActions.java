package interfaces;

import java.util.Date;

/**
 * Host of a DateSelectorFrag: told which log date the driver picked and its position in the
 * selector (0 = oldest day).
 */
public interface DateSelectorFragActions {
    void onDateSelected(Date date, int position);
}
