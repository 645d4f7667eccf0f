package events;

/** What set off an automatic duty-status change: driving, engine power up/shut down or going on duty. */
public enum EventTrigger {
    DrivingEvent,
    OnDutyEvent,
    EnginePowerUpEvent,
    EngineShutDownEvent
}
