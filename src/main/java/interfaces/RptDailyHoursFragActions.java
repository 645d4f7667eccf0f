package interfaces;

/** The daily hours pane shows the mandate action items. */
public interface RptDailyHoursFragActions {
    String getActionItemsMandateText();
}
